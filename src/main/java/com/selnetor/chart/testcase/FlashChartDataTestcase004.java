/*
 * Runs FlashChartDataSingleImpl over the same twelve monthly rows used by the first case. It reads
 * its own GBK template from the classpath, passes no parameters and prints the returned string.
 * The Flashcfg generator class name is set to the same implementation that is instantiated.
 */
package com.selnetor.chart.testcase;

import com.selnetor.chart.FlashChartDataInterface;
import com.selnetor.chart.FlashChartDataSingleImpl;
import com.selnetor.metadata.flash.Flashcfg;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashChartDataTestcase004 {

	public static void main(String[] args) throws Exception {
		// Declared as the interface, so the implementation class and the template path are the
		// only differences from the first case.
		FlashChartDataInterface i = new FlashChartDataSingleImpl();
		//定义Flash配置对象。
		Flashcfg flashcfg = new Flashcfg();
		flashcfg.setCode("abcd");
		flashcfg.setName("aaaa");
		flashcfg.setXmlgenclass("com.selnetor.chart.FlashChartDataSingleImpl");
		//读取测试模板
		URL url = FlashChartDataTestcase004.class.getResource("/com/selnetor/chart/testcase/FlashChartTestcase004.xml");
		InputStream is = url.openStream();
		int n = is.available();
		byte[] buf = new byte[n];
		is.read(buf);
		// The template bytes come from a single read sized by available() and are decoded as GBK.
		flashcfg.setXmltemplet(new String(buf,"GBK"));
		//定义字段
		List columns = new ArrayList();
		// These column names must match the keys of every row map below.
		columns.add("year");
		columns.add("month");
		columns.add("money");
		//定义数据集
		List datas = new ArrayList();
		// Each row maps a column name to a string, and money is a string too, for example "100".
		Map t200501 = new HashMap();
		t200501.put("year", "2005");
		t200501.put("month", "01");
		t200501.put("money", "100");
		Map t200502 = new HashMap();
		t200502.put("year", "2005");
		t200502.put("month", "02");
		t200502.put("money", "200");
		Map t200503 = new HashMap();
		t200503.put("year", "2005");
		t200503.put("month", "03");
		t200503.put("money", "300");
		Map t200504 = new HashMap();
		t200504.put("year", "2005");
		t200504.put("month", "04");
		t200504.put("money", "400");
		Map t200505 = new HashMap();
		t200505.put("year", "2005");
		t200505.put("month", "05");
		t200505.put("money", "500");
		Map t200506 = new HashMap();
		t200506.put("year", "2005");
		t200506.put("month", "06");
		t200506.put("money", "600");
		datas.add(t200501);
		datas.add(t200502);
		datas.add(t200503);
		datas.add(t200504);
		datas.add(t200505);
		datas.add(t200506);
		
		// The second year's money falls from 600 to 100, while the first year's rises from 100 to
		// 600.
		Map t200601 = new HashMap();
		t200601.put("year", "2006");
		t200601.put("month", "01");
		t200601.put("money", "600");
		Map t200602 = new HashMap();
		t200602.put("year", "2006");
		t200602.put("month", "02");
		t200602.put("money", "500");
		Map t200603 = new HashMap();
		t200603.put("year", "2006");
		t200603.put("month", "03");
		t200603.put("money", "400");
		Map t200604 = new HashMap();
		t200604.put("year", "2006");
		t200604.put("month", "04");
		t200604.put("money", "300");
		Map t200605 = new HashMap();
		t200605.put("year", "2006");
		t200605.put("month", "05");
		t200605.put("money", "200");
		Map t200606 = new HashMap();
		t200606.put("year", "2006");
		t200606.put("month", "06");
		t200606.put("money", "100");
		datas.add(t200601);
		datas.add(t200602);
		datas.add(t200603);
		datas.add(t200604);
		datas.add(t200605);
		datas.add(t200606);
		
		// Parameters are an empty map, and the returned string is printed to standard output.
		String xml = i.createXmlData(flashcfg,columns,datas,new HashMap());
		System.out.println(xml);
	}

}
