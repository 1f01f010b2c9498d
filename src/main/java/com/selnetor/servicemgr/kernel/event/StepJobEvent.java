/*
 * Progress event for a running job; ScheduledJob.step posts it with the run's status after
 * updating its percent.
 */
package com.selnetor.servicemgr.kernel.event;

import com.selnetor.servicemgr.kernel.JobRunStatus;

/**
 * 某任务逐步执行的事件
 */
public class StepJobEvent extends ScheduleEvent
{
    public StepJobEvent(JobRunStatus jobstatus)
    {
        super(jobstatus);
    }
    public JobRunStatus getJobRunStatus()
    {
        return (JobRunStatus) this.getSource();
    }
}
