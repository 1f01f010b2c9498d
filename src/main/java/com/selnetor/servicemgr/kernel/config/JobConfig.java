/*
 * Describes one job inside an entry and builds it. retJob instantiates the configured class as a
 * ScheduledJob and gives it the raw property list. It then copies matching property values onto
 * the job's bean setters through Utils.makeValue and finally sets its id.
 */
package com.selnetor.servicemgr.kernel.config;

import com.selnetor.servicemgr.kernel.job.ScheduledJob;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * Description: 任务对应类
 * </p>
 */
public class JobConfig implements Serializable
{
	public JobConfig()
	{
	}

	public static void main(String[] args)
	{
		new JobConfig();
	}

	private String jobid;

	public String getJobid()
	{
		return jobid;
	}

	public void setJobid(String value)
	{
		this.jobid = value;
	}

	private String className;

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	/**
	 * Unlike the list in EntryConfig this starts as null; retJob passes null through and skips the
	 * bean copy in that case.
	 */
	private ArrayList properties; // ArrayList of Property

	public ArrayList getProperties()
	{
		return properties;
	}

	public void setProperties(ArrayList properties)
	{
		this.properties = properties;
	}

	public ScheduledJob retJob() throws ClassNotFoundException,
			IllegalAccessException, InstantiationException
	{
		ScheduledJob job = (ScheduledJob) Class.forName(className).newInstance();
		job.setProperties(properties);
		if (properties != null)
			Utils.makeValue((Property[]) properties.toArray(new Property[properties.size()]), job);
		job.setJobid(jobid);
		return job;
	}
}
