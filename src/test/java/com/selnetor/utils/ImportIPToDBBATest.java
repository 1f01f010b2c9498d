/*
 * Writes address-range files in GBK under target and imports them with ImportIPToDBBA, then checks
 * the row count and a stored row. A second file that fails must leave the table exactly as the
 * first import left it.
 */
package com.selnetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selnetor.DbTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * IP 地址段导入：格式化为三位一段，没有 IP 的行跳过，只有一个 IP 的行使导入整体回滚
 */
public class ImportIPToDBBATest extends DbTestSupport {

	@Test
	public void importReplacesTheTable() throws Exception {
		String good = "0.0.0.0 126.255.255.255 外部网络\n说明行\n127.0.0.0   127.255.255.255  本机\n"
				+ "128.0.0.0 255.255.255.255 外部网络\n";
		new ImportIPToDBBA().genImport(write("ip.txt", good));
		assertEquals("3", queryOne("select count(*) from sys_addressip", null));
		assertEquals("本机", queryOne("select iparea from sys_addressip where ipstart = '127.000.000.000'"
				+ " and ipend = '127.255.255.255'", null));
		try {
			// The second line holds one address, so the import throws; the count staying at 3
			// shows the row for the valid first line was rolled back too.
			new ImportIPToDBBA().genImport(write("bad.txt", "1.0.0.0 1.0.0.255 甲\n2.0.0.0 乙\n"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("3", queryOne("select count(*) from sys_addressip", null));
		}
	}

	private String write(String name, String text) throws Exception {
		File f = new File("target", name);
		FileOutputStream out = new FileOutputStream(f);
		// Encoded as GBK so the Chinese area names read back match the expected strings.
		out.write(text.getBytes("GBK"));
		out.close();
		return f.getPath();
	}
}
