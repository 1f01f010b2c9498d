/*
 * Logs schedule and job start and finish at info level, with one line per event. The entry id
 * comes from the entry status's JobBaseEntry and the job id from the job status's ScheduledJob.
 * Step events produce no output.
 */
package com.selnetor.servicemgr.kernel.listener;

import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;
import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StepJobEvent;
import com.selnetor.servicemgr.kernel.job.ScheduledJob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 简单的Listener
 * 直接把计划号和任务的执行状态写到日志中
 *
 */
public class SimpleListener implements JobEventListener
{
	private static Log log = LogFactory.getLog(SimpleListener.class.getName());
	
	public void onTaskStart(StartScheduleEvent event)
	{
		JobBaseEntry je=event.getEntryRunStatus().getJeBaseEntry();
		// getJeBaseEntry must return an entry here, because its id is read directly.
		log.info("开始运行计划:"+je.getEntryId()+","+"开始时间:"+event.getEntryRunStatus().getRuntimeAsString());
	}

	public void onJobStart(StartJobEvent event)
	{
		ScheduledJob job=event.getJobRunStatus().getJob();
		log.info("开始运行任务:"+job.getJobid()+","+"开始时间:"+event.getJobRunStatus().getRuntimeAsString());		
	}

	public void onJobStep(StepJobEvent event)
	{
	}

	public void onJobFinish(FinishJobEvent event)
	{
		ScheduledJob job=event.getJobRunStatus().getJob();
		// Logs the status's getRuntimeAsString value under the same start-time label that
		// onJobStart uses.
		log.info("结束运行任务:"+job.getJobid()+","+"开始时间:"+event.getJobRunStatus().getRuntimeAsString());
	}

	public void onTaskFinished(FinishScheduleEvent event)
	{
		JobBaseEntry je=event.getEntryRunStatus().getJeBaseEntry();
		// Finish messages reuse the start-time label with the entry status's getRuntimeAsString
		// value.
		log.info("结束运行计划:"+je.getEntryId()+","+"开始时间:"+event.getEntryRunStatus().getRuntimeAsString());		
	}

}
