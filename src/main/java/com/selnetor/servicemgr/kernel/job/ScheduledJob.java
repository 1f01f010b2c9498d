/*
 * Base class for every job the scheduler runs: subclasses implement run and return one of the
 * JOB_* result codes. The runner calls init to hand over the event queue and this run's
 * JobRunStatus. step then sets that status's percent from the setLength total and posts a
 * StepJobEvent to the queue. Each logging helper prefixes its message with the run id. parent
 * links the job to its JobBaseEntry, which listeners use to find the owning schedule's id.
 */
package com.selnetor.servicemgr.kernel.job;

import com.selnetor.servicemgr.kernel.EventQueue;
import com.selnetor.servicemgr.kernel.JobRunStatus;
import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;
import com.selnetor.servicemgr.kernel.event.StepJobEvent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用于在Schedule里面运行的Job, 使用这个类来包装所有的Job,由用户根据job来实现 run
 * 类,并在操作逻辑里面完成任务 job在运行的时候有一个专门的ID来对应.
 * 这个ID与Job的ID没有绝对的关系,一个Job可以对应多次执行
 * 每一次运行状态由JobRunStatus来负责
 * 
 */
public abstract class ScheduledJob implements Serializable
{
    private static Log log = LogFactory.getLog(ScheduledJob.class.getName());
    /**
     * Result codes that run returns; every subclass in this package returns JOB_SUCCESS when it
     * completes.
     */
    public final static int JOB_NULL = 0;
    public final static int JOB_SUCCESS = 1;
    public final static int JOB_FINISHED_WITH_ERROR = 2;
    public final static int JOB_FINISHED_WITH_WARN = 3;
    public final static int JOB_ERROR = 4;
    public final static int JOB_INTERRUPT_BY_USER = 5;
    public final static int JOB_KILLED_BY_USER = 6;

    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    /**
     * Default total of 100 steps, so a job that never calls setLength gets i/100 from step(i); for
     * example, step(25) stores 0.25.
     */
    private int length = 100;
    /**
     * Transient, so after deserialization it is null until init is called again, and step needs
     * it.
     */
    private transient EventQueue eventQueue;
    public JobBaseEntry parent = null; 
    private boolean enabled =true;               //是否启用 
    protected ArrayList properties;

    public JobBaseEntry getParent()
    {
        return this.parent;
    }
    public void setParent(JobBaseEntry parent)
    {
        this.parent=parent;
    }

    /**
     * Set only by init; step and every logging helper dereference it, so init must come first.
     */
    private JobRunStatus jobStatus;
    private String jobid;
    
    public void init(EventQueue des, JobRunStatus jobStatus)
    {
        this.eventQueue = des;
        this.jobStatus = jobStatus;
    }
    /**
     * 设置总步数,用于计算完成百分比
     */
    public void setLength(int length)
    {
        this.length = length;
    }
    /**
     * 每一次步骤需要手动的去调用一下
     * 
     * @param i
     * @throws InterruptedException
     */
    public void step(int i) throws InterruptedException
    {
        // Stores a fraction, not a percentage: i=30 with length 60 stores 0.5.
        jobStatus.setPercent((float) i / (float) length);
        eventQueue.put(new StepJobEvent(jobStatus));
        // Thread.sleep throws InterruptedException if the thread's interrupt flag is set, so a job
        // that loops over step can be stopped from another thread.
        Thread.sleep(1); // 这个是为了要个线程睡眠时间
    }
    public void error(Object obj)
    {
        // Each helper calls toString on obj, so obj must not be null.
        String msg = "jobrunid:" + jobStatus.getJobRunid() + ":" + obj.toString();
        log.error(msg);
    }
    public void error(Object obj, Throwable e)
    {
        String msg = "jobrunid:" + jobStatus.getJobRunid() + ":" + obj.toString();
        log.error(msg, e);
    }
    public void info(Object obj)
    {
        String msg = "jobrunid:" + jobStatus.getJobRunid() + ":" + obj.toString();
        // info logs at debug level, the same level as debug.
        log.debug(msg);
    }
    public void info(Object obj, Throwable e)
    {
        String msg = "jobrunid:" + jobStatus.getJobRunid() + ":" + obj.toString();
        log.debug(msg, e);
    }
    public void warn(Object obj)
    {
        String msg = "jobrunid:" + jobStatus.getJobRunid() + ":" + obj.toString();
        log.warn(msg);
    }
    public void warn(Object obj, Throwable e)
    {
        String msg = "jobrunid:" + jobStatus.getJobRunid() + ":" + obj.toString();
        log.warn(msg, e);

    }
    public void debug(Object obj)
    {
        String msg = "jobrunid:" + jobStatus.getJobRunid() + ":" + obj.toString();
        log.debug(msg);
    }
    public void debug(Object obj, Throwable e)
    {
        String msg = "jobrunid:" + jobStatus.getJobRunid() + ":" + obj.toString();
        log.debug(msg, e);
    }
    /**
     * Returns a JOB_* code; any exception thrown propagates to the caller.
     */
    public abstract int run() throws Exception;

    public String getJobid()
    {
        return jobid;
    }
    public void setJobid(String jobid)
    {
        this.jobid = jobid;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    public String toString()
    {
        // Returns the job id, which is null until setJobid is called.
        return jobid;
    }
    public void setProperties(List properties)
    {
        // The cast accepts only ArrayList instances; any other List implementation throws
        // ClassCastException here.
        this.properties = (ArrayList) properties;
    }

}
