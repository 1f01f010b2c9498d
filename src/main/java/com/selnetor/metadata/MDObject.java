/*
 * Base bean for metadata objects; it holds code, name and comment, and its toString shows code and
 * name together.
 */
package com.selnetor.metadata;

/**
 * 元数据对象的基类：代码、名称、备注
 */
public class MDObject {
	private String code;
	private String name;
	private String comment;

	public MDObject() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * For code ORDER and name Order this gives ORDER(Order); unset fields print as null, as in
	 * null(null).
	 */
	public String toString() {
		return code + "(" + name + ")";
	}
}
