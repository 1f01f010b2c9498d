/*
 * Chooses a factory implementation by class name read through SysPropertyUtils, falling back to a
 * default class. It keeps one lazily loaded MetaDataHandler shared by the whole process.
 * newInstance loads it once; clearInstance drops it, so the next newInstance call loads again.
 */
package com.selnetor.metadata;

import com.selnetor.utils.SysPropertyUtils;

/**
 * 元数据处理器工厂类
 */
public abstract class HandlerFactory {

	//系统属性中用户自定义的工厂实现类的key
	public static String HandlerFactoryClassImplKey = "HandlerFactoryImpl";
	
	//默认的工厂实现类
	static String HandlerFactoryClassDefaultImpl = "com.selnetor.metadata.defaultImpl.HandlerFactoryDefaultImpl";
	
	
	//默认实现类的参数，表示CDM映射文件
	public static String HANDLER_FACTORY_DEFAULT_IMPL_CDM_FILE = "default-impl-cdm-file";
	
	//查询配置串
	public static String HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG = "default-impl-query-config";
	
	
	
	/**
	 * 元数据如何加载，由各自的实现类负责.
	 * 开发者可以通过实现该类，定制自己的配置操作
	 */
	public abstract MetaDataHandler load() throws Exception;
	
	
	
	/**
 	 * 保存修改的信息
 	 */
	public abstract void save() throws Exception;
	
	public static HandlerFactory retFactory() throws Exception{
		String className = (String) SysPropertyUtils.getProperty(HandlerFactoryClassImplKey);
		if ( className == null || className.equals("") ) {
			className = HandlerFactoryClassDefaultImpl;
		}
		// The class is resolved by the calling thread's context class loader and needs a
		// no-argument constructor; a class that is not a HandlerFactory fails with
		// ClassCastException.
		HandlerFactory result = (HandlerFactory) Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
		return result;
	}
	
	private static MetaDataHandler instance = null;
	
	public static MetaDataHandler newInstance() throws Exception {
		if (instance == null) {
			synchronized (HandlerFactory.class){
				if (instance == null) {
					// If load throws, instance stays null and the next call tries again.
					instance = retFactory().load();
				}
			}
		}
		return instance;
	}
	
	public static void clearInstance() {
		HandlerFactory.instance = null;
	}
	
	public static void main(String[] args) throws Exception {
		HandlerFactory.newInstance();
	}
}
