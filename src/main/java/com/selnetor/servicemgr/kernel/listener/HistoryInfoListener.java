/*
 * Stores schedule and job run status in a JobHistory obtained once, at construction, from
 * JobHistoryFactory. Schedule start and finish both call updateEntry, and job start and finish
 * both call updateJob with the event's status. Step events are ignored. Because start and finish
 * use the same update call, each stored record reflects whatever state the status object holds
 * when the event is handled.
 */
package com.selnetor.servicemgr.kernel.listener;

import com.selnetor.servicemgr.kernel.EntryRunStatus;
import com.selnetor.servicemgr.kernel.JobRunStatus;
import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StepJobEvent;
import com.selnetor.servicemgr.kernel.store.JobHistory;
import com.selnetor.servicemgr.kernel.store.JobHistoryFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 把计划和任务的运行信息记录到历史存储里面的一个Listener
 * 
 */
public class HistoryInfoListener implements JobEventListener
{
	private static Log log = LogFactory.getLog(HistoryInfoListener.class.getName());
	private JobHistory jobHistory=null;
	public HistoryInfoListener()
	{		
		// newFactory may return null. In that case jobHistory stays null and only an error is
		// logged, so the constructor still completes.
		JobHistoryFactory factory=JobHistoryFactory.newFactory();
		if (factory!=null)
		{
			jobHistory=factory.newInstance();
		}
		if (jobHistory==null)
		{
			log.error("不能日志历史信息");			
		}
	}

	public void onTaskStart(StartScheduleEvent event)
	{
		EntryRunStatus entryStatus=event.getEntryRunStatus();
		jobHistory.updateEntry(entryStatus);
	}

        

        /**
         * 任务开始时候触发
         * @param event
         */
	public void onJobStart(StartJobEvent event)
	{
		JobRunStatus jobStatus=event.getJobRunStatus();
		jobHistory.updateJob(jobStatus);
	}

	/**
	 * Steps are not stored, so progress percentages do not reach the history store through this
	 * listener.
	 */
	public void onJobStep(StepJobEvent event)
	{
	
	}

        /**
         * 任务结束
         */
	public void onJobFinish(FinishJobEvent event)
	{
		JobRunStatus jobStatus=event.getJobRunStatus();
		// Same call as onJobStart; the finished state comes only from the fields of the status
		// object.
		jobHistory.updateJob(jobStatus);
		
	}

        /**
         * 计划结束
         */
	public void onTaskFinished(FinishScheduleEvent event)
	{
		EntryRunStatus entryStatus=event.getEntryRunStatus();
		jobHistory.updateEntry(entryStatus);		
	}

}
