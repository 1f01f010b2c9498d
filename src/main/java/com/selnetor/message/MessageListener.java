package com.selnetor.message;

/**
 * 消息监听类
 */
public interface MessageListener {
    /**
     * 接收消息
     * @param engine        消息线程
     * @param message       消息
     */
    public void receive(MessageEngine engine, MessageBody message);
    
    /**
     * 接收异常
     * @param engine        消息线程
     * @param evt           异常事件
     */
    public void error(MessageEngine engine, EventBody evt);
    
}
