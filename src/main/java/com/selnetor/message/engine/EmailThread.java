/*
 * Background poller for EmailEngine: it checks every 10 seconds until the engine has a config,
 * reads the INTERVALTIME property in seconds, and then loops forever, sleeping for that long
 * before each call to receive.
 */
package com.selnetor.message.engine;

import com.selnetor.message.conf.EngineConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class EmailThread extends Thread{
	private static Log log = LogFactory.getLog(EmailThread.class.getName());
	private EmailEngine engine = null;
	public EmailThread(EmailEngine engine){
		this.engine = engine;
	}
	
	public void run(){
		EngineConfig engineConfig = engine.getEngineConfig();
		while(engineConfig==null){
			try{Thread.currentThread().sleep(10000);}catch(Exception ex){}
			engineConfig = engine.getEngineConfig();
		}
			
		String intervaltime = engineConfig.getProperty(EmailEngine.PROPERTY_NAME_INTERVALTIME);
		if(intervaltime==null)
			intervaltime = "60";
		// A missing value defaults to 60 and smaller values are raised to 60, so "30" still polls
		// once a minute.
		int time = Integer.valueOf(intervaltime);
		if(time<60)
			time=60;
		
		while(true){
			try{
				log.debug("Email接收线程睡眠"+time+"秒");
				Thread.currentThread().sleep(1000 * time);
				log.debug("执行Email接收线程！");
				engine.receive();
			}catch(Exception ex){
				log.error(ex.getMessage(),ex);
			}
		}
	}
}
