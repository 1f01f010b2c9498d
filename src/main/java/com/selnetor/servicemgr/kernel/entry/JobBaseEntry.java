/*
 * Base type for scheduled entries. It keeps identity (id and name), the active and enabled flags,
 * the next run time in epoch milliseconds and the array of jobs to run. Subclasses fill in the run
 * time by implementing calcRunTime and describe their timing through runtimeDesc, which
 * getRuntimeDesc exposes. Entries are ordered by entry id through compareTo.
 */
package com.selnetor.servicemgr.kernel.entry;

import com.selnetor.servicemgr.kernel.ScheduledException;
import com.selnetor.servicemgr.kernel.job.ScheduledJob;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * Description: 任务基类
 * </p>
 */
public abstract class JobBaseEntry implements Comparable, Serializable
{
	/**
	 * 该任务尚未运行过
	 */
	public static final int MODE_NULL = 0;

	/**
	 * 该任务已成功运行至完成
	 */
	public static final int MODE_FINISHED = 1;

	/**
	 * 该任务未能运行至完成
	 */
	public static final int MODE_ABORTED = 2;
	/**
	 * Formats the next run time as text for getNextRunAsString.
	 */
	static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public int compareTo(Object je)
	{
		// Comparing with anything that is not a JobBaseEntry returns -1, so this entry sorts
		// before it; a null entry id on this side throws NullPointerException.
		int result = -1;
		if (je instanceof JobBaseEntry)
		{
			result = this.getEntryId().compareTo(((JobBaseEntry) je).getEntryId());
		}
		return result;
	}

	private boolean isActive = false;

	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Zero until calcRunTime sets it, in which case getNextRunDate yields the epoch instant.
	 */
	private long runtime = 0;

	/**
	 * Returns the same field as getRuntime.
	 */
	public long getNextRuntime()
	{
		return runtime;
	}

	public Date getNextRunDate()
	{
		return new Date(runtime);
	}

	public String getNextRunAsString()
	{
		return format.format(this.getNextRunDate());
	}

	/**
	 * New entries start enabled but not active.
	 */
	private boolean enabled = true;

	private String entryName;

	public String getEntryName()
	{
		return entryName;
	}

	public void setEntryName(String taskName)
	{
		this.entryName = taskName;
	}

	private String entryId;

	public String getEntryId()
	{
		return entryId;
	}

	public void setEntryId(String entryId)
	{
		this.entryId = entryId;
	}

	private ScheduledJob[] scheduledJob;

	public ScheduledJob[] getScheduledJob()
	{
		return scheduledJob;
	}

	public void setScheduledJob(ScheduledJob[] scheduledJob)
	{
		this.scheduledJob = scheduledJob;
	}

	public long getRuntime()
	{
		return runtime;
	}

	public void setRuntime(long runtime)
	{
		this.runtime = runtime;
	}

	/**
	 * 计算下次执行时间
	 */
	public abstract void calcRunTime() throws ScheduledException;

	/**
	 * 执行时间描述
	 */
	public abstract String runtimeDesc();

	/**
	 * 执行时间描述
	 */
	public String getRuntimeDesc()
	{
		return runtimeDesc();
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		// A null name makes the result the text "null".
		result.append(entryName);
		return result.toString();
	}
}
