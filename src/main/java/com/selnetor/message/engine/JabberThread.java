/*
 * Keeps a JabberEngine connected. Every three minutes (3*60*1000 = 180000 ms) it checks the
 * engine's connection and calls init again with the stored config and listener when the connection
 * is null or not logged in.
 */
package com.selnetor.message.engine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.XMPPConnection;

class JabberThread extends Thread {
    private static Log log = LogFactory.getLog(JabberThread.class.getName());
    /**
     * 所属的引擎对象
     */
    private JabberEngine engine = null;

    public JabberThread(JabberEngine engine) {
        this.engine = engine;
    }

    public void run() {
        while (true) {
            try {
                log.debug("执行Jabber引擎后台维护线程！");
                // Sleeping at the top means the first check comes three minutes after the engine
                // is built.
                sleep(3*60*1000L);
                if (engine.getEngineConfig() == null || engine.getListener() == null){
                    continue;
                }
                XMPPConnection xmppcon = engine.getXMPPConnection();
                //已经存在连接 并且已经登录
                if (xmppcon != null && xmppcon.isAuthenticated()){
                    continue;
                }
                //重新登录
                engine.init(engine.getEngineConfig(),engine.getListener());
            } catch (Exception ex) {
                // A failing init throws; the error is logged here and the next cycle tries again.
                log.error(ex.getMessage(),ex);
            }
        }
    }
}
