/*
 * Connects to an XMPP server on port 5222 using the server, account and password read from the
 * engine config, and turns incoming traffic into MessageListener callbacks. init builds the
 * connection and registers a JabberListener for Message packets and a PresenceListener for
 * Presence packets. Both listeners read state back through this engine's getters: the listener and
 * message type, or the current connection. A JabberThread started in the constructor reads the
 * same config, listener and connection fields and calls init again when the connection is lost.
 * send works only while the current connection is logged in.
 */
package com.selnetor.message.engine;

import com.selnetor.message.MessageEngine;
import com.selnetor.message.MessageListener;
import com.selnetor.message.conf.EngineConfig;
import com.selnetor.message.engine.jabber.JabberListener;
import com.selnetor.message.engine.jabber.PresenceListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * 这是一个JABBER引擎
 */
public class JabberEngine implements MessageEngine {
    private static Log log = LogFactory.getLog(JabberEngine.class.getName());
    /**
     * JABBER配置项目 JABBER服务器
     */
    public static final String PROPERTY_NAME_JSERVER = "JSERVER";
    /**
     * JABBER配置项目 账号
     */
    public static final String PROPERTY_NAME_JID = "JID";
    /**
     * JABBER配置项目 密码
     */
    public static final String PROPERTY_NAME_PSW = "PSW";

    /**
     * 程序所使用的消息引擎是为"JABBER"消息引擎
     */
    private int msgtype = MSGTYPE_JABBER;
    /**
     * 回调接口
     */
    private MessageListener listener = null;

    /**
     * Kept after init so JabberThread can pass it back to init when reconnecting; while it is
     * still null the thread does nothing but sleep.
     */
    private EngineConfig engineConfig = null;

    /**
     * Replaced on each init; read by send, by PresenceListener on every packet and by JabberThread
     * when it checks the login.
     */
    private XMPPConnection xmppcon = null;
    /**
     * 后台线程
     */
    private JabberThread thread = null;

    /**
     * The thread starts before init has run; until init stores the config and listener, each of
     * its cycles just sleeps and skips.
     */
    public JabberEngine() {
        thread = new JabberThread(this);
        thread.start();
    }

    /**
     * Reads JSERVER, JID and PSW, and throws rather than returning false when any of them is
     * missing. Any failure to connect, log in or register listeners is logged and rethrown inside
     * a RuntimeException, so a normal return always yields true.
     */
    public boolean init(EngineConfig engineConfig, MessageListener listener) {
        synchronized (JabberEngine.class) {
            this.listener = listener;
            this.engineConfig = engineConfig;
            String jserver = engineConfig.getProperty(PROPERTY_NAME_JSERVER);
            String jid = engineConfig.getProperty(PROPERTY_NAME_JID);
            String psw = engineConfig.getProperty(PROPERTY_NAME_PSW);
            if (jid == null || psw == null || jserver == null)
                throw new RuntimeException("Jabber 消息引擎配置错误，jid或者psw参数为空！");
            try {
                log.debug("初始化jabber收发引擎。。。。。。");
                // Each call closes the old connection, builds a new one on the fixed port 5222 and
                // replaces the field. The background thread relies on this to reconnect.
                if (xmppcon != null)
                    xmppcon.close();
                xmppcon = new XMPPConnection(jserver, //jserver
                                             5222);
                //登录到服务器
                xmppcon.login(jid, //账号
                              psw //密码
                              );
                //增加侦听对象
                JabberListener jabberLis = new JabberListener(this);
                // The type filters send Message packets to JabberListener and Presence packets to
                // PresenceListener; both are registered on the connection just created.
                xmppcon.
                        addPacketListener(jabberLis,
                                          new PacketTypeFilter(
                                                  Message.class));
                //增加联系人状态列表
                PresenceListener presenceLis = new PresenceListener(this);
                xmppcon.
                        addPacketListener(presenceLis,
                                          new PacketTypeFilter(
                                                  Presence.class));
                log.debug("初始化jabber收发引擎完成！");
            } catch (Exception ex) {
                log.debug("初始化jabber收发引擎失败！");
                log.error(ex.getMessage(), ex);
                throw new RuntimeException(ex);
            }
        }
        return true;
    }

    public XMPPConnection getXMPPConnection() {
        return this.xmppcon;
    }

    public EngineConfig getEngineConfig() {
        return this.engineConfig;
    }

    public MessageListener getListener() {
        return this.listener;
    }

    public int getMsgtype() {
        return msgtype;
    }

    /**
     * Returns false without sending when there is no connection or it is not authenticated, and
     * also when sending throws; the exception is swallowed after a log line. A new Chat to the
     * given address is created for every message.
     */
    public boolean send(String to, String subject, String msg) {
        if (xmppcon!=null && xmppcon.isAuthenticated()){
            try {
                log.debug("发送消息。。。。。。");
                Chat newChat = xmppcon.createChat(to);
                Message message = new Message();
                message.setType(Message.Type.NORMAL);
                message.setSubject(subject);
                message.setBody(msg);
                newChat.
                        sendMessage(message);
                log.debug("发送成功！");

                return true;
            } catch (Exception ex) {
                log.error("发送失败！");
                return false;
            }
        } else {
            return false;
        }
    }


}
