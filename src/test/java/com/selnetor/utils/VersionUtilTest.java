/*
 * Writes a version note file named after its version, imports the folder, and reads the note back
 * as unread for zhangsan.
 */
package com.selnetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selnetor.DbTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * 版本说明：导入 /versioninfo/*.txt，未读提示（确认已读见 VersionUtilHttpTest）
 */
public class VersionUtilTest extends DbTestSupport {

	@Test
	public void importedVersionIsShown() throws Exception {
		File dir = new File("target/versioninfo");
		dir.mkdirs();
		File f = new File(dir, "9.1.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("新增 报表打印\n修正登录".getBytes("GBK"));
		out.close();
		// Removes read marks for 9.1 so that zhangsan has not read it.
		update("delete from sys_versionreader where versionnumber = '9.1'", null);
		VersionUtil.readFile(dir.getPath());
		// readFile deletes each file it imports.
		assertFalse(f.exists());
		String[] info = VersionUtil.isUpdateVersion("zhangsan");
		assertEquals("9.1", info[0]);
		// The single space became two &nbsp; and each line ends with a newline and </br>.
		assertEquals("新增&nbsp;&nbsp;报表打印\n</br>修正登录\n</br>", info[1]);
	}
}
