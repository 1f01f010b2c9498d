package com.selnetor.message.listener;

import com.selnetor.message.EventBody;
import com.selnetor.message.MessageBody;
import com.selnetor.message.MessageEngine;
import com.selnetor.message.MessageListener;

/**
 * Only prints to standard output: receive writes sender and message text joined with no separator,
 * error writes code then message.
 */
public class BaseListener implements MessageListener
{
	/**
	 * 消息接收事件
	 * @param 	mp 消息引擎
	 * @param	mb 消息体
	 */
	public void receive(MessageEngine mp,MessageBody mb)
	{
		System.out.println(mb.getFrom()+ mb.getMessage());
	}
	
	/**
	 * 错误事件
	 * @param 	mp 消息引擎
	 * @param 	eb 错误消息体
	 */
	public void error(MessageEngine mp,EventBody eb)
	{
		System.out.println(eb.getErrcode()+eb.getErrmsg());
		
	}
}
