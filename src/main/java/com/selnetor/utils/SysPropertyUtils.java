package com.selnetor.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 模拟System.property,但可以脱离特定环境使用的属性存取 
 * 	本类旨在提供一种类似System.property的属性存取方式,但防止出现该方式所带来的一些固有问题<br>
 * 不作线程保护,即用户如果在执行过程中需要线程保护,请自行同步,如果是刚执行时设置一次,可以不用同步.
 */
public class SysPropertyUtils {
	private static Map map = new HashMap();

	/**
	 * @param key
	 *            property关键字
	 * @param object
	 *            property对象
	 */
	public static void setProperty(String key, Object object) {
		map.put(key, object);
	}

	/**
	 * @param key
	 *            property关键字
	 * @return Object property对象
	 */
	public static Object getProperty(String key) {
		return map.get(key);
	}
}
