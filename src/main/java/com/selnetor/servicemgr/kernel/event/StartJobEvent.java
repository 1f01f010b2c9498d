/*
 * Event whose source is the JobRunStatus of a job run that is starting; getJobRunStatus casts the
 * source back to that type.
 */
package com.selnetor.servicemgr.kernel.event;

import com.selnetor.servicemgr.kernel.JobRunStatus;

/**
 * 开始某任务的事件
 */
public class StartJobEvent extends ScheduleEvent
{
    public StartJobEvent(JobRunStatus jobstatus)
    {
        super(jobstatus);
    }
    public JobRunStatus getJobRunStatus()
    {
        return (JobRunStatus) this.getSource();
    }
}
