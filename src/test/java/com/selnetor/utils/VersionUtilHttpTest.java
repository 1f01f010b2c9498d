/*
 * Calls VersionUtil through BACreatorServlet as wangwu. isUpdateVersion answers the newest version
 * and its text while unread, sureRead records the reading, and a second isUpdateVersion then
 * answers an empty data object.
 */
package com.selnetor.utils;

import static org.junit.Assert.assertEquals;

import com.selnetor.WebTestSupport;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * 版本说明：启动时导入的最新版本未读时提示，确认已读后不再提示，页面经 BACreatorServlet 调用
 */
public class VersionUtilHttpTest extends WebTestSupport {

	@Test
	public void newestVersionIsShownUntilRead() throws Exception {
		// Clears wangwu's read marks so the newest version counts as unread on every run.
		queryOne("delete from sys_versionreader where account_id = 'wangwu'");
		String wangwu = login("wangwu", "ww123");
		// One String parameter whose value comes from the field account; the method name is
		// appended per call.
		String call = "moduleid=all&className=com.selnetor.utils.VersionUtil&paramsLength=1"
				+ "&ajaxParams_0=String:account&account=wangwu&methodName=";
		JSONArray info = JSONObject.fromObject(http("/servlet/BACreatorServlet", wangwu, call + "isUpdateVersion"))
				.getJSONArray("data");
		assertEquals("1.0", info.getString(0));
		assertEquals("第一版：登录、菜单、表格、表单、报表、消息。\n</br>", info.getString(1));
		// sureRead returns nothing, and afterwards isUpdateVersion also returns an empty result.
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", wangwu, call + "sureRead"));
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", wangwu, call + "isUpdateVersion"));
	}
}
