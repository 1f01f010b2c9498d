/*
 * Serializable name/value pair with accessors. toString prints name=value, so name interval with
 * value 5 gives interval=5, and an unset part shows as null.
 */
package com.selnetor.servicemgr.kernel.config;

import java.io.Serializable;

/**
 * <p>
 * Description: 计划或任务的一个属性(name=value), 由Castor读入
 * </p>
 */
public class Property implements Serializable
{
	private String name;

	private String value;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		return name + "=" + value;
	}
}
