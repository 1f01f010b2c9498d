/*
 * Polls the modem every 30 seconds once SMSEngine.init has stored a config and listener. Each
 * cycle drains waiting messages by calling Read0 until it returns false, passing each one to the
 * listener as a MessageBody. If the reads end with a nonzero error code, it reports an EventBody
 * to the listener, checks the modem with GetStatus0 and runs init again when that check fails.
 */
package com.selnetor.message.engine;

import com.selnetor.message.EventBody;
import com.selnetor.message.MessageBody;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class SMSThread extends Thread {
    private static Log log = LogFactory.getLog(SMSThread.class.getName());
    /**
     * 所属的引擎对象
     */
    private SMSEngine engine = null;

    public SMSThread(SMSEngine engine) {
        this.engine = engine;
    }

    public void run() {
        while (true) {
            try {
                sleep(30000L);
                log.debug("执行SMS引擎后台维护线程！");
                if (engine.getEngineConfig() == null || engine.getListener() == null){
                    continue;
                }
                // Fresh out arrays are made each cycle, so nErrcode starts at 0 and error handling
                // runs only if a Read0 call set it.
                String[] from = new String[1];
                String[] msg = new String[1];
                int[] nErrcode = new int[1];
                log.debug("接收SMS消息......");
                boolean flag = GsmModem.Read0(from, msg, nErrcode);
                while (flag) {
                    MessageBody body = new MessageBody();
                    body.setFrom(from[0]);
                    body.setMessage(msg[0]);
                    body.setMsgtype(engine.getMsgtype());
                    body.setOrgdata(msg[0]);
                    // Subject, message and original data all carry the same received text.
                    body.setSubject(msg[0]);
                    log.debug(body.getFrom()+":"+body.getMessage());
                    engine.getListener().receive(engine, body);
                    log.debug("接收SMS消息......");
                    flag = GsmModem.Read0(from, msg, nErrcode);
                }
                log.debug("接收消息完成！");
                if (nErrcode[0]!=0) {
                    log.error("接收消息发生错误，错误代码:" + nErrcode[0]);
                    EventBody body = new EventBody();
                    body.setErrcode(nErrcode[0]+"");
                    engine.getListener().error(engine, body);
                    //重新测试
                    log.debug("运新测试短信猫函数......");
                    flag = GsmModem.GetStatus0();
                    if (!flag){
                        log.debug("测试短信猫函数失败！");
                        log.debug("重新初始化短信猫！");
                        engine.init(engine.getEngineConfig(), engine.getListener());
                    }else{
                        log.debug("测试短信猫函数成功返回！");
                    }
                }
            } catch (Exception ex) {
                // Exceptions, including those from the listener or init, are logged and the loop
                // carries on with the next cycle.
                log.error(ex.getMessage(),ex);
            }
        }
    }
}
