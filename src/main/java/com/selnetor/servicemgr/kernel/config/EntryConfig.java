/*
 * Holds one schedule entry as read from the configuration file: its id, name, implementing class
 * name, property list and job list. retEntry turns it into a live entry object. It loads the named
 * class by reflection, copies the id and name, and applies the properties through Utils.makeValue.
 * It then builds each JobConfig into a ScheduledJob and hands the resulting array to the entry.
 */
package com.selnetor.servicemgr.kernel.config;

import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;
import com.selnetor.servicemgr.kernel.job.ScheduledJob;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 任务对应类
 * </p>
 */
public class EntryConfig implements Serializable
{
	public EntryConfig()
	{
	}

	public static void main(String[] args)
	{
		new EntryConfig();
	}

	/**
	 * Elements are cast to JobConfig in retEntry; if the list is null, the entry gets an empty job
	 * array.
	 */
	private ArrayList jobs = new ArrayList(); // ArrayList of JobConfig
	private String entryid;

	public String getEntryid()
	{
		return entryid;
	}

	public void setEntryid(String entryid)
	{
		this.entryid = entryid;
	}

	private String entryName;

	public String getEntryName()
	{
		return entryName;
	}

	public void setEntryName(String entryName)
	{
		this.entryName = entryName;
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

	public ArrayList getJobs()
	{
		return jobs;
	}

	public void setJobs(ArrayList jobs)
	{
		this.jobs = jobs;
	}

	private ArrayList properties = new ArrayList(); // ArrayList of Property

	public ArrayList getProperties()
	{
		return properties;
	}

	public void setProperties(ArrayList properties)
	{
		this.properties = properties;
	}

	public JobBaseEntry retEntry() throws ClassNotFoundException,
			IllegalAccessException, InstantiationException
	{
		// The named class needs a public no-argument constructor and must extend JobBaseEntry,
		// otherwise instantiation or the cast fails.
		JobBaseEntry je = (JobBaseEntry) Class.forName(className).newInstance();
		je.setEntryId(entryid);
		je.setEntryName(entryName);

		// An empty property list still gives a zero-length array, so makeValue finds no values and
		// sets nothing.
		Property[] ps = (Property[]) properties.toArray(new Property[properties
				.size()]);
		Utils.makeValue(ps, je);

		List js = new ArrayList();
		// Jobs are built in list order, and the first job whose class cannot be loaded or created
		// ends the whole call with that exception.
		for (int i = 0; this.jobs != null && i < this.jobs.size(); i++)
		{
			JobConfig jobConfig = (JobConfig) jobs.get(i);
			ScheduledJob job = jobConfig.retJob();
			js.add(job);
		}
		je.setScheduledJob((ScheduledJob[]) js.toArray(new ScheduledJob[js
				.size()]));
		return je;
	}
}
