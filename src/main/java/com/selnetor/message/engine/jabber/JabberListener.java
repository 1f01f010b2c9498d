/*
 * Turns Message packets from the XMPP connection into callbacks on the JabberEngine's current
 * MessageListener. ERROR messages become an EventBody passed to error, carrying the error code,
 * the error text and the raw XML. Every other type becomes a MessageBody passed to receive.
 */
package com.selnetor.message.engine.jabber;

import com.selnetor.message.EventBody;
import com.selnetor.message.MessageBody;
import com.selnetor.message.MessageListener;
import com.selnetor.message.engine.JabberEngine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class JabberListener implements PacketListener {
    private static Log log = LogFactory.getLog(JabberListener.class.getName());

    JabberEngine engine = null;

    public JabberListener(JabberEngine engine) {
        this.engine = engine;
    }

    public void processPacket(Packet packet) {
        // Looked up on every packet, so a listener stored by a later init is used at once.
        MessageListener listener = engine.getListener();
        Message message = (Message) packet;
        if (message.getType() == Message.Type.ERROR) {
            log.debug("receive a error type message");
            EventBody event = new EventBody();
            event.setErrcode(message.getError().getCode() + "");
            event.setErrmsg(message.getError().getMessage());
            event.setOrgdata(message.toXML());
            listener.error(engine, event);
            log.debug(message.toXML());
        } else {
            log.debug("receive a message from " + message.getFrom());
            MessageBody body = new MessageBody();
            String from = message.getFrom();
            // Drops the resource part, so user@host/phone becomes user@host; a sender without a
            // slash is kept as is.
            if (from.indexOf("/") >= 0) {
                from = from.substring(0, from.indexOf("/"));
            }
            body.setFrom(from);
            body.setMsgtype(engine.getMsgtype());
            // The body serves as both subject and message text, while orgdata keeps the whole
            // packet as XML.
            body.setSubject(message.getBody());
            body.setMessage(message.getBody());
            body.setOrgdata(message.toXML());
            listener.receive(engine, body);
            log.debug(message.toXML());
        }
    }
}
