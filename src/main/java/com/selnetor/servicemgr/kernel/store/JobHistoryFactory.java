/*
 * Chooses and creates the JobHistory factory. newFactory reads a class name from SysPropertyUtils
 * under key job-history-factory-impl, falling back to JobHistoryFactoryEasyImpl when it is null or
 * empty. It then instantiates that class reflectively. Subclasses supply newInstance.
 */
package com.selnetor.servicemgr.kernel.store;

import com.selnetor.utils.SysPropertyUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JobHistory 工厂方法
 * 该类的唯一用处就是根据系统相关类 newInstance(根据系统日志配置参数选择不同的日志保存机制)
 * 
 */
public abstract class JobHistoryFactory {
    
    
    private static Log log = LogFactory.getLog(JobHistoryFactory.class.getName());
    private static String DEFAULT_IMPL = JobHistoryFactoryEasyImpl.class.getName();
    public static String DEFAULT_IMPL_KEY = "job-history-factory-impl";
    
    
    
    public static JobHistoryFactory newFactory(){
        String className = (String)SysPropertyUtils.getProperty(DEFAULT_IMPL_KEY);
        if ((className == null) || className.equals(""))
            className = DEFAULT_IMPL;

        JobHistoryFactory f = null;
        try {
            // The class needs a public no-argument constructor. An unknown class, a non-factory
            // type or a constructor error is logged, and null is returned.
            f = (JobHistoryFactory) Class.forName(className).newInstance();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        return f;
    }
    
    
    public abstract JobHistory newInstance();
    
}
