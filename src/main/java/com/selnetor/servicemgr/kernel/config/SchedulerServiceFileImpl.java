/*
 * Supplies the scheduler with entries read from one XML file and writes them back. loadJobs parses
 * the file into a ServiceConfig, keeps it in the config field and converts each EntryConfig into a
 * JobBaseEntry. save writes whatever config is held, so loadJobs or setServiceConfig must have run
 * first.
 */
package com.selnetor.servicemgr.kernel.config;

import com.selnetor.servicemgr.kernel.SchedulerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class SchedulerServiceFileImpl extends SchedulerService
{
	private String filename = null;

	private ServiceConfig config = null;

	public SchedulerServiceFileImpl(String filename)
	{
		this.filename = filename;
	}

	/**
	 * Any failure while reading the file or building entries is logged and becomes a null return
	 * instead of an exception.
	 */
	public List loadJobs()
	{
		try
		{
			List result = loadJobFromConfigFile();
			return result;
		} catch (Exception ex)
		{
			log.error(ex, ex);
			return null;
		}
	}

	private List loadJobFromConfigFile() throws MappingException, IOException,
			ValidationException, MarshalException, InstantiationException,
			IllegalAccessException, ClassNotFoundException
	{
		List result = new ArrayList();
		this.config = ServiceConfig.load(this.filename);
		List entryList = this.config.getEntryList();
		// A file that yields no entry list gives null here rather than an empty list.
		if (entryList == null)
			return null;
		for (int i = 0; i < entryList.size(); i++)
		{
			EntryConfig entryConfig = (EntryConfig) entryList.get(i);
			// Entries keep the order they have in the file.
			result.add(entryConfig.retEntry());
		}
		return result;

	}

	public void save() throws MappingException, ValidationException,
			MarshalException, IOException
	{
		this.config.save(this.filename);
	}

	public ServiceConfig getConfig()
	{
		return config;
	}

	public String getFileName()
	{
		return filename;
	}

	public void setServiceConfig(ServiceConfig config)
	{
		this.config = config;
	}
}
