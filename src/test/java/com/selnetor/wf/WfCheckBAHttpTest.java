/*
 * Saves the check conditions of process type EXPENSE through BACreatorServlet and reads them back
 * from wf_check_v. A second save replaces the rows, and a save that hits a database error leaves
 * the earlier rows in place.
 */
package com.selnetor.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;

import java.net.URLEncoder;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * 经 BACreatorServlet 保存流程核查条件
 */
public class WfCheckBAHttpTest extends WebTestSupport {

	/**
	 * Three parameters: a null object, the process type from field pt, and the rows appended per
	 * call as ObjectArray.
	 */
	private static final String SAVE = "className=com.selnetor.wf.wfInterface.WfCheckBAInterface&methodName=doSave"
			+ "&paramsLength=3&moduleid=all&ajaxParams_0=Object:null&ajaxParams_1=String:pt&pt=EXPENSE";

	/**
	 * %1$d repeats the row index, so row 0 maps wfroleid to field w0, ctype to c0 and so on.
	 */
	private static final String ROW = "wfroleid,w%1$d;wffilter,f%1$d;ctype,c%1$d;checkexp,e%1$d;checkexpparam,p%1$d;message,m%1$d";

	@Test
	public void savesTheChecksOfAProcessType() throws Exception {
		// Clears earlier rows so the read-back holds only this test's rows.
		queryOne("delete from wf_checkcfg where processtype = 'EXPENSE'");
		String cookie = login("supervisor", "supervisor");
		String body = SAVE + "&ajaxParams_2=ObjectArray:r0,r1" + row(0, "role:财务", "", "Z",
				"Double.parseDouble(amount) > %1", "500", "\"报销超过%1元\"") + row(1, "wangwu", "", "X",
				"dtl.kind.equals(\"%1\")", "招待费", "\"含招待费\"");
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", cookie, body));
		// Both rows are listed with entryid 1, placeholder %1 and its parameter stored apart.
		assertEquals("1|role:财务|Z|Double.parseDouble(amount) > %1|500|\"报销超过%1元\",1|wangwu|X|dtl.kind.equals(\"%1\")|招待费|\"含招待费\"",
				queryOne("select group_concat(concat_ws('|', entryid, wfroleid, ctype, checkexp, checkexpparam, message))"
						+ " from wf_check_v where processtype = 'EXPENSE'"));
		// 再次保存替换原有条件；出错时整体回滚
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", cookie, SAVE + "&ajaxParams_2=ObjectArray:r0"
				+ row(0, "role:财务", "", "Z", "true", "", "\"报销\"")));
		// Renaming field c0 leaves ctype without a value, so the insert fails on the NOT NULL
		// column.
		String r = http("/servlet/BACreatorServlet", cookie, SAVE + "&ajaxParams_2=ObjectArray:r0"
				+ row(0, "role:财务", "", "", "true", "", "\"报销\"").replace("&c0=", "&x="));
		assertTrue(r, JSONObject.fromObject(r).getString("error").endsWith("Column 'ctype' cannot be null"));
		// One row with expression true is left: the failed save was rolled back whole and the
		// earlier replacement kept.
		assertEquals("1:true", queryOne("select concat(count(*), ':', max(checkexp)) from wf_checkcfg where processtype = 'EXPENSE'"));
	}

	private static String row(int i, String wfroleid, String wffilter, String ctype, String checkexp,
			String checkexpparam, String message) throws Exception {
		String[] v = { "w", wfroleid, "f", wffilter, "c", ctype, "e", checkexp, "p", checkexpparam, "m", message };
		// E.g. row 0 starts with &r0=wfroleid,w0;wffilter,f0;... then adds &w0=, &f0= and so on
		// with each value URL-encoded as UTF-8.
		StringBuffer b = new StringBuffer("&r" + i + "=" + String.format(ROW, Integer.valueOf(i)));
		for (int k = 0; k < v.length; k += 2)
			b.append("&" + v[k] + i + "=" + URLEncoder.encode(v[k + 1], "UTF-8"));
		return b.toString();
	}
}
