/*
 * Drives BACreatorServlet over HTTP as a logged-in user. Each request names a class, a method and
 * a parameter count, and ajaxParams_n describe how each argument is built from other request
 * parameters. Results are checked as JSON text and by direct queries, and each test first deletes
 * its own leftover rows.
 */
package com.selnetor.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;

import java.net.URLEncoder;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * 模块树维护（含标签）与人员维护，经 BACreatorServlet 调用
 */
public class MaintenanceHttpTest extends WebTestSupport {

	private static final String BA = "/servlet/BACreatorServlet";

	/**
	 * For example, record(0) gives &r0=module_id,i0;module_name,n0;…, mapping each column to the
	 * request parameter whose name ends in the record index.
	 */
	private static String record(int i) {
		return "&r" + i + "=module_id,i" + i + ";module_name,n" + i + ";pmodule_id,p" + i + ";module_type,t" + i
				+ ";module_valid,v" + i + ";moduledevname,d" + i;
	}

	@Test
	public void moduleTreeWithLabels() throws Exception {
		// queryOne runs the delete and returns null.
		queryOne("delete from sys_module where module_id like 'FuncRpt%'");
		queryOne("delete from dev_multilangmsg where multi_lang_msg_id like 'module.FuncRpt%'");
		String sv = login("supervisor", "supervisor");
		String save = "className=com.selnetor.ba.moduletoolmgr.ModuleToolMgrBA&methodName=doSave&paramsLength=2&moduleid=DevMgr";
		// The first argument is an object array built from records r0 and r1, and FuncRptDay is a
		// child of FuncRpt.
		assertEquals("{\"data\":{}}", http(BA, sv, save + "&ajaxParams_0=ObjectArray:r0,r1&ajaxParams_1=emptyArray:" + record(0) + record(1)
				+ "&i0=FuncRpt&n0=module.FuncRpt.name&t0=1&v0=1&d0=" + URLEncoder.encode("报表", "UTF-8")
				+ "&i1=FuncRptDay&n1=module.FuncRptDay.name&p1=FuncRpt&t1=2&v1=1&d1=" + URLEncoder.encode("日报", "UTF-8")));
		assertEquals("FuncRpt,2,1", queryOne("select concat_ws(',', pmodule_id, module_type, module_valid) from sys_module where module_id = 'FuncRptDay'"));
		assertEquals("日报", queryOne("select concat(zh_cn, zh_tw) from dev_multilangmsg where multi_lang_msg_id = 'module.FuncRptDay.name'"));
		// Saving the same id again updates the row: valid goes to 0 and the label changes.
		http(BA, sv, save + "&ajaxParams_0=ObjectArray:r0&ajaxParams_1=emptyArray:" + record(0)
				+ "&i0=FuncRptDay&n0=module.FuncRptDay.name&p0=FuncRpt&t0=2&v0=0&d0=" + URLEncoder.encode("日报表", "UTF-8"));
		assertEquals("0", queryOne("select module_valid from sys_module where module_id = 'FuncRptDay'"));
		assertEquals("日报表", queryOne("select concat(zh_cn, zh_tw) from dev_multilangmsg where multi_lang_msg_id = 'module.FuncRptDay.name'"));
		// In the delete call, the second argument is a string array whose element k0 takes its
		// value from d0, the id FuncRpt.
		String delete = save + "&ajaxParams_0=emptyArray:&ajaxParams_1=StringArray:k0&k0=d0&d0=FuncRpt";
		String zs = login("zhangsan", "zs123");
		// The other account is refused, with the permission message in the JSON error field.
		assertEquals("对不起，您没有权限进行此操作，请联系系统管理员！！！", JSONObject.fromObject(http(BA, zs, delete)).getString("error"));
		assertEquals("{\"data\":{}}", http(BA, sv, delete));
		// Deleting only the parent FuncRpt also removed the child FuncRptDay and both labels.
		assertEquals("0", queryOne("select count(*) from sys_module where module_id like 'FuncRpt%'"));
		assertEquals("0", queryOne("select count(*) from dev_multilangmsg where multi_lang_msg_id like 'module.FuncRpt%'"));
	}

	@Test
	public void personsWithTheirListener() throws Exception {
		queryOne("delete from sys_person where personid in (901, 902)");
		String zs = login("zhangsan", "zs123");
		// nm comes last so each call can append its own encoded name.
		String person = "className=com.selnetor.ba.PersonBA&paramsLength=1&moduleid=FuncPerson"
				+ "&ajaxParams_0=Object:personid,id;personname,nm;opcode,op;deptname,dp&id=901&op=wangwu&nm=";
		assertEquals("{\"data\":{}}", http(BA, zs, person + URLEncoder.encode("王五", "UTF-8") + "&methodName=doInsert&dp=x"));
		http(BA, zs, person + URLEncoder.encode("王五", "UTF-8") + "&methodName=doUpdate&dp=y");
		assertEquals("王五,wangwu,y", queryOne("select concat_ws(',', personname, opcode, deptname) from sys_person where personid = 901"));
		// Inserting id 901 again fails, with the database's duplicate-key text in the error.
		String r = http(BA, zs, person + "x&methodName=doInsert");
		assertTrue(r, JSONObject.fromObject(r).getString("error").indexOf("Duplicate entry '901'") > 0);
		// A generic table insert through JdbcTableOperImpl, whose four arguments are the table,
		// the key column, the row and the listener class name.
		String table = "className=com.selnetor.ba.dboper.JdbcTableOperImpl&moduleid=FuncPerson&ajaxParams_0=String:t&ajaxParams_1=String:k"
				+ "&ajaxParams_2=Object:personid,id;personname,nm;opcode,op&ajaxParams_3=String:ln&t=sys_person&k=personid"
				+ "&ln=com.selnetor.ba.PersonMgrListener&id=902&op=ZhaoLiu&nm=";
		assertEquals("{\"data\":true}", http(BA, zs, table + "zhaoliu&methodName=doInsert&paramsLength=4"));
		String impsw = queryOne("select impsw from sys_person where personid = 902");
		// The listener filled impsw with a generated value longer than 20 characters.
		assertTrue(impsw, impsw.length() > 20);
		// The fifth argument, c, is not present in the request.
		assertEquals("{\"data\":true}", http(BA, zs, table + "zhaoliu2&methodName=doUpdate&paramsLength=5&ajaxParams_4=String:c"));
		// 消息服务随 web 应用启动（.ci/run 先启动对端），监听器按 Jabber 服务器设置即时通讯帐号，随机密码修改时保留
		assertEquals("zhaoliu2,ZhaoLiu,zhaoliu@localhost," + impsw,
				queryOne("select concat_ws(',', personname, opcode, imuser, impsw) from sys_person where personid = 902"));
	}
}
