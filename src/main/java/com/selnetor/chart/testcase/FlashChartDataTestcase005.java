/*
 * Exercises FlashChartDataInstrumentImpl by passing null for the column list and two rows keyed id
 * and value, then prints the returned string.
 */
package com.selnetor.chart.testcase;

import com.selnetor.chart.FlashChartDataInstrumentImpl;
import com.selnetor.chart.FlashChartDataInterface;
import com.selnetor.metadata.flash.Flashcfg;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仪表盘测试。
 * 
 */
public class FlashChartDataTestcase005 {

	/**
	 * Unlike the other cases, no column names are declared; each row carries only an id and a
	 * value.
	 */
	public static void main(String[] args) throws Exception {
		FlashChartDataInterface i = new FlashChartDataInstrumentImpl();
		//定义Flash配置对象。
		Flashcfg flashcfg = new Flashcfg();
		flashcfg.setCode("abcd");
		flashcfg.setName("aaaa");
		flashcfg.setXmlgenclass("com.selnetor.chart.FlashChartDataInstrumentImpl");
		//读取测试模板
		URL url = FlashChartDataTestcase005.class.getResource("/com/selnetor/chart/testcase/FlashChartTestcase005.xml");
		// Reads the template in one read sized by available() and decodes it as GBK.
		InputStream is = url.openStream();
		int n = is.available();
		byte[] buf = new byte[n];
		is.read(buf);
		flashcfg.setXmltemplet(new String(buf,"GBK"));
		//定义数据集
		List datas = new ArrayList();
		Map t200501 = new HashMap();
		t200501.put("id", "2005");
		t200501.put("value", "01");
		Map t200503 = new HashMap();
		t200503.put("id", "2006");
		t200503.put("value", "02");
		datas.add(t200501);
		datas.add(t200503);
		
		// Null goes in the column-list position, with an empty parameter map.
		String xml = i.createXmlData(flashcfg,null,datas,new HashMap());
		System.out.println(xml);
	}

}
