/*
 * Message engine that sends mail over SMTP and polls a POP3 inbox, handing each received mail to a
 * listener. Constructing it starts an EmailThread, which waits until init has supplied the config
 * and then calls receive at intervals. init stores the config and listener and builds the mail
 * Session from the SMTP and POP3 host properties. send and receive read their credentials from the
 * same config on each call, and received messages are deleted from the server after the listener
 * has handled them.
 */
package com.selnetor.message.engine;

import com.selnetor.message.MessageBody;
import com.selnetor.message.MessageEngine;
import com.selnetor.message.MessageListener;
import com.selnetor.message.conf.EngineConfig;
import com.sun.mail.smtp.SMTPTransport;

import java.util.Date;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailEngine implements MessageEngine {
    private static Log log = LogFactory.getLog(EmailEngine.class.getName());
	
	public static final String PROPERTY_NAME_INTERVALTIME = "INTERVALTIME";
	
	public static final String PROPERTY_NAME_SMTP = "SMTP";
	public static final String PROPERTY_NAME_SMTPUSERNAME = "SMTPUSERNAME";
	public static final String PROPERTY_NAME_SMTPPASSWORD = "SMTPPASSWORD";
	
	public static final String PROPERTY_NAME_POP3 = "POP3";
	public static final String PROPERTY_NAME_POP3USERNAME = "POP3USERNAME";
	public static final String PROPERTY_NAME_POP3PASSWORD = "POP3PASSWORD";
	
	private int msgtype = MSGTYPE_EMAIL;
	private MessageListener listener = null;
	private EngineConfig engineConfig = null;
	
	/**
	 * Package-visible mail session created by init; send refuses to run while it is null.
	 */
	Session session = null;

	/**
	 * The polling thread starts before init has run, so EmailThread has to wait until a config is
	 * present.
	 */
	public EmailEngine(){
		EmailThread thread = new EmailThread(this);
		thread.start();
	}

	/**
	 * The SMTP and POP3 properties must be present, because Properties rejects null values and put
	 * would throw.
	 */
	public boolean init(EngineConfig engineConfig,MessageListener listener){
	    log.debug("初始化邮件收发引擎。。。。。。");

		this.listener = listener;
		this.engineConfig = engineConfig;

		Properties mailProps = new Properties();

		String smtpHost = engineConfig.getProperty(PROPERTY_NAME_SMTP);
		String pop3Host = engineConfig.getProperty(PROPERTY_NAME_POP3);

		mailProps.put("mail.smtp.host", smtpHost);
		mailProps.put("mail.pop3.host", pop3Host);
		// SMTP authentication is always turned on, to match the username and password passed to
		// connect in send.
		mailProps.put("mail.smtp.auth", "true");

		// Get session
		session = Session.getInstance(mailProps,null);
		log.debug("初始化邮件收发引擎完成！");

		return true;
	}

	public EngineConfig getEngineConfig() {
		return engineConfig;
	}

	public MessageListener getListener() {
		return listener;
	}

	public int getMsgtype() {
		return msgtype;
	}
	
	/**
	 * Builds a plain-text message from the SMTPUSERNAME address to one recipient and connects with
	 * the configured SMTP credentials. Any failure is logged and returns false, and the transport
	 * is closed in either case.
	 */
	public boolean send(String to, String subject, String msg){
	    if(session==null){
	        log.error("邮件引擎没有初始化，不能发送邮件");
	        return false;
	    }
	    
		String smtpHost = engineConfig.getProperty(PROPERTY_NAME_SMTP);
		String smtpusername = engineConfig.getProperty(PROPERTY_NAME_SMTPUSERNAME);
		String smtppassword = engineConfig.getProperty(PROPERTY_NAME_SMTPPASSWORD);
		
		SMTPTransport t = null;
		try{
			MimeMessage newMessage = new MimeMessage(session);
			newMessage.setFrom(new InternetAddress(smtpusername));
			newMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
			newMessage.setHeader("X-Mailer", "acme");
			newMessage.setSubject(subject);
			newMessage.setSentDate(new Date());
			newMessage.setText(msg);
			
			// The cast assumes the session's "smtp" transport is the Sun SMTP implementation.
			t = (SMTPTransport) session.getTransport("smtp");
			t.connect(smtpHost, smtpusername, smtppassword);
			t.sendMessage(newMessage, newMessage.getAllRecipients());
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			return false;
		}finally{
			if(t!=null){
				try{t.close();}catch(Exception ex){log.error(ex.getMessage(),ex);}
			}
		}
		return true;
	}

	/**
	 * Connects to the POP3 server, opens the inbox for writing so that messages can be flagged,
	 * and processes every message currently in it.
	 */
	public void receive(){
		Store store=null;
		String pop3Host = engineConfig.getProperty(PROPERTY_NAME_POP3);
		String pop3username = engineConfig.getProperty(PROPERTY_NAME_POP3USERNAME);
		String pop3password = engineConfig.getProperty(PROPERTY_NAME_POP3PASSWORD);
		try{
			// Get a Store object
			store = session.getStore("pop3");
			store.connect(pop3Host, pop3username, pop3password);

			// Get "INBOX"
			Folder folder = store.getFolder("INBOX");
			
			folder.open(Folder.READ_WRITE);
			Message[] messages = folder.getMessages();
			log.debug("邮件数量:　" + messages.length);
			
			for(int i = 0; i < messages.length; i++){
				try{
					Message message = messages[i];
					// Only the first From address is used as the sender.
					InternetAddress address = (InternetAddress)message.getFrom()[0];
					String subject=message.getSubject();
					Object part=message.getContent();
					// 多部分邮件（附件、HTML）取第一个部分的正文
					while(part instanceof Multipart){
						part=((Multipart)part).getBodyPart(0).getContent();
					}
					String content=part.toString();
					
					MessageBody body = new MessageBody();
					body.setFrom(address.getAddress());
					body.setSubject(subject);
					body.setMessage(content);
					// The original data is set to the same extracted text, not to the raw message.
					body.setOrgdata(content);
					body.setMsgtype(msgtype);
					// The listener runs before the DELETED flag is set, so if it throws, the
					// message stays on the server and is fetched again on the next poll; the
					// failure skips only that message.
					listener.receive(this, body);
					
					message.setFlag(Flags.Flag.DELETED, true);
				}catch(Exception ex){
				    
				}
			}
			// Closing with expunge set to true removes the flagged messages; without it they would
			// stay on the server.
			folder.close(true);
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
		}finally{
			if(store!=null){
				try{store.close();}catch(Exception ex){log.error(ex.getMessage(),ex);}
			}
		}
	}
}
