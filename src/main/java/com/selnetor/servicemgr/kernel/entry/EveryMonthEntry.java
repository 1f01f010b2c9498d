/*
 * Schedules an entry once a month on a fixed day of the month and time of day. calcRunTime starts
 * from the current moment and overwrites the day, hour, minute and second with the configured
 * values. If that moment is not in the future, it moves one month ahead. The result is stored as
 * the next run time in milliseconds.
 */
package com.selnetor.servicemgr.kernel.entry;

import com.selnetor.servicemgr.kernel.ScheduledException;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EveryMonthEntry extends JobBaseEntry
{
	public static String ID = "com.selnetor.servicemgr.kernel.entry.EveryMonthEntry";
	/**
	 * Shared static formatter, used here only for the console message in calcRunTime.
	 */
	public static SimpleDateFormat dtf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private int second = 0;

	private int minute = 0;

	private int hour = 0;

	private int monthDay = 0;

	public int getHour()
	{
		return hour;
	}

	public int getMinute()
	{
		return minute;
	}

	public int getSecond()
	{
		return second;
	}

	public void setSecond(int second)
	{
		this.second = second;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
	}

	public EveryMonthEntry()
	{
	}

	public EveryMonthEntry(int monthDay, int hour, int minute, int second)
	{
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.monthDay = monthDay;
	}

	public String runtimeDesc()
	{
		return "在每月 " + monthDay + "," + hour + ":" + minute + ":" + second
				+ "运行";
	}

	public void calcRunTime() throws ScheduledException
	{
		// Milliseconds are kept from the current time, so the computed run time carries the
		// sub-second part of now.
		Calendar schedrun = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		schedrun.set(Calendar.SECOND, getSecond());
		schedrun.set(Calendar.MINUTE, getMinute());
		schedrun.set(Calendar.HOUR_OF_DAY, getHour());
		schedrun.set(Calendar.DAY_OF_MONTH, getMonthDay());
		String s = dtf.format(schedrun.getTime());
		System.out.println("下次运行时间：" + s);

		// Example: on the 20th, with monthDay 15 at 08:00:00, the 15th of this month has passed,
		// so the 15th of next month at 08:00:00 is used.
		if (now.before(schedrun))
		{
			setRuntime(schedrun.getTime().getTime());
		} else
		{
			schedrun.add(Calendar.MONTH, 1);
			setRuntime(schedrun.getTime().getTime());
		}
	}

	public int getMonthDay()
	{
		return monthDay;
	}

	public void setMonthDay(int monthDay)
	{
		this.monthDay = monthDay;
	}
}
