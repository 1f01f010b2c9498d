/*
 * Runs one ScheduledJob on its own thread and keeps its int result, which the monitor reads after
 * join returns.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.job.ScheduledJob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkerThread extends Thread {

	private static Log log = LogFactory.getLog(WorkerThread.class.getName());

	private ScheduledJob job = null;

	private int jobReturnValue = 0;

	public int getJobReturnValue() {
		return jobReturnValue;
	}

	public WorkerThread(ScheduledJob job) {
		super();
		this.job = job;
	}

	public void run() {
		try {
			// Stays 0 until run sets it.
			this.jobReturnValue = this.job.run();

		} catch (Exception ex) {
			log.error(ex, ex);
			// Any exception from the job is recorded as JOB_ERROR.
			this.jobReturnValue = ScheduledJob.JOB_ERROR;
		}
	}

}
