/*
 * Runs FlashChartDataColumnImpl on two department rows, each with a name and two numeric string
 * fields, and prints the returned string.
 */
package com.selnetor.chart.testcase;

import com.selnetor.chart.FlashChartDataColumnImpl;
import com.selnetor.chart.FlashChartDataInterface;
import com.selnetor.metadata.flash.Flashcfg;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashChartDataTestcase006 {

	public static void main(String[] args) throws Exception {
		FlashChartDataInterface i = new FlashChartDataColumnImpl();
		//定义Flash配置对象。
		Flashcfg flashcfg = new Flashcfg();
		flashcfg.setCode("abcd");
		flashcfg.setName("aaaa");
		flashcfg.setXmlgenclass("com.selnetor.chart.FlashChartDataColumnImpl");
		//读取测试模板
		URL url = FlashChartDataTestcase005.class.getResource("/com/selnetor/chart/testcase/FlashChartTestcase006.xml");
		InputStream is = url.openStream();
		int n = is.available();
		byte[] buf = new byte[n];
		is.read(buf);
		flashcfg.setXmltemplet(new String(buf,"GBK"));
		//定义字段
		List columns = new ArrayList();
		// deptname holds text and csh and cshbush hold numeric strings; the names must match the
		// row map keys.
		columns.add("deptname");
		columns.add("csh");
		columns.add("cshbush");
		//定义数据集
		List datas = new ArrayList();
		Map t200501 = new HashMap();
		t200501.put("deptname", "商务部");
		t200501.put("csh", "100");
		t200501.put("cshbush", "150");
		Map t200502 = new HashMap();
		t200502.put("deptname", "销售部");
		t200502.put("csh", "300");
		t200502.put("cshbush", "600");
		datas.add(t200501);
		datas.add(t200502);
		
		// The parameter map is empty.
		String xml = i.createXmlData(flashcfg,columns,datas,new HashMap());
		System.out.println(xml);
	}

}
