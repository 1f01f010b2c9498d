/*
 * Schedules an entry once a week on a configured weekday at a fixed time. calcRunTime sets a
 * calendar for now to that weekday and time within the current week. If the result is not later
 * than now, it adds seven days. It then stores the result as the next run time in milliseconds.
 */
package com.selnetor.servicemgr.kernel.entry;

import com.selnetor.servicemgr.kernel.ScheduledException;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EveryWeekEntry extends JobBaseEntry
{
	public static String ID = "com.selnetor.servicemgr.kernel.entry.EveryWeekEntry";
	public static SimpleDateFormat dtf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private int second = 0;

	private int minute = 0;

	private int hour = 0;

	/**
	 * Counted from 0; calcRunTime maps it onto Calendar.DAY_OF_WEEK, where Sunday is 1.
	 */
	private int weekDay = 0;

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

	public int getWeekDay()
	{
		return weekDay;
	}

	public void setWeekDay(int weekDay)
	{
		this.weekDay = weekDay;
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

	public EveryWeekEntry()
	{
	}

	public EveryWeekEntry(int weekday, int hour, int minute, int second)
	{
		this.weekDay = weekday;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public String runtimeDesc()
	{
		return "在每周" + weekDay + " " + hour + ":" + minute + ":" + second
				+ "运行";
	}

	public void calcRunTime() throws ScheduledException
	{
		Calendar schedrun = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		schedrun.set(Calendar.SECOND, getSecond());
		schedrun.set(Calendar.MINUTE, getMinute());
		schedrun.set(Calendar.HOUR_OF_DAY, getHour());

		// Here 0 and 7 give 1 (Sunday), 1 gives 2 (Monday) and 6 gives 7 (Saturday). The day is
		// set inside the calendar's current week, so it may fall before today.
		schedrun.set(Calendar.DAY_OF_WEEK, this.getWeekDay() % 7 + 1);
		String s = dtf.format(schedrun.getTime());
		System.out.println("下次运行时间：" + s);
		// 如果当前时间在运行时间之前，则确定为当天运行
		if (now.before(schedrun))
		{
			setRuntime(schedrun.getTime().getTime());
		} else
		{ // 否则，确定为7天后运行
			// Adding seven to DAY_OF_WEEK moves the date a full week, for example from Monday
			// 09:00 this week to Monday 09:00 next week.
			schedrun.add(Calendar.DAY_OF_WEEK, 7);
			setRuntime(schedrun.getTime().getTime());
		}
	}
}
