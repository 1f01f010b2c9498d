/*
 * Serializable bean for one received message; the four text fields are plain strings with no
 * checks, and the type is an int code.
 */
package com.selnetor.message;

import java.io.Serializable;

/**
 * 收到的消息：发送方、主题、内容、原始数据、消息类型（1 短信，4 Jabber，5 电子邮件）
 */
public class MessageBody implements Serializable {
	private String from;
	private String subject;
	private String message;
	private String orgdata;
	/**
	 * A primitive int, so an unset type reads as 0, which is not one of the codes listed in the
	 * class comment.
	 */
	private int msgtype;

	public MessageBody() {
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOrgdata() {
		return orgdata;
	}

	public void setOrgdata(String orgdata) {
		this.orgdata = orgdata;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}
}
