/*
 * Schedules an entry for one given date and time. calcRunTime parses day as yyyy-MM-dd and puts
 * that date plus the configured hour, minute and second into a calendar. If that moment is still
 * in the future, it becomes the next run time. Otherwise the time is pushed a thousand years ahead
 * so it does not come due.
 */
package com.selnetor.servicemgr.kernel.entry;

import com.selnetor.servicemgr.kernel.ScheduledException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SpecifyTimeEntry extends JobBaseEntry
{
	public static String ID = "com.selnetor.servicemgr.kernel.entry.SpecifyTimeEntry";
	public static SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int second = 0;
	private int minute = 0;
	private int hour = 0;
	/**
	 * Expected in yyyy-MM-dd form, as calcRunTime parses it.
	 */
	private String day = "";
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
	public SpecifyTimeEntry()
	{
	}
	public SpecifyTimeEntry(String day, int hour, int minute, int second)
	{
		this.day=day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}
	public String runtimeDesc()
	{
		return "指定时间 " + day + "," + hour + ":" + minute + ":" + second + "运行";
	}
	public void calcRunTime() throws ScheduledException
	{
		Calendar schedrun = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		schedrun.set(Calendar.SECOND, getSecond());
		schedrun.set(Calendar.MINUTE, getMinute());
		schedrun.set(Calendar.HOUR_OF_DAY, getHour());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			Date date = df.parse(this.day);
			// The Date accessors give years since 1900 and zero-based months, which line up with
			// Calendar.YEAR after adding 1900 and with Calendar's zero-based MONTH; a parsed March
			// gives month 2, equal to Calendar.MARCH.
			schedrun.set(Calendar.YEAR, date.getYear() + 1900);
			schedrun.set(Calendar.MONTH,date.getMonth());
			schedrun.set(Calendar.DATE, date.getDate());
		} catch (ParseException e)
		{
		
			// On a parse failure only the stack trace is printed and the date fields stay at
			// today, so the configured time is applied to the current day.
			e.printStackTrace();
		}
		String s = dtf.format(schedrun.getTime());
		System.out.println("下次运行时间：" + s);
		//如果当前时间在运行时间之前，则确定为当天运行
		if (now.before(schedrun))
		{
			setRuntime(schedrun.getTime().getTime());
		}else{  //否则，不在运行
			// Once the time has passed, adding 1000 years gives a run time that is still a valid
			// value but is never reached in practice.
			schedrun.add(Calendar.YEAR, 1000);
			setRuntime(schedrun.getTime().getTime());
		}
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
}
