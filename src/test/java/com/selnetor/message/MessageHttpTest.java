/*
 * Calls the message BA classes through BACreatorServlet; call builds the form from the class and
 * method names plus the parameters. Before each test, sampleMessages resets messages 1–5 and
 * removes the children of message 4, so both tests start from the same states. inbox covers the
 * grid title, rows, the new-message flag and deletion. sendBroadcastAndVoid covers a single send,
 * a broadcast, genMessage on an uncommitted connection, and voiding a draft.
 */
package com.selnetor.message;

import static org.junit.Assert.assertEquals;

import com.selnetor.WebTestSupport;
import com.selnetor.ba.AccountLoginBA;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.ResultSet;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;

/**
 * 内部消息：收件箱（标题、记录并置已读、新消息、删除），发送（单发、群发）与作废草稿，经 BACreatorServlet
 */
public class MessageHttpTest extends WebTestSupport {

	/**
	 * Declares one parameter, passed as a null Object.
	 */
	private static final String REQUEST = "&paramsLength=1&ajaxParams_0=Object:null";

	private static String call(String cookie, String cls, String method, String params) throws Exception {
		return http("/servlet/BACreatorServlet", cookie, "moduleid=all&className=com.selnetor.message." + cls
				+ "&methodName=" + method + params);
	}

	/** 示例消息恢复原状：1、4、5 草稿，2 未读，3 已读 */
	@Before
	public void sampleMessages() throws Exception {
		queryOne("delete from sys_msg where pmsgid = 4");
		// Messages 2 and 3 get msgstatus 2 and the rest get 1. readflag is 1 only for message 3,
		// so message 2 is the one unread message.
		queryOne("update sys_msg set msgstatus = if(msgid in (2, 3), 2, 1), readflag = if(msgid = 3, 1, 0) where msgid <= 5");
	}

	@Test
	public void inbox() throws Exception {
		String sv = login("supervisor", "supervisor");
		JSONObject title = JSONObject.fromObject(call(sv, "MessageGridBAInterface", "getTitle", REQUEST)).getJSONObject("data");
		assertEquals("[\"msgid\",\"message\",\"msgmemo\"]", title.getString("colField"));
		assertEquals("[\"消息ID\",\"消息内容\",\"消息备注\"]", title.getString("colName"));
		// Message 2 is still unread here. After getQueryMsgData lists the inbox, the flag reads
		// false.
		assertEquals("{\"data\":true}", call(sv, "MessageGridBAInterface", "isNewMessage", REQUEST));
		// The string array is given through fields f0,f1. Those fields point on to fields a and b,
		// which hold the column names msgid and message.
		String rows = "&paramsLength=2&ajaxParams_0=Object:null&ajaxParams_1=StringArray:f0,f1&f0=a&a=msgid&f1=b&b=message";
		assertEquals("{\"data\":[{\"rownum_\":0,\"msgid\":\"3\",\"message\":\"客户1 的合同已回传\"},"
				+ "{\"rownum_\":1,\"msgid\":\"2\",\"message\":\"订单 DD20260003 已发货\"}]}",
				call(sv, "MessageGridBAInterface", "getQueryMsgData", rows));
		assertEquals("{\"data\":false}", call(sv, "MessageGridBAInterface", "isNewMessage", REQUEST));
		// 删除只改本人的消息：1 是张三的
		call(sv, "MessageGridBAInterface", "updateMsgStatus", "&paramsLength=2&ajaxParams_0=Object:null"
				+ "&ajaxParams_1=StringArray:i0,i1&i0=a&a=2&i1=b&b=1");
		assertEquals("3", queryOne("select msgstatus from sys_msg where msgid = 2"));
		assertEquals("1", queryOne("select msgstatus from sys_msg where msgid = 1"));
	}

	@Test
	public void sendBroadcastAndVoid() throws Exception {
		String sv = login("supervisor", "supervisor");
		// The Object parameter maps msgid to field a (1) and broadcastflag to field b (0), so
		// message 1 is sent to one person.
		call(sv, "MessageMgrBA", "doSaveMessage", "&paramsLength=1&ajaxParams_0=Object:msgid,a;broadcastflag,b&a=1&b=0");
		assertEquals("2", queryOne("select msgstatus from sys_msg where msgid = 1"));
		// zhangsan now has a new message, as seen from his own login.
		assertEquals("{\"data\":true}", call(login("zhangsan", "zs123"), "MessageGridBAInterface", "isNewMessage", REQUEST));
		call(sv, "MessageMgrBA", "doSaveMessage", "&paramsLength=1&ajaxParams_0=Object:msgid,a;broadcastflag,b;entryid,e;"
				+ "message,m;readflag,r;inputmanid,i;inputmanname,n&a=4&b=1&e=1&m=周五下午系统维护&r=0&i=1&n=系统管理员");
		// Broadcasting draft 4 sets it to status 3 and adds one unread child with status 2 for
		// each active person.
		assertEquals("3", queryOne("select msgstatus from sys_msg where msgid = 4"));
		// Compares ordered id lists, so missing or extra recipients both fail the assertion.
		assertEquals(queryOne("select group_concat(personid order by personid) from sys_person where personstatus = 1"),
				queryOne("select group_concat(personid order by personid) from sys_msg"
						+ " where pmsgid = 4 and msgstatus = 2 and readflag = 0 and message = '周五下午系统维护'"));
		// genMessage 群发（调用方的连接，不提交）：新的父消息先写入
		Thread.currentThread().setContextClassLoader(webapp.getClassLoader()); // 数据源在 web 应用的 JNDI 里
		Connection con = QuerySupport.retConnection();
		try {
			// Autocommit is off and the finally block rolls back, so the broadcast leaves no rows
			// behind.
			con.setAutoCommit(false);
			MessageMgrBA.genMessage(AccountLoginBA.login("supervisor", "supervisor", "zh_CN", "127.0.0.1"), con, "1", null, null, "群发");
			// Joins each child to its parent. A single group is expected, parent status 3, with
			// one child per active person.
			ResultSet rs = con.createStatement().executeQuery("select concat(p.msgstatus, ' ', count(*)) from sys_msg c"
					+ " join sys_msg p on p.msgid = c.pmsgid where c.message = '群发' group by p.msgstatus");
			assertEquals("3 " + queryOne("select count(*) from sys_person where personstatus = 1"), rs.next() ? rs.getString(1) : null);
		} finally {
			con.rollback();
			con.close();
		}
		// Voiding draft 5 sets its status to 0.
		call(sv, "MessageMgrBA", "cancel", "&paramsLength=1&ajaxParams_0=Object:msgid,a&a=5");
		assertEquals("0", queryOne("select msgstatus from sys_msg where msgid = 5"));
		// Message 3 has status 2, not the initial status, so voiding it returns an error in the
		// JSON "error" field and leaves it unchanged.
		String r = call(sv, "MessageMgrBA", "cancel", "&paramsLength=1&ajaxParams_0=Object:msgid,a&a=3");
		assertEquals("java.lang.RuntimeException: 不是初始状态的消息，不能进行作废操作。", JSONObject.fromObject(r).getString("error"));
		assertEquals("2", queryOne("select msgstatus from sys_msg where msgid = 3"));
	}
}
