/*
 * Starts a LogThreadListener as a daemon thread. It checks that the thread survives an interrupt
 * while waiting on the empty queue, and also survives a log it cannot write because the datasource
 * name resolves to nothing. It then checks that a queued log is written with the creator's name
 * taken from the login. delLogs gives the same busy message whether months is not a number or no
 * connection can be had.
 */
package com.selnetor.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnetor.DbTestSupport;
import com.selnetor.ba.SessionContext;
import com.selnetor.init.InitServlet;

import org.junit.Test;

/**
 * 业务日志：入队，后台线程写入 sys_logger；删除失败的回答（按月数删除见 EbigLoggerEngineHttpTest）
 */
public class EbigLoggerEngineTest extends DbTestSupport {

	@Test
	public void queuedLogIsWritten() throws Exception {
		LogThreadListener listener = new LogThreadListener();
		listener.setDaemon(true);
		listener.start();
		SessionContext sc = login("supervisor", "supervisor");
		// 空队列上被中断、取不到连接，线程都接着等下一条
		while (listener.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		listener.interrupt();
		Thread.sleep(200);
		assertTrue(listener.isAlive());
		// defaultDBName is shared static state. Pointing it at an unbound JNDI name makes
		// connections fail, and the finally block restores it for every later test.
		InitServlet.defaultDBName = "java:comp/env/jdbc/none";
		try {
			new EbigLoggerEngine().pushLog(sc, "人员管理", "查询", "数据库不可用", "FuncPerson");
			Thread.sleep(500);
			assertTrue(listener.isAlive());
		} finally {
			InitServlet.defaultDBName = DB_NAME;
		}
		new EbigLoggerEngine().pushLog(sc, "人员管理", "查询", "查询人员 张三", "FuncPerson");
		String sql = "select cremanname from sys_logger where content = ? and moduleid = ?";
		Object[] params = new Object[] { "查询人员 张三", "FuncPerson" };
		// Waits up to about 5 s for the background thread to write the row.
		for (int i = 0; i < 50 && queryOne(sql, params) == null; i++)
			Thread.sleep(100);
		// The creator name comes from the supervisor's session context.
		assertEquals("系统管理员", queryOne(sql, params));
	}

	@Test
	public void delLogsFailsWithOneMessage() throws Exception {
		try {
			// "three" is not a number of months, yet the answer is still the busy message.
			new EbigLoggerEngine().delLogs("three", "oper_small");
			fail();
		} catch (RuntimeException e) {
			assertEquals("线程正在忙写日志，请等业务闲点再进行删除操作！", e.getMessage());
		}
		InitServlet.defaultDBName = "java:comp/env/jdbc/none"; // 取不到连接也是这个回答
		try {
			new EbigLoggerEngine().delLogs("3", "oper_small");
			fail();
		} catch (RuntimeException e) {
			assertEquals("线程正在忙写日志，请等业务闲点再进行删除操作！", e.getMessage());
		} finally {
			InitServlet.defaultDBName = DB_NAME;
		}
	}
}
