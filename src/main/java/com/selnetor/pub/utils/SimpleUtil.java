/*
 * Helpers tied to one SessionContext. They give the current time as text from two shared
 * formatters, build and evaluate CalcValue classes by name, and read the session's account and
 * person fields, returning null when the session or the record is absent.
 */
package com.selnetor.pub.utils;

import com.selnetor.ba.SessionContext;
import com.selnetor.dao.sys.Account;
import com.selnetor.dao.sys.Person;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleUtil {
	private static Log log = LogFactory.getLog(SimpleUtil.class.getName());
	/**
	 * SimpleDateFormat is not thread-safe, so every use of these shared public formatters must
	 * lock on the formatter itself, as the two getters below do.
	 */
	public static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat SIMPLE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private SessionContext sc = null;
	public SimpleUtil(SessionContext sc)
	{
		this.sc = sc;
	}
	
	public String getDateStr() 
	{
		synchronized (SIMPLE_TIME_FORMAT) {
			return SIMPLE_TIME_FORMAT.format(new Date());
		}
	}
	
	public String getDateWithoutTimeStr() 
	{
		synchronized (SIMPLE_DATE_FORMAT) {
			return SIMPLE_DATE_FORMAT.format(new Date());
		}
	}
	
	public Object getCalcValue(String className,Object param)
	{
		CalcValue o = null;
		try
		{
			// The named class is loaded through the thread's context class loader and must have a
			// public no-arg constructor and implement CalcValue. If any step fails, the exception
			// is only logged and o stays null.
			o = (CalcValue)Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(),ex);
		}
		return o.getValue(sc, param);
	}
	
	public String getAccountId()
	{
		String r = null;
		if(sc!=null)
		{
			Account account = sc.getAccount();
			if(account!=null){
				r = account.getAccountId();
			}
		}		
		return r;
	}
	
	/**
	 * Returns the person's numeric id as text, so 42L becomes "42". Returns null when the session,
	 * the person or the id is absent.
	 */
	public String getPersonId()
	{
		Long r = null;
		if(sc!=null)
		{
			Person person = sc.getPerson();
			if(person!=null){
				r = person.getPersonId();
			}
		}
		return r == null ? null : r.toString();
	}
	
	public String getPersonName()
	{
		String r = null;
		if(sc!=null)
		{
			Person person = sc.getPerson();
			if(person!=null){
				r = person.getPersonName();
			}
		}
		return r;
	}
}
