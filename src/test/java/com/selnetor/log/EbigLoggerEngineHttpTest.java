/*
 * Inserts one log row four months old and one current row, runs delLogs through BACreatorServlet
 * with months=3, and checks that only the old row is deleted.
 */
package com.selnetor.log;

import static org.junit.Assert.assertEquals;

import com.selnetor.WebTestSupport;

import org.junit.Test;

/**
 * 业务日志按月数删除，页面经 BACreatorServlet 调用
 */
public class EbigLoggerEngineHttpTest extends WebTestSupport {

	@Test
	public void delLogsOlderThanMonths() throws Exception {
		// Negative ids keep these rows apart from real logs. Deleting them first lets the test be
		// rerun.
		queryOne("delete from sys_logger where loggerid in (-1, -2)");
		queryOne("insert into sys_logger(loggerid,cremanname,cremanid,credate,content) values"
				+ " (-1,'x',1,date_sub(now(), interval 4 month),'old'), (-2,'x',1,now(),'new')");
		// Each parameter is declared as String:name, and its value is read from the form field
		// with that name; here months=3 and opera=oper_small.
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", login("supervisor", "supervisor"),
				"moduleid=all&className=com.selnetor.log.EbigLoggerEngine&methodName=delLogs&paramsLength=2"
						+ "&ajaxParams_0=String:months&ajaxParams_1=String:opera&months=3&opera=oper_small"));
		assertEquals("0", queryOne("select count(*) from sys_logger where loggerid = -1"));
		assertEquals("1", queryOne("select count(*) from sys_logger where loggerid = -2"));
	}
}
