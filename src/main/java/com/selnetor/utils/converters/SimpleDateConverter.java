package com.selnetor.utils.converters;

import com.selnetor.utils.Const;

import java.util.Date;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 把字符串转换成日期格式
 *
 */
public class SimpleDateConverter implements Converter {

private static Log log=LogFactory.getLog(SimpleDateConverter.class.getName());   
    private Object defaultValue = null;
	private boolean useDefault = true;

	public SimpleDateConverter() {
		defaultValue = null;
		useDefault = false;
	}

	public SimpleDateConverter(Object defaultValue) {
		this.defaultValue = defaultValue;
		useDefault = true;
	}

	/**
	 * Convert the specified input object into an output object of the
	 * specified type.
	 *
	 * @param type Data type to which this value should be converted
	 * @param value The input value to be converted
	 *
	 * @exception ConversionException if conversion cannot be performed
	 *  successfully
	 */
	public Object convert(Class type, Object value) {
		if (value == null) {
			if (useDefault)
				return (defaultValue);
			else
				throw new ConversionException("No value specified");
		}

		if (value instanceof Date)
			return (value);

		try {
			Date d=null;
			if(value.toString().trim().length()<=10){
				d=Const.SIMPLE_DATE_FORMAT.parse(value.toString());
			}else{
				d=Const.SIMPLE_TIME_FORMAT.parse(value.toString());
			}
			return (d);
		} catch (Exception e) {
			if (useDefault)
				return (defaultValue);
			else
				throw new ConversionException(e);
		}

	}
}
