package com.selnetor.servicemgr.kernel.job;

/**
 * 动态执行一段代码的job
 *
 */
public class DynaFuncJob extends ScheduledJob {

	/**
	 * Does no work and always reports JOB_SUCCESS.
	 */
	@Override
	public int run() throws Exception
	{
		return ScheduledJob.JOB_SUCCESS;
	}

	
}
