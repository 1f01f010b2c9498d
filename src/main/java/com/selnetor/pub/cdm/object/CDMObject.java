/*
 * Common bean for objects read from a PowerDesigner model: id, object id, name, code, creation and
 * modification stamps with their authors, and a comment. ODataItem extends it.
 */
package com.selnetor.pub.cdm.object;

/**
 * PowerDesigner 模型对象的公共属性
 */
public class CDMObject {
	private String id;
	private String objectID;
	private String name;
	private String code;
	/**
	 * creationDate and modificationDate are primitive longs, so an unset date reads as 0; this
	 * class fixes no unit for them.
	 */
	private long creationDate;
	private String creator;
	private long modificationDate;
	private String modifier;
	private String comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public long getModificationDate() {
		return modificationDate;
	}

	public void setModificationDate(long modificationDate) {
		this.modificationDate = modificationDate;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Goes through the getters, so a subclass that overrides getCode or getName changes this
	 * output; code ORDER with name Order prints ORDER(Order).
	 */
	public String toString() {
		return getCode() + "(" + getName() + ")";
	}
}
