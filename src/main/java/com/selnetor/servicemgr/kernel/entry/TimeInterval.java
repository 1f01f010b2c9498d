/*
 * Runs an entry repeatedly at a fixed interval. The hour, minute and second fields hold the length
 * of the interval, not a time of day. calcRunTime adds them to the current moment and stores the
 * result as the next run time, so each call schedules one interval after the moment it is made.
 */
package com.selnetor.servicemgr.kernel.entry;

import com.selnetor.servicemgr.kernel.ScheduledException;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeInterval extends JobBaseEntry
{
    public static String ID = "com.selnetor.servicemgr.kernel.entry.TimeInterval";
    public static SimpleDateFormat dtf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int second=0; //保存时间间隔
    private int minute=0; //保存时间间隔
    private int hour=0;	//保存时间间隔
    public int getHour() {
        return hour;
    }
    public int getMinute() {
        return minute;
    }
    public int getSecond() {
        return second;
    }
    public void setHour(int hour) {
        this.hour = hour;
    }
    public void setMinute(int minute) {
        this.minute = minute;
    }
    public void setSecond(int second) {
        this.second = second;
    }
    public TimeInterval()
    {
    }
    /**
     * Unlike the other entry types, this constructor also sets the entry id.
     */
    public TimeInterval(String entryid, int hour, int minute, int second)
    {
        setEntryId(entryid);
        this.hour=hour;
        this.minute=minute;
        this.second=second;
    }
    public void calcRunTime() throws ScheduledException
    {
        Calendar schedrun = Calendar.getInstance();
        schedrun.add(Calendar.SECOND,getSecond());
        schedrun.add(Calendar.MINUTE,getMinute());
        // Calendar.HOUR is the 12-hour field, but add on it shifts by whole hours just as
        // HOUR_OF_DAY does; for example, at 10:00:00 with 1 h 30 min 0 s the next run is 11:30:00.
        schedrun.add(Calendar.HOUR,getHour());
        String s=dtf.format(schedrun.getTime());
        System.out.println("下次运行时间："+s);
        setRuntime(schedrun.getTime().getTime());
    }
    public String runtimeDesc()
    {
        // Zero parts are left out of the text, so 0 h 5 min 0 s reads as every 5 minutes, and all
        // zeros leave only the prefix and suffix.
        String str="每隔"+(hour==0?"":hour+"小时")+(minute==0?"":minute+"分")+(second==0?"":second+"秒")+"运行一次";
        return str;
    }
}
