/*
 * Keeps roster subscriptions mutual. A SUBSCRIBE presence is answered with SUBSCRIBED and followed
 * by a SUBSCRIBE sent back to the requester. An UNSUBSCRIBE is answered with UNSUBSCRIBED and
 * followed by an UNSUBSCRIBE sent back. Every presence, whatever its type, is logged at the end.
 */
package com.selnetor.message.engine.jabber;

import com.selnetor.message.engine.JabberEngine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class PresenceListener implements PacketListener {
    private static Log log = LogFactory.getLog(PresenceListener.class.getName());

    JabberEngine engine = null;

    public PresenceListener(JabberEngine engine) {
        this.engine = engine;
    }

    public void processPacket(Packet packet) {
        // Fetched from the engine for each packet, so replies go out on whichever connection the
        // latest init created.
        XMPPConnection xmppcon=engine.getXMPPConnection();
        Presence presence = (Presence)packet;
        if (presence.getType()== Presence.Type.SUBSCRIBE){
            Presence agree = new Presence(Presence.Type.SUBSCRIBED);
            // The reply is sent from the address the request was sent to, and goes to the
            // requester.
            agree.setFrom(packet.getTo());
            agree.setTo(presence.getFrom());
            xmppcon.sendPacket(agree);
            Presence request = new Presence(Presence.Type.SUBSCRIBE);
            request.setFrom(packet.getTo());
            request.setTo(presence.getFrom());
            xmppcon.sendPacket(request);
        }
        if (presence.getType()== Presence.Type.UNSUBSCRIBE){
            Presence agree = new Presence(Presence.Type.UNSUBSCRIBED);
            agree.setFrom(packet.getTo());
            agree.setTo(presence.getFrom());
            xmppcon.sendPacket(agree);
            // The reverse request withdraws this side's own subscription too, so neither side
            // stays subscribed to the other.
            Presence request = new Presence(Presence.Type.UNSUBSCRIBE);
            request.setFrom(packet.getTo());
            request.setTo(presence.getFrom());
            xmppcon.sendPacket(request);
        }
        log.debug(presence.toXML());
    }
}
