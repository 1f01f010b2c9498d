package com.selnetor.servicemgr.kernel.job;

public class AntBuildJob extends ScheduledJob
{
	/**
	 * Does no work and always reports JOB_SUCCESS.
	 */
	public int run() throws Exception
	{
		return ScheduledJob.JOB_SUCCESS;
	}

}
