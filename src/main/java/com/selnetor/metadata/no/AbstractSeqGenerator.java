/*
 * Keeps one process-wide sequence generator, created lazily by the first generate call from the
 * class named in the EbigAbstractSeqGenerator system property, or DefaultSeqGenerator when that
 * property is null or empty, and forwards the static calls to its protected _generate and
 * _getCurrValue implementations. getCurrValue needs that instance, so it must follow at least one
 * generate call.
 */
package com.selnetor.metadata.no;

import com.selnetor.metadata.no.defaultImpl.DefaultSeqGenerator;
import com.selnetor.utils.SysPropertyUtils;

/**
 * 序列号生成器抽象类, 本类实现了单例模式。
 *
 */
public abstract class AbstractSeqGenerator {

    private static AbstractSeqGenerator generator = null;

    public static final String SEQ_GENERATOR_CLASS="EbigAbstractSeqGenerator";

    /**
     * 获取当前值
     * @param seqDefid
     * @return
     * @throws Exception
     */
    public static String getCurrValue(String seqDefid) throws Exception {
        // Only generate creates the instance, so calling this first throws.
        if (generator == null) {
            throw new Exception("You must call method generate(String seqDefid) first!");
        }
        return generator._getCurrValue(seqDefid);
    }

    /**
     * 生成一个序列号
     * @param seqDefid 序列号定义ID
     * @return 生成的序列号
     * @throws Exception 异常
     */
    public static String generate(String seqDefid) throws Exception {
        if (null == generator) {
            synchronized (AbstractSeqGenerator.class) {
                if (null == generator) {
                    String classname = (String)SysPropertyUtils.getProperty(SEQ_GENERATOR_CLASS);
                    if(classname==null||"".equals(classname))
                        generator = new DefaultSeqGenerator();
                    else
                        generator = (AbstractSeqGenerator)Class.forName(classname).newInstance();
                }
            }
        }
        return generator._generate(seqDefid);
    }

    /**
     * 获取当前值的抽象方法
     * @param seqDefid
     * @return
     * @throws Exception
     */
    protected abstract String _getCurrValue(String seqDefid) throws Exception;

    /**
     * 生成一个序列号的抽象方法
     * @param seqDefid 序列号定义ID
     * @return 生成的序列号
     * @throws Exception 异常
     */
    protected abstract String _generate(String seqDefid) throws Exception;
}
