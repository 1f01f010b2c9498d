/*
 * Manual check of the email engine: loads the message configuration from a fixed relative path,
 * registers a BaseListener that prints received messages and errors, asks the factory for an email
 * engine, sends one message and then keeps the process running.
 */
package com.selnetor.message.test;

import com.selnetor.message.MessageEngine;
import com.selnetor.message.MessageEngineFactory;
import com.selnetor.message.MessageListener;
import com.selnetor.message.conf.MessageConfig;
import com.selnetor.message.listener.BaseListener;

public class TestEmailEngine
{
	/**
	 * 测试邮件消息引擎
	 * @param args
	 */
	public static void main(String[] args) {
		try
		{
			MessageConfig mc = MessageConfig.load("src/main/webapp/WEB-INF/conf/online-msg.xml");
			MessageListener ml=new BaseListener();
			MessageEngineFactory.init(mc,ml);
			MessageEngine me=MessageEngineFactory.newInstance(MessageEngine.MSGTYPE_EMAIL);
			me.send("user@mail.example","测试邮件","你好我市TestJabberEngine");
			// Sleeps 1,000,000,000 ms (about 11.6 days), so the process stays up after sending.
			Thread.currentThread().sleep(1000000000);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
