/*
 * Callback contract for scheduler events, with one method per event type: schedule start and
 * finish, and job start, step and finish. SimpleListener, HistoryInfoListener and SnapshotListener
 * implement it.
 */
package com.selnetor.servicemgr.kernel.listener;

import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StepJobEvent;

/**
 * 监听任务执行的状态
 *
 */
public interface JobEventListener
{
    public void onTaskStart(StartScheduleEvent event);
    public void onJobStart(StartJobEvent event);
    public void onJobStep(StepJobEvent event);
    public void onJobFinish(FinishJobEvent event);
    public void onTaskFinished(FinishScheduleEvent event); 

}
