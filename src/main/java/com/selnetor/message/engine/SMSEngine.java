/*
 * Sends and receives short messages through the GsmModem calls Open0, Send0 and Close0, configured
 * by a serial port name (COM) and a baud rate (BAUD). Failures come back as a false return, and
 * the error code is read from a one-element int array and logged. An SMSThread started in the
 * constructor polls for incoming messages and runs init again when the modem check fails.
 */
package com.selnetor.message.engine;

import com.selnetor.message.MessageEngine;
import com.selnetor.message.MessageListener;
import com.selnetor.message.conf.EngineConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SMSEngine implements MessageEngine {
    private static Log log = LogFactory.getLog(SMSEngine.class.getName());
    /**
     * sms引擎配置项目 短信猫串口
     */
    public static final String PROPERTY_NAME_COM = "COM";
    /**
     * sms引擎配置项目 短信猫速率
     */
    public static final String PROPERTY_NAME_BAUD = "BAUD";
    /**
     * 程序所使用的消息引擎是为"短信"消息引擎
     */
    private int msgtype = MSGTYPE_SMS;
    /**
     * 回调接口
     */
    private MessageListener listener = null;

    private EngineConfig enginConfig = null;

    public SMSEngine() {
        SMSThread thread = new SMSThread(this);
        thread.start();
    }

    public boolean init(EngineConfig engineConfig, MessageListener listener) {
        // Close0 runs before every Open0, including when SMSThread runs init again.
        GsmModem.Close0();
        log.debug("初始化sms收发引擎。。。。。。");
        this.listener = listener;
        this.enginConfig = engineConfig;
        String com = engineConfig.getProperty(PROPERTY_NAME_COM);
        String baud = engineConfig.getProperty(PROPERTY_NAME_BAUD);
        // A missing or non-numeric BAUD throws NumberFormatException here, after the listener and
        // config have already been stored.
        int nBaudRate = Integer.valueOf(baud).intValue();
        // A one-element array serves as an out parameter; after a failed Open0 its element 0 is
        // logged as the error code.
        int[] nErrcode = new int[1];
        boolean flag = GsmModem.Open0(com, nBaudRate, nErrcode);
        if (!flag) {
            log.error("初始化sms收发引擎失败！错误代码：" + nErrcode[0]);
            return false;
        }
        log.debug("初始化sms收发引擎完成");
        return true;
    }

    public EngineConfig getEngineConfig() {
        return this.enginConfig;
    }

    public MessageListener getListener() {
        return this.listener;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public boolean send(String to, String subject, String msg) {
        int[] nErrcode = new int[1];
        log.debug("发送消息：" + to + "->" + msg);
        // The subject argument is ignored; only the recipient and text reach Send0.
        boolean flag = GsmModem.Send0(to, msg, nErrcode);
        if (!flag) {
            log.error("发送消息失败！错误代码：" + nErrcode[0]);
            return false;
        }
        log.error("发送消息成功！");
        return true;
    }
}
