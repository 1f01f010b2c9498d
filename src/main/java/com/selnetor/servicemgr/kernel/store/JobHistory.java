/*
 * Abstract store for run status. The two update methods record a job's or a job entry's status.
 * The two load methods return the latest recorded status for an id. The factory classes in this
 * package create its implementations.
 */
package com.selnetor.servicemgr.kernel.store;

import com.selnetor.servicemgr.kernel.EntryRunStatus;
import com.selnetor.servicemgr.kernel.JobRunStatus;

/**
 * 作业执行状态保存类，负责将作业和作业条目的执行状态进行相应的保存
 */

public abstract class JobHistory {
    
    public abstract void updateEntry(EntryRunStatus history);
    
    public abstract void updateJob(JobRunStatus history);
    
    /**
     * 加载指定任务最后一次执行时候的状态,如果失败返回null
     * @param jobid 作业标示
     * @return 作业运行状态
     */
    public abstract JobRunStatus loadLastestJobStatus(String jobid);

    /**
     * 加载指定作业条目最后一次的执行状态状态,如果失败返回null
     * @param entryid 作业条目标示
     * @return 条目运行状态
     */
    public abstract EntryRunStatus loadLastestEntryStatus(String entryid);


    

}
