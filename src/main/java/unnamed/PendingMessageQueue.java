/*
 * A synchronized list of queued messages capped at 20 entries, used for the shared send and
 * receive queues. Every method locks the backing Vector. offer() wakes threads blocked in
 * waitForChange(), so a consumer can wait, then peek at or remove the head. Entries can also be
 * looked up or removed by message id, by packet sequence or by packet type. containsSession
 * instead matches the packet's app id.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

public final class PendingMessageQueue {

    /**
     * Index 0 is the head; this Vector is also the monitor that offer() notifies and
     * waitForChange() waits on.
     */
    private Vector entries = new Vector();

    public final boolean offer(QueuedMessage entry) {
        boolean result = false;
        synchronized (this.entries) {
            // At 20 entries the offer is refused with false, and no waiting thread is woken.
            if (this.entries.size() < 20) {
                result = this.entries.add(entry);
                this.entries.notifyAll();
            }
            return result;
        }
    }

    public final boolean removeHead() {
    	QueuedMessage entry;
        synchronized (this.entries) {
        	boolean removed = false;
            if (this.entries.size() > 0) {
                // Gives true only when a non-null entry was removed; an empty queue gives false.
                entry = (QueuedMessage)this.entries.remove(0);
                if (entry != null) {
                    removed = true;
                }
            }

            return removed;
        }
    }

    public final boolean removeEntry(QueuedMessage entry) {
        synchronized (this.entries) {
            // QueuedMessage does not override equals, so this removes that exact object and
            // returns false if it is absent.
            return this.entries.remove(entry);
        }
    }

    public final boolean removeByMsgId(String msgId) {
        synchronized(this.entries) {
            // Only the first entry with a matching msgId is removed; a null argument never
            // matches, because equals(null) is false.
            for(int i = 0; i < this.entries.size(); i++) {
            	QueuedMessage entry = (QueuedMessage)this.entries.get(i);
                if(entry.msgId != null && entry.msgId.equals(msgId)) {
                    return this.entries.remove(entry);
                }
            }

            return false;
        }
    }

    public final boolean removeBySession(String sessionKey) {
        synchronized(this.entries) {
            for(int i = 0; i < this.entries.size(); i++) {
                QueuedMessage entry = (QueuedMessage)this.entries.get(i);
                if(entry != null) {
                    Packet session = entry.session;
                    // Matches on the packet's getSeq value and removes only the first such entry.
                    if(session != null && session.getSeq().equals(sessionKey)) {
                        return this.entries.remove(entry);
                    }
                }
            }

            return false;
        }
    }

    public final boolean removeByType(String type) {
        synchronized(this.entries) {
            // Only the first entry whose packet has this type is removed.
            for(int i = 0; i < this.entries.size(); i++) {
                QueuedMessage entry = (QueuedMessage)this.entries.get(i);
                if(entry != null && entry.session != null && type.equals(entry.session.getType())) {
                    return this.entries.remove(entry);
                }
            }

            return false;
        }
    }

    public final QueuedMessage peek() {
        synchronized (this.entries) {
            if (this.entries.size() > 0) {
                // Returns the head without removing it, or null when the queue is empty.
                return (QueuedMessage) this.entries.firstElement();
            } else {
                return null;
            }
        }
    }

    public final int size() {
        synchronized (this.entries) {
            return this.entries.size();
        }
    }

    public final Vector getEntries() {
        synchronized (this.entries) {
            // Returns the backing Vector itself, so callers that iterate it should lock on it as
            // the methods here do.
            return this.entries;
        }
    }

    public final void waitForChange() throws InterruptedException {
        synchronized (this.entries) {
            // Returns after any notify on the Vector, as offer() does, and may also wake
            // spuriously, so callers recheck the queue; an interrupt throws InterruptedException.
            this.entries.wait();
        }
    }

    public final boolean isFull() {
        // Uses the same limit of 20 that offer() enforces.
        return this.size() >= 20;
    }

    public final boolean containsSession(String sessionKey) {
        synchronized (this.entries) {
            Iterator iterator = this.entries.iterator();

            while (iterator.hasNext()) {
            	QueuedMessage entry = (QueuedMessage) iterator.next();
                // Compares getAppId here, while removeBySession compares getSeq.
                if (entry.session != null && entry.session.getAppId().equals(sessionKey)) {
                    return true;
                }
            }

            return false;
        }
    }
    
    /**
     * Returns the first entry whose msgId equals the argument, or null when none does.
     */
    public final QueuedMessage findByMsgId(String msgId) {
        synchronized (this.entries) {
            Iterator iterator = this.entries.iterator();

            while(iterator.hasNext()) {
                QueuedMessage entry = (QueuedMessage)iterator.next();
                if(entry.msgId != null && entry.msgId.equals(msgId)) {
                    return entry;
                }
            }

            return null;
        }
    }
    
}
