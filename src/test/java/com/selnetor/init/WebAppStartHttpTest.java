/*
 * Checks the state left by web app startup: the generated Struts and Tiles configs, system
 * properties, the grid query factory, the tray icon tooltip and the 1.0 version row. It then
 * checks that login tests the verify code before the licence, and that the licence refuses the
 * login. Registration and tryout are refused over HTTP, and the three licence mains print only
 * refusals.
 */
package com.selnetor.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;
import com.selnetor.grid.servlet.ExtJsgridQueryServlet;
import com.selnetor.license.LicenseProxy;
import com.selnetor.license.RegisterAction;
import com.selnetor.license.TryoutAction;
import com.selnetor.trayicon.BaseTrayIcon;
import com.selnetor.utils.SysPropertyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * web 应用启动；登录（校验码、许可检查拒绝）；注册与试用（拒绝）
 */
public class WebAppStartHttpTest extends WebTestSupport {

	@Test
	public void startLoadsEverything() throws Exception {
		assertTrue(new File("target/test-webapp/WEB-INF/_struts-config.xml").length() > 0);
		assertTrue(new File("target/test-webapp/WEB-INF/_tiles-defs.xml").length() > 0);
		assertEquals("基础系统", SysPropertyUtils.getProperty("logoInfo"));
		assertEquals("false", SysPropertyUtils.getProperty("jsLogger"));
		assertNotNull(ExtJsgridQueryServlet.getFactory("table"));
		assertEquals("基础系统", BaseTrayIcon.trayicon.getToolTipText());
		// The 1.0 version file must be absent, yet its number must already be recorded in
		// sys_versioninfo.
		assertTrue(!new File("target/test-webapp/versioninfo/1.0.txt").exists());
		assertEquals("1.0", queryOne("select versionnumber from sys_versioninfo where versionnumber = '1.0'"));
	}

	@Test
	public void loginIsRefusedByTheLicence() throws Exception {
		// Fetching the verify-code page creates the session and stores the code in it. lastCookie
		// then holds the JSESSIONID cookie, which the later requests reuse.
		bytes("/verifycode.jsp", null, null);
		String cookie = lastCookie;
		// The cookie value is mapped to the session id that the handler looks up. This lets the
		// test read the expected code straight from the server-side session.
		String id = webapp.getSessionHandler().getSessionIdManager().getId(cookie.substring("JSESSIONID=".length()));
		HttpSession session = webapp.getSessionHandler().getSession(id);
		String code = (String) session.getAttribute("verifycode");
		assertEquals("{\"error\":\"校验码无效\"}", http("/servlet/LoginActionServlet", cookie,
				"username=supervisor&password=supervisor&verifycode=0"));
		// The lowercase form of the real code passes the verify-code check, so the refusal comes
		// from the licence check instead.
		assertEquals("{\"error\":\"系统没有注册许可，请先注册\"}", http("/servlet/LoginActionServlet", cookie,
				"username=supervisor&password=supervisor&verifycode=" + code.toLowerCase()));
		// Sending the same code again, in its original case, is answered as an invalid code.
		assertEquals("{\"error\":\"校验码无效\"}", http("/servlet/LoginActionServlet", cookie,
				"username=supervisor&password=supervisor&verifycode=" + code));
		// A refused login stores no session context, so main.jsp still serves the login form.
		assertNull(session.getAttribute("session_context"));
		assertTrue(http("/main.jsp", cookie, null).indexOf("loginForm") > 0);
	}

	@Test
	public void registerAndTryoutAreRefused() throws Exception {
		assertTrue(http("/register.do", null, "sn=123").indexOf("注册失败：您输入的注册码不正确") > 0);
		assertTrue(http("/tryout.do", null, "tryoutsn=456").indexOf("注册失败") > 0);
		// Standard output is captured as UTF-8 so the mains' printed results can be compared as
		// text. The finally block restores it, so a throwing main cannot leave output redirected
		// for later tests.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			LicenseProxy.main(null);
			RegisterAction.main(null);
			TryoutAction.main(null);
		} finally {
			System.setOut(old);
		}
		// The hardware number comes first, followed by four "false" lines printed across the three
		// mains.
		assertEquals(LicenseProxy.getHardnum() + "\nfalse\nfalse\nfalse\nfalse\n", out.toString("UTF-8"));
	}
}
