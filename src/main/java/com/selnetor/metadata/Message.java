/*
 * Wraps a message id and turns it into localized text through QuerySupport. The locale comes from
 * an explicit Locale, from the locale stored in an HTTP session, or from a JSP page context.
 */
package com.selnetor.metadata;

import com.selnetor.utils.QuerySupport;

import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class Message {

	private String msgid; 

	public Message(String msgid) {
		this.msgid = msgid;
	}
	
	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	
	public String retMsg(Locale locale) {
		return QuerySupport.retMsg(msgid, locale);
	}
	
	public String retMsg(HttpSession session) {
		// Reads the locale under the Struts locale attribute; when the session has none,
		// simplified Chinese is used.
		Locale local = (Locale)session.getAttribute("org.apache.struts.action.LOCALE");
		if (local == null) {
			local = Locale.SIMPLIFIED_CHINESE;
		}
		return retMsg(local);
	}
	
	public String retMsg(PageContext pageContext){
		return QuerySupport.retMsg(pageContext,msgid);
	}
}
