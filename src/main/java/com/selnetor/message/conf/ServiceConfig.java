/*
 * Describes one configured service: its id, a dictate string used for case-insensitive lookup, a
 * display name, the message type it belongs to, and the dwrobj and method names it is bound to.
 * MessageConfig holds an array of these and searches it by id or by dictate.
 */
package com.selnetor.message.conf;

public class ServiceConfig{
	private java.lang.String svcid;
    private java.lang.String dictate;
	private java.lang.String svcname;
	private int msgtype;
	private java.lang.String dwrobj;
	private java.lang.String method;
	
	public java.lang.String getDwrobj() {
		return this.dwrobj;
	}
	
	public java.lang.String getMethod() {
		return this.method;
	}
	
	public int getMsgtype() {
		return this.msgtype;
	}
	
	public java.lang.String getSvcid() {
		return this.svcid;
	}
	
	public java.lang.String getSvcname() {
		return this.svcname;
	}
	
	public void setDwrobj(java.lang.String dwrobj) {
		this.dwrobj = dwrobj;
	}
	
	public void setMethod(java.lang.String method) {
		this.method = method;
	}
	
	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}
	
	public void setSvcid(java.lang.String svcid) {
		this.svcid = svcid;
	}
	
	public void setSvcname(java.lang.String svcname) {
		this.svcname = svcname;
	}

    public java.lang.String getDictate()
    {
        return dictate;
    }

    public void setDictate(java.lang.String dictate)
    {
        this.dictate = dictate;
    }
}
