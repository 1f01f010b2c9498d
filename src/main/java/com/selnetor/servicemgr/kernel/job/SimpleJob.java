/*
 * Test job that counts its runs in a static counter shared by all instances. It prints the count
 * with the parent entry's id and then sleeps ten seconds.
 */
package com.selnetor.servicemgr.kernel.job;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 纯粹测试方法的一个Job的实现
 * 打印运行次数后刻意的加了10秒的延时
 */
public class SimpleJob extends ScheduledJob
{
	private static int counter=0;
	
	
	public int run() throws Exception
	{
		 counter++;
	   	 SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z");
	   	 // Needs a parent entry: if none was set, getParent returns null and getEntryId throws.
	   	 System.out.println("jobid:"+this.getParent().getEntryId()+", 第"+counter+"次运行在"+formatter.format(new Date()));
		 Thread.sleep(10000);
		 return ScheduledJob.JOB_SUCCESS;
	}
	public static int getCounter()
	{
		return counter;
	}
	public static void setCounter(int counter)
	{
		SimpleJob.counter = counter;
	}

}
