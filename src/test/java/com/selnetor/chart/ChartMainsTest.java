/*
 * Runs the chart command-line main methods in-process. The three image programs must leave a.jpg,
 * b.jpg and c.jpg in the working directory, 700, 540 and 600 pixels wide. The seven flash test
 * cases must print XML that contains the expected fragments. Standard output is captured and
 * decoded as GBK on both sides, so the Chinese series names compare correctly.
 */
package com.selnetor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.chart.testcase.FlashChartDataTestcase001;
import com.selnetor.chart.testcase.FlashChartDataTestcase002;
import com.selnetor.chart.testcase.FlashChartDataTestcase003;
import com.selnetor.chart.testcase.FlashChartDataTestcase004;
import com.selnetor.chart.testcase.FlashChartDataTestcase005;
import com.selnetor.chart.testcase.FlashChartDataTestcase006;
import com.selnetor.chart.testcase.FlashChartDataTestcase007;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * 图表与 flash 测试例的命令行程序
 */
public class ChartMainsTest {

	@Test
	public void chartMainsWriteImages() throws Exception {
		PieChartImpl.main(null);
		BarChartImpl.main(null);
		LineChartImpl.main(null);
		String[] files = { "a.jpg", "b.jpg", "c.jpg" };
		int[] widths = { 700, 540, 600 };
		for (int i = 0; i < files.length; i++) {
			// The image is decoded before its file is deleted, and widths[i] belongs to files[i].
			BufferedImage image = ImageIO.read(new File(files[i]));
			new File(files[i]).delete();
			assertEquals(widths[i], image.getWidth());
		}
	}

	@Test
	public void testcaseMainsPrintXml() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed reaches buf before it is decoded.
		System.setOut(new PrintStream(buf, true, "GBK"));
		try {
			FlashChartDataTestcase001.main(null);
			FlashChartDataTestcase002.main(null);
			FlashChartDataTestcase003.main(null);
			FlashChartDataTestcase004.main(null);
			FlashChartDataTestcase005.main(null);
			FlashChartDataTestcase006.main(null);
			FlashChartDataTestcase007.main(null);
		} finally {
			// System.out is restored in finally even when a main throws, so later tests print
			// normally.
			System.setOut(out);
		}
		// Carriage returns are stripped so that fragments written with \n match whatever line
		// separator was printed.
		String xml = new String(buf.toByteArray(), "GBK").replace("\r", "");
		String[] expected = { "<chart caption='111111' ", "<category label='06' />\n  </categories>\n  <dataset type='group' seriesName='2005'>",
				"<set value='600' />\n    <set value='0' />\n  </dataset>",
				"seriesName='profit'>\n    <set value='200' />\n    <set value='300' />",
				"<set type='row' name='2006-06' value='100' />", "<dial id='2006' value='02' />",
				"<dataset type='column' seriesName='补收款'>\n    <set value='150' />\n    <set value='600' />",
				"<dataset seriesName='补收款'>\n    <set value='150' />\n    <set value='600' />" };
		for (int i = 0; i < expected.length; i++)
			assertTrue(expected[i], xml.contains(expected[i]));
	}
}
