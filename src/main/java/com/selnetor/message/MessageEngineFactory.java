/*
 * Keeps one cached MessageEngine per engine id from the message configuration and builds SMS,
 * Jabber and email engines on demand. init must run first, because newInstance returns null while
 * no configuration is set. init stores the configuration and listener in static fields, then
 * eagerly creates all three engines. Later newInstance calls return the cached engine for the
 * type's engine id.
 */
package com.selnetor.message;

import com.selnetor.message.conf.EngineConfig;
import com.selnetor.message.conf.MessageConfig;
import com.selnetor.message.engine.EmailEngine;
import com.selnetor.message.engine.JabberEngine;
import com.selnetor.message.engine.SMSEngine;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 消息引擎工厂
 */
public class MessageEngineFactory {
    private static Log log = LogFactory.getLog(MessageEngineFactory.class.getName());
    
    /**
     * 消息引擎实例映射
     */
    private static Map engineMap = null;
    
    /**
     * 消息配制
     */
    private static MessageConfig config = null;
    
    /**
     * 消息监听实例
     */
    private static MessageListener listener = null;
    
    /**
     * 初始化工厂 
     * @param config        消息配制
     * @param listener      消息监听实例
     */
    public static void init(MessageConfig config, MessageListener listener) {
    	log.debug("初始化引擎类工厂！");
        MessageEngineFactory.config = config;
        MessageEngineFactory.listener = listener;
        
        newInstance(MessageEngine.MSGTYPE_SMS);        //初始化SMS引擎
        newInstance(MessageEngine.MSGTYPE_JABBER);     //初始化即时消息引擎
        newInstance(MessageEngine.MSGTYPE_EMAIL);      //初始化邮件消息引擎
    }
    
    /**
     * 获取消息配制
     * @return 消息配制
     */
    public static MessageConfig getMessageConfig() {
        return config;
    }
    
  
    
    /**
     * 根据消息的种类新建消息引擎实例
     * @param msgtype       消息的种类
     * @return 消息引擎实例
     */
    public static MessageEngine newInstance(int msgtype) {
    	log.debug( "创建引擎实例。。。。。。,msgtype="+msgtype );
        
        if (engineMap == null) {
            synchronized(MessageEngineFactory.class) {
                engineMap = new HashMap();
            }
        }
        
        if (config == null) {
        	log.error("创建引擎失败！");
            return null;
        }
        
        // A type with no engine configuration also returns null, before the cache is touched.
        EngineConfig ec = config.getEngineConfig(msgtype);     //对应的消息的 配制信息
        if (ec == null) {
        	log.error("创建引擎失败！");
            return null;
        }
        // The lookup uses the configured engine id rather than msgtype, so two types configured
        // with the same id share whichever engine was built first.
        MessageEngine engine = (MessageEngine) engineMap.get(ec.getEngineid());
        
        if (engine == null) {
            synchronized(MessageEngineFactory.class){
                // A msgtype that matches no case leaves engine null; null is then cached under
                // that engine id and returned.
                switch(msgtype){
                case MessageEngine.MSGTYPE_SMS:
                    log.debug( "创建SMS引擎实例。。。。。。"  );
                    engine = new SMSEngine();
                    // The listener passed here is the one stored by init; the boolean result of
                    // init is not checked, so an engine whose init failed is still cached.
                    engine.init(ec, listener);
                    break;
                    
                case MessageEngine.MSGTYPE_JABBER:
                    log.debug( "创建JABBER引擎实例。。。。。。"  );
                    engine = new JabberEngine();
                    engine.init(ec, listener);
                    break;
                    
                case MessageEngine.MSGTYPE_EMAIL:
                    log.debug( "创建EMAIL引擎实例。。。。。。"  );
                    engine = new EmailEngine();
                    engine.init(ec, listener);
                    break;
                }
                engineMap.put(ec.getEngineid(), engine);
            }
        }
        
        return engine;
    }
}
