/*
 * Serializable bean that carries errcode, errmsg and orgdata as strings with plain accessors; each
 * field is null until set, and nothing here validates them.
 */
package com.selnetor.message;

import java.io.Serializable;

/**
 * 消息引擎的错误事件
 */
public class EventBody implements Serializable {
	private String errcode;
	private String errmsg;
	private String orgdata;

	public EventBody() {
	}

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public String getOrgdata() {
		return orgdata;
	}

	public void setOrgdata(String orgdata) {
		this.orgdata = orgdata;
	}
}
