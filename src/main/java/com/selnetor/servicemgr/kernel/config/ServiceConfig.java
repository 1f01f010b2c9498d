/*
 * Root object of the XML configuration, holding the list of EntryConfig objects, plus the code
 * that moves it to and from disk with Castor. Loading and saving both build a Mapping from the
 * classpath resource named by MAPPING, so that resource must be present beside the classes.
 * Lookups by entry id scan the list in order.
 */
package com.selnetor.servicemgr.kernel.config;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * <p>
 * Description: 读进serviceImpl类
 * </p>
 */
public class ServiceConfig implements Serializable
{
	/**
	 * Resolved through Class.getResource, so the leading slash makes it an absolute classpath
	 * path.
	 */
	private static final String MAPPING = "/com/selnetor/servicemgr/kernel/config/service-config-mapping.xml";

	private ArrayList entryList; // ArrayList of EntryConfig

	public ArrayList getEntryList()
	{
		return entryList;
	}

	public void setEntryList(ArrayList entryList)
	{
		this.entryList = entryList;
	}

	static ServiceConfig load(Reader reader) throws MappingException,
			IOException, ValidationException, MarshalException
	{
		Mapping map = new Mapping();

		map.loadMapping(ServiceConfig.class.getResource(MAPPING));

		Unmarshaller unmarshaller = new Unmarshaller(map);
		ServiceConfig config = (ServiceConfig) unmarshaller.unmarshal(reader);
		return config;
	}

	static ServiceConfig load(String filename) throws MarshalException,
			ValidationException, IOException, MappingException
	{
		// FileReader decodes the file with the platform default charset.
		Reader reader = new FileReader(filename);
		ServiceConfig r = load(reader);
		reader.close();
		return r;

	}

	public EntryConfig findEntryByEntryid(String entryid)
	{
		for (int i = 0; this.entryList != null && i < this.entryList.size(); i++)
		{
			EntryConfig r = (EntryConfig) this.entryList.get(i);
			// Returns the first entry with an equal id; an entry whose own id is null throws
			// NullPointerException at this comparison.
			if (r.getEntryid().equals(entryid))
				return r;
		}
		return null;
	}

	public void save(Writer writer) throws MappingException, IOException,
			ValidationException, MarshalException
	{
		Mapping mapping = new Mapping();
		mapping.loadMapping(ServiceConfig.class.getResource(MAPPING));
		Marshaller m = new Marshaller(writer);
		// GBK is the encoding named in the output, but the bytes themselves come from the writer
		// passed in; for save(String) that writer is a FileWriter using the platform default
		// charset.
		m.setEncoding("GBK");
		m.setMapping(mapping);

		m.marshal(this);

	}

	public void save(String filename) throws IOException, MarshalException,
			ValidationException, IOException, MappingException
	{
		Writer w = new FileWriter(filename);
		save(w);
		w.flush();
		w.close();
	}

	public static void main(String[] args) throws Exception
	{
		// Reads a file from the working directory, prints every property of the entry with id
		// entry-1, and writes the same file back in place.
		ServiceConfig config = ServiceConfig.load("service-config.xml");
		EntryConfig entryConfig = config.findEntryByEntryid("entry-1");
		for (int i = 0; i < entryConfig.getProperties().size(); i++)
		{
			System.out.println(entryConfig.getProperties().get(i).toString());
		}
		config.save("service-config.xml");

	}
}
