/*
 * Background thread that uploads queued messages through the gateway connection. Each pass sends
 * from the head of the shared send queue only while the receive queue has room, and it enters each
 * message in the receive queue before writing it. A write failure ends the pass with the message
 * still queued. Otherwise the head is removed whether the message was sent, skipped or past its
 * deadline. Between passes the thread blocks until the send queue changes, and it exits on
 * interrupt or after shutdown.
 */
package unnamed;

import com.cmcc.aoe.util.Log;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.LOG;
import com.synolor.gegw.aoi.protocol.NotiPostBase;
import com.synolor.gegw.aoi.protocol.POST;
import com.synolor.gegw.aoi.protocol.REG;

import java.util.Iterator;
import java.util.List;

public final class UpMsgSender extends Thread
{
  private GatewayConnection connection;
  /**
   * Checked only at the top of the outer loop, so shutdown takes effect after the current wait
   * returns.
   */
  private boolean running = true;

  public UpMsgSender(GatewayConnection connection)
  {
    this.connection = connection;
  }

  /**
   * Sends queued messages while the receive queue is not full, then blocks until the queue is signalled.
   */
  public final void run()
  {
    WatchDog.register(this, ThreadType.EAoeUpMsgSender);

    while (this.running) {
      QueuedMessage qm = null;
      int ready = 1;

      // A full receive queue skips sending for this whole pass.
      if (AoeManager.receiveQueue.isFull()) {
        ready = 0;
      }

      // drain the queue; a failed send leaves the message at the head and waits
      while ((ready != 0) && ((qm = AoeManager.sendQueue.peek()) != null)) {
        IAoiMessage message = qm.message;

        // The deadline and the current time are compared as decimal strings. Only when the
        // deadline sorts after now is the message sent; otherwise it is just removed from the
        // head.
        if (qm.deadline.compareTo(String.valueOf(System.currentTimeMillis())) > 0) {
          // Tracked before the write: the gateway's RSP can come back before the write returns.
          String deadline = qm.deadline;
          // While tracked, the entry's deadline holds the send time; the original stays in a local
          // and is restored if the write throws.
          qm.deadline = AoeUtil.currentTimeStamp();
          AoeManager.receiveQueue.offer(qm);
          try
          {
            // Every message except a skipped REG is sent, so flag stays 1 outside the REG branch.
            int flag = 1;
            if ((message instanceof POST)) {
              POST post = (POST)message;
              post.setContentEncoding(NotiPostBase.ContentEncoding.identity);
              this.connection.sendMessage(post);
            }
            else if ((message instanceof REG)) {
              // A "reg" task is skipped if a reg packet is already pending, or if the app already
              // has a stored token.
              if ("reg".equals(qm.session.getType())) {
                List packetList = RegStore.getInstance(this.connection.getContext()).getAll();
                boolean regPending = false;

                for (Iterator it = packetList.iterator(); it.hasNext(); ) {
                  Packet pck = (Packet)it.next();
                  if ("reg".equals(pck.getType())) {
                    regPending = true;
                    break;
                  }
                }
                if (regPending) {
                  flag = 0;
                } else {
                  AccountInfo info = AoeUtil.getInstance(this.connection.getContext()).findByAppId(qm.session.getAppId());
                  // A missing account, a null token or an empty token means the REG is sent.
                  if ((info == null) || (info.getToken() == null) || (info.getToken().equals(""))) {
                    flag = 1;
                  }
                  else
                  {
                    flag = 0;
                  }
                }
              } else {
                flag = 1;
              }
              if (flag != 0) {
                this.connection.sendMessage(message);
              }
            }
            else if ((message instanceof LOG)) {
              this.connection.sendMessage(message);
            } else {
              this.connection.sendMessage(message);
            }
            // Withdraws the receive-queue entry added before the branch, since nothing was
            // written.
            if (flag == 0) {
              AoeManager.receiveQueue.removeEntry(qm);
            }
          } catch (AoiException ae) {
            qm.deadline = deadline;
            AoeManager.receiveQueue.removeEntry(qm);
            Log.e("AoeUpMsgSender", ae.getMessage());
            break;
          }
        }

        // Reached for sent, skipped and expired messages alike; only the AoiException break
        // bypasses it.
        AoeManager.sendQueue.removeHead();
      }

      try {
        AoeManager.sendQueue.waitForChange();
      } catch (InterruptedException ie) {
        ie.printStackTrace();
        // An interrupt ends the thread at once, whatever the value of running.
        return;
      }
    }
  }

  public final void shutdown() {
    this.running = false;
  }
}
