/*
 * Demo job that sleeps one second per step for second steps and reports progress after each one.
 */
package com.selnetor.servicemgr.kernel.job;

/**
 * 运行一段时间后才结束的JOB，为了方便测试提供的计划任务运行框架的有效性的demo
 *
 */
public class LongTimeJob extends ScheduledJob
{
	private int second;
	
	public LongTimeJob()
	{		
	}
	public LongTimeJob(int second)
	{
		this.second=second;
	}

	@Override
	public int run()
	{
		// The total step count equals the second count, so with second=5 step(i) reports 0, 0.2,
		// 0.4, 0.6 and 0.8.
		this.setLength(second);		
		try
		{
			for(int i=0;i<second;i++)
			{
				 Thread.sleep(1000);
				 this.info("又运行了一点:"+i);
				 this.step(i);
			}
			
		} catch (InterruptedException ex)
		{
			// An interrupt ends the loop early, and the method still returns JOB_SUCCESS.
			System.out.println("被中止了");
		 
		}
		return ScheduledJob.JOB_SUCCESS;
	}
	public int getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	
}
