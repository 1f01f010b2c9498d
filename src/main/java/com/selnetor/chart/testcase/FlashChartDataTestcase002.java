/*
 * Runs FlashChartDataCompImpl on the same monthly layout as the first case, but with gaps. The
 * first year has no month 02 and the second year has no month 06, so each series has five rows
 * covering different months. No parameters are passed, and the returned string is printed to
 * standard output.
 */
package com.selnetor.chart.testcase;

import com.selnetor.chart.FlashChartDataCompImpl;
import com.selnetor.chart.FlashChartDataInterface;
import com.selnetor.metadata.flash.Flashcfg;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashChartDataTestcase002 {

	public static void main(String[] args) throws Exception {
		FlashChartDataInterface i = new FlashChartDataCompImpl();
		//定义Flash配置对象。
		Flashcfg flashcfg = new Flashcfg();
		flashcfg.setCode("abcd");
		flashcfg.setName("aaaa");
		// Names the same class that is instantiated at the top of main.
		flashcfg.setXmlgenclass("com.selnetor.chart.FlashChartDataCompImpl");
		//读取测试模板
		URL url = FlashChartDataTestcase002.class.getResource("/com/selnetor/chart/testcase/FlashChartTestcase002.xml");
		InputStream is = url.openStream();
		int n = is.available();
		byte[] buf = new byte[n];
		is.read(buf);
		// The template is decoded as GBK after one read sized by available(), so it must be stored
		// in that encoding.
		flashcfg.setXmltemplet(new String(buf,"GBK"));
		//定义字段
		List columns = new ArrayList();
		columns.add("year");
		columns.add("month");
		columns.add("money");
		//定义数据集
		List datas = new ArrayList();
		// This year skips month 02, so month 01 is followed directly by 03.
		Map t200501 = new HashMap();
		t200501.put("year", "2005");
		t200501.put("month", "01");
		t200501.put("money", "100");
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
		datas.add(t200503);
		datas.add(t200504);
		datas.add(t200505);
		datas.add(t200506);
		
		// This year stops at month 05, so the first year's month 06 has no counterpart here.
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
		datas.add(t200601);
		datas.add(t200602);
		datas.add(t200603);
		datas.add(t200604);
		datas.add(t200605);
		
		// An empty map is passed for parameters rather than null.
		String xml = i.createXmlData(flashcfg,columns,datas,new HashMap());
		System.out.println(xml);
	}

}
