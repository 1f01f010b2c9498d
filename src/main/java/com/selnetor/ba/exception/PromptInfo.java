/*
 * Mutable bean for a prompt message with code, type, message, cause and suggestion, all strings
 * that start null.
 */
package com.selnetor.ba.exception;

/**
 * 提示信息：编号、类别、消息、原因、建议
 */
public class PromptInfo {
	private String code;
	private String type;
	private String message;
	private String cause;
	private String suggestion;

	public PromptInfo() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String toString() {
		// Unset fields print as null. For example, code E01 and type err with nothing else set
		// gives [E01][err] null 原因：null 建议：null.
		return "[" + code + "][" + type + "] " + message + " 原因：" + cause + " 建议：" + suggestion;
	}
}
