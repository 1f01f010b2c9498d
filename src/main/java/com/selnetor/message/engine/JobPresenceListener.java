/*
 * Accepts presence subscription requests on a connection fixed at construction. For each SUBSCRIBE
 * it replies with SUBSCRIBED, swapping sender and recipient; other presence types are only logged.
 */
package com.selnetor.message.engine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

class JobPresenceListener implements PacketListener {
    private static Log log = LogFactory.getLog(JobPresenceListener.class.
                                               getName());

    /**
     * Set once in the constructor, unlike PresenceListener, which fetches the engine's current
     * connection for every packet.
     */
    XMPPConnection xmppcon = null;

    public JobPresenceListener(XMPPConnection xmppcon) {
        this.xmppcon = xmppcon;
    }

    public void processPacket(Packet packet) {
        Presence presence = (Presence) packet;
        log.debug(presence.toXML());
        if (presence.getType() == Presence.Type.SUBSCRIBE) {
            Presence agree = new Presence(Presence.Type.SUBSCRIBED);
            agree.setFrom(packet.getTo());
            agree.setTo(presence.getFrom());
            xmppcon.sendPacket(agree);
        }

    }
}
