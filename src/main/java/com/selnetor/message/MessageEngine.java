package com.selnetor.message;

import com.selnetor.message.conf.EngineConfig;

/**
 *  发送消息引擎接口
 */
public interface MessageEngine {
    
    /**
     * SMS消息类型
     */
    public static final int MSGTYPE_SMS = 1;
    
    /**
     * 即时消息
     */
    public static final int MSGTYPE_JABBER = 4;
    
    /**
     * 邮件消息
     */
    public static final int MSGTYPE_EMAIL = 5;
    

    /**
     * 初始化引擎
     * @param engineConfig  引擎配制
     * @param listener      接收消息监听
     * @return 初始化操作是否成功
     */
    public boolean init(EngineConfig engineConfig, MessageListener listener);
    
    /**
     * 得到引擎配制信息
     * @return 引擎配制信息
     */
    public EngineConfig getEngineConfig();
    
    /**
     * 得到监听实例
     * @return 监听实例
     */
    public MessageListener getListener();
    
    /**
     * 获取消息的类型
     * @return 消息的类型
     */
    public int getMsgtype();
    
    /**
     * 发送消息(同步)
     * @param addr      接收人帐号
     * @param title     消息标题
     * @param content   消息内容
     * @return 发送消息是否成功
     */
    public boolean send(String addr, String title, String content);
}
