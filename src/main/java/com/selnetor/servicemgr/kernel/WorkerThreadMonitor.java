/*
 * Runs one entry's jobs in array order, each on a new WorkerThread that is joined before the next
 * job starts. It posts start and finish events for the entry and for each job to the event queue.
 * It registers itself and each worker in the shared maps under their run ids, so the service can
 * abort them. The entry's active flag blocks a second run of the same entry and is cleared in
 * finally.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;
import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.job.ScheduledJob;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkerThreadMonitor extends Thread {

	private static Log log = LogFactory.getLog(WorkerThreadMonitor.class
			.getName());

	private EventQueue eventQueue;

	private JobBaseEntry je = null;

	private boolean abort = false;

	private WorkerThread runningWorkThread = null;

	private Map runningEntryThreadList;
	private Map runningJobThreadList;

	/**
	 * True once abortEntry has run or this thread is interrupted.
	 */
	public boolean isAbort() {
		return this.isInterrupted() || abort;
	}

	public WorkerThreadMonitor(JobBaseEntry je, Map runningEntryThreadList,
			Map runningJobThreadList, EventQueue eventQueue) {

		this.je = je;
		this.eventQueue = eventQueue;
		this.runningEntryThreadList = runningEntryThreadList;
		this.runningJobThreadList = runningJobThreadList;
	}

	public void run() {
		// An entry that is already running is not started a second time.
		if (je == null || je.isActive()) {
			return;
		}

		try {
			if (!je.isActive()) {
				je.setActive(true);
				// 计划任务启动.
				EntryRunStatus entryStatus = new EntryRunStatus(je);
				runningEntryThreadList.put(entryStatus.getJobEntryRuntimeId(),
						this);
				eventQueue.put(new StartScheduleEvent(entryStatus));
				// 原子任务执行.
				ScheduledJob[] jobs = je.getScheduledJob();
				// Abort is checked before each job, so the current job always finishes and is
				// recorded before the loop ends.
				for (int i = 0; !isAbort() && jobs != null
						&& i < jobs.length; i++) {
					ScheduledJob job = jobs[i];
					if (!job.isEnabled()) {
						// 被disable,暂时忽略.
						continue;
					}
					// The job's index i in the entry identifies this job run within the entry run.
					JobRunStatus jobStatus = new JobRunStatus(entryStatus, i);
					job.init(eventQueue, jobStatus);
					eventQueue.put(new StartJobEvent(jobStatus));
					// 运行原子任务.
					WorkerThread runningWorkThread = new WorkerThread(job);
					// 记录当前工作线程, 以便 abortEntry 中断
					synchronized (this) {
						this.runningWorkThread = runningWorkThread;
					}

					System.out
							.println("************:" + jobStatus.getJobRunid());

					runningJobThreadList.put(jobStatus.getJobRunid(),
							runningWorkThread);

					runningWorkThread.start();
					try {
						runningWorkThread.join();
					} catch (InterruptedException ex) {
						log.error(ex.getMessage(), ex);
						abort = true;
					}
					int wtresult = runningWorkThread.getJobReturnValue();
					runningJobThreadList.remove(jobStatus.getJobRunid());
					synchronized (this) {
						this.runningWorkThread = null;
					}

					// The finish mode is the job's own return value, or JOB_ERROR if it threw.
					jobStatus.setFinishMode(wtresult);
					jobStatus.setJobFinishDate(new Date());
					eventQueue.put(new FinishJobEvent(jobStatus));
				}

				// 计划任务结束.
				if (isAbort()) {
					// MODE_FINISHED means every job was reached, not that each one succeeded.
					entryStatus.setFinishMode(JobBaseEntry.MODE_ABORTED);
				} else {
					entryStatus.setFinishMode(JobBaseEntry.MODE_FINISHED);
				}
				entryStatus.setFinishDate(new Date());

				eventQueue.put(new FinishScheduleEvent(entryStatus));
				// Removed only on a normal path; an exception above leaves the entry in the map.
				runningEntryThreadList.remove(entryStatus.getJobEntryRuntimeId());
			}
		} catch (Exception e) {
			log.error("发生错误" + je.getEntryId() + ", task: " + je.getEntryName(), e);
		} finally {
			// Runs even after an exception, so the entry can be scheduled again.
			if (je.isActive()) {
				je.setActive(false);
			}
		}
	}

	/**
	 * 中止原子任务 crtl+c
	 */
	public synchronized void abortEntry() {
		// No further jobs start. The current worker is only interrupted, so how soon it stops
		// depends on the job.
		this.abort = true;
		if (this.runningWorkThread != null) {
			this.runningWorkThread.interrupt();
		}
	}

}
