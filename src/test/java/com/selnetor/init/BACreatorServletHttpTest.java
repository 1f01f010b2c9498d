/*
 * Calls BAs by class and method name through BACreatorServlet and checks the JSON replies. An
 * anonymous call is refused. A password change succeeds and is later reverted, and a mismatch
 * reports both error and errorInfo. Unknown or unsuitable classes report the class name. A
 * metadata reload under DevMgr is refused to zhangsan but allowed to supervisor, and the allowed
 * reload is logged.
 */
package com.selnetor.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * 通用 BA 调用：参数解码、模块权限、错误转换
 */
public class BACreatorServletHttpTest extends WebTestSupport {

	private static final String CHANGE_PSW = "className=com.selnetor.ba.ChangePasswordInterface&methodName=changePsw"
			+ "&paramsLength=3&ajaxParams_0=Object:null&ajaxParams_1=String:oldp&ajaxParams_2=String:newp";

	@Test
	public void callsWithPermissionAndErrors() throws Exception {
		assertEquals("{\"error\":\"您还没有登陆，请重新登陆\"}", http("/servlet/BACreatorServlet", null, CHANGE_PSW));
		// Resets zhangsan's password first, so a failed run that changed it cannot break the
		// login.
		queryOne("update sys_account set password = 'zs123' where account_id = 'zhangsan'");
		String zhangsan = login("zhangsan", "zs123");
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", zhangsan,
				CHANGE_PSW + "&moduleid=all&oldp=zs123&newp=zs456"));
		assertEquals("zs456", queryOne("select password from sys_account where account_id = 'zhangsan'"));
		// zs123 no longer matches after the change. errorInfo starts with the message, a newline
		// and the class where it was raised.
		String r = http("/servlet/BACreatorServlet", zhangsan, CHANGE_PSW + "&moduleid=all&oldp=zs123&newp=x");
		assertEquals("密码不匹配", JSONObject.fromObject(r).getString("error"));
		assertTrue(r, JSONObject.fromObject(r).getString("errorInfo").startsWith("密码不匹配\ncom.selnetor.ba.AccountBA"));
		// Restores zs123 so other tests can still log in as zhangsan.
		http("/servlet/BACreatorServlet", zhangsan, CHANGE_PSW + "&moduleid=all&oldp=zs456&newp=zs123");
		assertEquals("{\"error\":\"com.selnetor.ba.NoSuchBA\"}", http("/servlet/BACreatorServlet", zhangsan,
				"moduleid=all&className=com.selnetor.ba.NoSuchBA&methodName=x&paramsLength=0"));
		// java.lang.String exists but is still refused, with its name as the error, the same shape
		// as an unknown class.
		assertEquals("{\"error\":\"java.lang.String\"}", http("/servlet/BACreatorServlet", zhangsan,
				"moduleid=all&className=java.lang.String&methodName=length&paramsLength=0"));
		String reload = "className=com.selnetor.metadata.MetaDataHandler&methodName=retLoad&paramsLength=0";
		assertEquals("{\"error\":\"对不起，您没有权限进行此操作，请联系系统管理员！！！\"}",
				http("/servlet/BACreatorServlet", zhangsan, reload + "&moduleid=DevMgr"));
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", login("supervisor", "supervisor"),
				reload + "&moduleid=DevMgr"));
		// Polls up to about five seconds, because the log row for the reload may be written after
		// the reply.
		for (int i = 0; i < 50 && queryOne("select count(*) from sys_logger where funcname = '开发工具'").equals("0"); i++)
			Thread.sleep(100);
		assertEquals("开发工具", queryOne("select operatype from sys_logger where funcname = '开发工具'"));
	}
}
