/*
 * Mutable record pairing a message with its id, deadline text and packet.
 */
package unnamed;

import com.synolor.gegw.aoi.protocol.IAoiMessage;

public final class QueuedMessage {
    public String msgId;
    public String deadline;
    public IAoiMessage message;
    public Packet session;
}
