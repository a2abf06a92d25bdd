/*
 * Manages one socket connection's lifecycle and turns socket events into client callbacks.
 * startConnect moves the state from disconnected to connecting and starts a ReaderThread.
 * onConnected then creates the message parser, marks the connection up, notifies the callback and
 * calls the subclass's register. Incoming bytes reach onData, which parses them into messages,
 * passes each to messageHandler and sends back any reply. Errors, cancel and failed writes all go
 * through disconnect, which resets the state, calls the onDisconnected hook and closes the socket;
 * each path also reports a numeric code to the callback.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.util.Log;
import com.synolor.gegw.aoi.parser.ByteBufferedMessageParser;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.StatusCode;

/**
 * Connection state machine: EDisconnected -> EConnecting -> EConnected, back to EDisconnected on
 * error or cancel. Most methods lock on stateLock, which guards the state field.
 */
public abstract class AoiConnectionBase extends SocketConnection
{
  /**
   * Read and written only while holding stateLock. Java monitors are reentrant, so send,
   * disconnect and onError can be called from code that already holds the lock.
   */
  protected ConnectionState state = ConnectionState.EDisconnected;
  protected final Object stateLock = new Object();
  protected ByteBufferedMessageParser parser = null;
  protected ClientConfig callback;
  public MessageProcessor messageHandler;

  protected AoiConnectionBase(ClientConfig clientCallback, Context context)
  {
    this.callback = clientCallback;
    this.context = context;
  }

  /**
   * Returns false and changes nothing unless the connection is fully disconnected, so a second
   * call while connecting or connected has no effect.
   */
  protected final boolean startConnect(String host, int port, boolean useSsl)
  {
    boolean ret = true;
    synchronized (this.stateLock) {
      if (this.state == ConnectionState.EDisconnected) {
        AoeManager.stateManager.setSockState(SocketState.AOE_SOCK_CONNETING);

        this.state = ConnectionState.EConnecting;
    	boolean useCmwap = AoeUtil.isCmwap(this.context) && !MessageHeaderWriter.isEnabled(this.context);
        synchronized (this) {
        	Log.showTestInfo("SocketWorker", "SocketWorker connecting to: " + host + ":" + port + " - SSL:" + useSsl + " - CMWAP:" + useCmwap);
            this.port = port;
            this.host = host;
            this.useSsl = useSsl;
        
            this.reader = new ReaderThread(this);
            this.reader.start();
          
        }
      } else {
        ret = false;
      }
    }
    return ret;
  }

  protected abstract void register();

  protected abstract void onDisconnected();

  @Override
  protected final void onConnected() {
    synchronized (this.stateLock) {
      Log.showTestInfo("AoiConnectionBase", "SocketConnected");

      // If cancel or an error already moved the state away from connecting, the newly opened
      // socket is closed again instead of being used.
      if (this.state == ConnectionState.EConnecting) {
        // A new parser is made for each connection, and it exists before register runs.
        this.parser = new ByteBufferedMessageParser();
        this.state = ConnectionState.EConnected;
        this.callback.onConnected();
        register();
      } else
        disconnect();
    }
  }

  @Override
  public final void onError(int connErrCode, String connErrDesc) {
    synchronized (this.stateLock) {
      // Codes reported are 3 while connecting; while connected, 2 when connErrCode is 0 and 4
      // otherwise. In any other state no callback fires, so an error arriving after a disconnect
      // is not reported a second time.
      switch (this.state) {
      case EConnecting:
        Log.showTestInfo("AoiConnectionBase", "Problem connecting: " + connErrDesc);
        disconnect();
        this.callback.onSocketError(3);
        break;
      case EConnected:
        disconnect();
        if (connErrCode == 0)
          this.callback.onSocketError(2);
        else {
          Log.showTestInfo("AoiConnectionBase", "Socket exception: " + connErrDesc);
          this.callback.onSocketError(4);
        }
        break;
      default:
        this.state = ConnectionState.EDisconnected;
      }
    }
  }

  /**
   * Callers that also report an error do so after this returns, when the state is already
   * disconnected.
   */
  protected final void disconnect() {
    synchronized (this.stateLock) {
      this.state = ConnectionState.EDisconnected;
      onDisconnected();
      super.closeSocket();
    }
  }

  /**
   * Only an active or pending connection is torn down and reported with code 1; cancelling while
   * disconnected does nothing.
   */
  public void cancel() {
    synchronized (this.stateLock) {
      switch (this.state) {
      case EConnecting:
      case EConnected:
        disconnect();
        this.callback.onSocketError(1);
      }
    }
  }

  /**
   * Writes only in the connected state. In any other state, or when the write throws, it throws
   * AoiException with status 418, and a write failure first disconnects and reports code 4.
   */
  public final void send(IAoiMessage msg, int timeout) throws AoiException {
    synchronized (this.stateLock) {
      switch (this.state) {
      case EConnected:
        Log.showTestInfo("AoiConnectionBase", " " + "write start... ");
        Log.showTestInfo("", "" + new String(msg.toBytes()));
        try {
          write(msg.toBytes(), timeout);
        } catch (Exception e) {
          disconnect();
          this.callback.onSocketError(4);
          throw new AoiException(StatusCode._418);
        }
        Log.showTestInfo("AoiConnectionBase", "write end");
        break;
      default:
        throw new AoiException(StatusCode._418);
      }
    }
  }

  @Override
  protected void onData(byte[] buffer, int count) {
    synchronized (this.stateLock) {
      // Copies just the first count bytes, so the parser receives exactly what was read.
      byte[] data = new byte[count];
      System.arraycopy(buffer, 0, data, 0, count);
      try {
        this.parser.appendBytes(data);
        IAoiMessage req;
        // getMessage is polled until it returns null, so one chunk can yield several messages or
        // none.
        while ((req = this.parser.getMessage()) != null) {
          Log.showTestInfo("", "" + new String(req.toBytes()));
          IAoiMessage resp = this.messageHandler.process(req);

          // Replies go through send with a 3000 ms timeout; send takes stateLock again, which the
          // reentrant lock allows.
          if (resp != null)
            send(resp,3000);
        }
      }
      catch (AoiStatusException ae) {
        Log.showTestInfo("AoiConnectionBase", "processPackage EXCEPTION " + ae.getMessage());
        // Each branch reports only while still connected. The codes are 7 for AoiStatusException
        // and for other exceptions, and 4 for AoiException.
        if (this.state == ConnectionState.EConnected) {
          disconnect();
          this.callback.onSocketError(7);
        }
      } catch (AoiException e) {
        Log.showTestInfo("AoiConnectionBase", "write response EXCEPTION " + e.getMessage());
        // When a reply's send fails, send has already disconnected and reported code 4 before
        // throwing, so this branch finds the state disconnected and stays silent.
        if (this.state == ConnectionState.EConnected) {
          disconnect();
          this.callback.onSocketError(4);
        }
      } catch (Exception e) {
        Log.showTestInfo("AoiConnectionBase", "general data process EXCEPTION " + e.getMessage());
        if (this.state == ConnectionState.EConnected) {
          disconnect();
          this.callback.onSocketError(7);
        }
      }
    }
  }

  public final Context getContext()
  {
    return this.context;
  }
}
