/*
 * Copies name/value pairs from the configuration onto JavaBean properties of an object through
 * Commons BeanUtils. For each property of the target, find collects every configured value with
 * that name. makeValue then sets the whole array, an int, or the first value unchanged.
 */
package com.selnetor.servicemgr.kernel.config;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utils implements Serializable
{
	static private Log log = LogFactory.getLog(Utils.class.getName());

	private static String[] find(Property[] properties, String propName)
	{
		List list = new ArrayList();
		// Values are returned in list order and duplicates of a name are all kept; a null array
		// gives an empty result.
		for (int i = 0; properties != null && i < properties.length; i++)
		{
			if (properties[i].getName().equals(propName))
				list.add(properties[i].getValue());
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static void makeValue(Property[] properties, Object obj)
	{
		try
		{
			PropertyDescriptor[] pds = PropertyUtils
					.getPropertyDescriptors(obj);
			for (int i = 0; i < pds.length; i++)
			{
				PropertyDescriptor pd = pds[i];
				String pname = pd.getName();
				Class c = pd.getPropertyType();
				String[] arr = find(properties, pname);
				// Properties with no configured value keep whatever the object already holds.
				if (arr.length > 0)
				{
					if (c.isArray())
					{
						PropertyUtils.setProperty(obj, pname, arr);
					} else if (c.equals(int.class))
					{
						// Only int is converted. For example, the value "30" becomes Integer 30,
						// while a non-numeric value throws and is caught below.
						PropertyUtils.setProperty(obj, pname, new Integer(
								arr[0]));
					} else
					{
						PropertyUtils.setProperty(obj, pname, arr[0]);
					}
				}
			}
		} catch (Exception ex)
		{
			// The exception is logged and swallowed, and because the try encloses the loop,
			// properties after the failing one stay unset.
			log.error(ex, ex);
		}
	}
}
