/*
 * Feeds FlashChartDataCompImpl two rows, one per period label, each with three numeric string
 * fields. It uses its own template and prints the returned string.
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

public class FlashChartDataTestcase003 {

	public static void main(String[] args) throws Exception {
		FlashChartDataInterface i = new FlashChartDataCompImpl();
		//定义Flash配置对象。
		Flashcfg flashcfg = new Flashcfg();
		flashcfg.setCode("abcd");
		flashcfg.setName("aaaa");
		flashcfg.setXmlgenclass("com.selnetor.chart.FlashChartDataCompImpl");
		//读取测试模板
		URL url = FlashChartDataTestcase003.class.getResource("/com/selnetor/chart/testcase/FlashChartTestcase003.xml");
		InputStream is = url.openStream();
		int n = is.available();
		byte[] buf = new byte[n];
		is.read(buf);
		flashcfg.setXmltemplet(new String(buf,"GBK"));
		//定义字段
		List columns = new ArrayList();
		// time holds a text label while the other three columns hold numeric strings; the names
		// must match the row map keys.
		columns.add("time");
		columns.add("money");
		columns.add("profit");
		columns.add("cost");
		//定义数据集
		List datas = new ArrayList();
		// In both rows money equals profit plus cost: 200 + 800 = 1000 and 300 + 900 = 1200.
		Map t200501 = new HashMap();
		t200501.put("time", "同期");
		t200501.put("money", "1000");
		t200501.put("profit", "200");
		t200501.put("cost", "800");
		Map t200502 = new HashMap();
		t200502.put("time", "本期");
		t200502.put("money", "1200");
		t200502.put("profit", "300");
		t200502.put("cost", "900");
		
		datas.add(t200501);
		datas.add(t200502);
		
		// The parameter map is empty.
		String xml = i.createXmlData(flashcfg,columns,datas,new HashMap());
		System.out.println(xml);
	}

}
