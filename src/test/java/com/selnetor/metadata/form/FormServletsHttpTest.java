/*
 * Exercises the form servlets over HTTP through the login, http and queryOne helpers of
 * WebTestSupport, in one test whose steps depend on their order. ShowFormServlet is checked to
 * write a JSP on the first request and to render inputs by display mode along with a validation
 * script. ViewFormSourceServlet is checked to read the form source and to overwrite it, and
 * ShowFormServlet must then render the saved markup. ValidFormservlet is checked to answer
 * validation info as JSON, and BACreatorServlet's doPreAppend to hand out the next attribute id.
 */
package com.selnetor.metadata.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;

import java.io.File;
import java.net.URLEncoder;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * 表单：由模板生成 JSP、按显示方式画输入框、校验脚本；查看与保存源码；校验信息；新属性编号
 */
public class FormServletsHttpTest extends WebTestSupport {

	@Test
	public void showViewAndSaveForms() throws Exception {
		String zs = login("zhangsan", "zs123");
		File jsp = new File("target/test-webapp/WEB-INF/jsp/form-jsp/entityOrderEditForm_jsp.jsp");
		// The JSP must be absent before the first request, so the exists check after it proves
		// ShowFormServlet wrote the file.
		assertTrue(!jsp.exists());
		String form = http("/servlet/ShowFormServlet?formCode=entityOrderEditForm", zs, null);
		assertTrue(jsp.exists());
		assertTrue(form, form.startsWith("<form name=\"entityOrderEditForm\" id=\"entityOrderEditForm\"><table><tr>"));
		String[] parts = { "<label id=\"customer_Label\">客户</label>",
				"<input type=\"text\" name=\"customer\" id=\"customer\" size=20 class=input_canwrite>*",
				"<input type=\"text\" name=\"orderid\" id=\"orderid\" size=20 class=input_readonly readonly=true>*",
				"<input type=\"text\" name=\"orderdate\" id=\"orderdate\" size=20 class=input_calendar_canwrite onclick=\"new Calendar().show(this);\">",
				"<select  name = \"status\"  id = \"status\"   ><option/><option  value = '1' >新建 </option><option  value = '2' >已审核 </option>",
				"<input type=\"checkbox\" name=\"urgent\" id=\"urgent\">",
				"<select  name = \"deptname\"  id = \"deptname\"   ><option/><option  value = '信息部' >信息部 </option>",
				"<select  name = \"salesmanid\"  id = \"salesmanid\"   ><option/><option  value = '1' >系统管理员 </option><option  value = '2' >张三 </option>",
				"&nbsp;</form>", "<script>entityOrderEditForm._validformInfo = new Array();",
				"<script>extendForm(entityOrderEditForm)</script>" };
		// The output starts with the form tag at index 0, so every expected fragment must be found
		// at an index above 0.
		for (int i = 0; i < parts.length; i++)
			assertTrue(parts[i] + " in " + form, form.indexOf(parts[i]) > 0);
		// The backreference \1 ties all five assignments to the same generated attrN variable, so
		// maxlength 12.2, validator F, title and required must belong to the amount field's own
		// object; (?s) lets .* cross line breaks.
		assertTrue(form, form.matches("(?s).*(attr\\d+)\\['maxlength'\\]='12.2';\\1\\['name'\\]='amount';\\1\\['validator'\\]='F';"
				+ "\\1\\['title'\\]='金额';\\1\\['required'\\]='1';.*"));
		// No cookie is sent here, so the person form renders without a login; its password field
		// comes out as type="password".
		String person = http("/servlet/ShowFormServlet?formCode=entityPersonEditForm", null, null);
		assertTrue(person, person.indexOf("<input type=\"password\" name=\"impsw\" id=\"impsw\" size=20 class=input_canwrite>") > 0);
		// An unknown form code answers with the error text, and no JSP is written for it.
		assertEquals("根据formcode:nosuch找不到对应的form控件\n", http("/servlet/ShowFormServlet?formCode=nosuch", null, null));
		assertTrue(!new File(jsp.getParentFile(), "nosuch_jsp.jsp").exists());

		String source = "/servlet/ViewFormSourceServlet/viewsource?formcode=entityOrderNorQueryForm";
		assertTrue(http(source, null, null).startsWith("<form name=\"entityOrderNorQueryForm\" id=\"entityOrderNorQueryForm\"><table>"
				+ "<tr><td><label id=\""));
		// 空的标签文字；不以 _Label 结尾的标签 id
		String html = "<form name=\"entityOrderNorQueryForm\"><label id=\"orderno_Label\"></label>"
				+ "<input type=\"text\" name=\"orderno\" value=\"init:abc\"><input type=\"text\" name=\"status\" value=\"2\">"
				+ "<label id=\"x\">备注</label></form>";
		// The edited source is posted URL-encoded in the formjsp parameter, and the reply is
		// saveSuccess.
		assertEquals("saveSuccess\n", http("/servlet/ViewFormSourceServlet/writeFile?formcode=entityOrderNorQueryForm", null,
				"formjsp=" + URLEncoder.encode(html, "UTF-8")));
		// Saving drops the value="init:abc" attribute and leaves a single space in its place,
		// while the status input keeps value="2"; the source read back must equal the posted HTML
		// with that change.
		String saved = html.replace(" value=\"init:abc\"", " ");
		assertEquals(saved + "\n", http(source, null, null));
		// Rendering the saved source fills the empty orderno label with the title 订单号, adds size
		// and class to the orderno input, and turns status into a select that keeps value = "2".
		String shown = http("/servlet/ShowFormServlet?formCode=entityOrderNorQueryForm", zs, null);
		assertTrue(shown, shown.startsWith("<form name=\"entityOrderNorQueryForm\">"
				+ "<label id=\"orderno_Label\">订单号</label><input type=\"text\" name=\"orderno\" size=20 class=input_canwrite>"
				+ "<select  name = \"status\"  value = \"2\"   ><option/>"));
		// orderdate is absent from the saved source, so it must not come back in the rendered
		// form.
		assertTrue(shown, shown.indexOf("orderdate\"") < 0);
		// Label x keeps its own text 备注 because its id does not end in _Label.
		assertTrue(shown, shown.indexOf("<label id=\"x\">备注</label>&nbsp;</form>") > 0);
		assertEquals("不可能没有FORM编码，因此不能查看、操作源代码\n", http("/servlet/ViewFormSourceServlet/viewsource", null, null));

		String valid = http("/servlet/ValidFormservlet?formcode=entityOrderNorQueryForm", zs, null);
		assertEquals(3, JSONObject.fromObject(valid).getJSONArray("success").size());
		assertTrue(valid, valid.indexOf("{\"maxlength\":\"20\",\"shortcutkey\":null,\"name\":\"orderno\",\"tooltip\":null,"
				+ "\"validator\":\"S\",\"title\":\"订单号\",\"required\":null}") > 0);
		assertEquals("{\"error\":\"根据formcode:x找不到对应的form控件\"}", http("/servlet/ValidFormservlet?formcode=x", zs, null));
		// The expected id is one more than the current maximum attributeid, read before the call;
		// doPreAppend, run as supervisor, must return exactly that number under data.attributeid.
		String next = String.valueOf(Integer.parseInt(queryOne("select max(attributeid) from sys_attributecfg")) + 1);
		String pre = http("/servlet/BACreatorServlet", login("supervisor", "supervisor"), "className=com.selnetor.ba.dboper.JdbcTableOperImpl"
				+ "&methodName=doPreAppend&paramsLength=3&moduleid=DevMgr&ajaxParams_0=Object:null&ajaxParams_1=String:f"
				+ "&ajaxParams_2=String:l&f=entityOrderNorQueryForm&l=com.selnetor.ba.editFormmgr.SaveAttributeListener");
		assertEquals(next, JSONObject.fromObject(pre).getJSONObject("data").getString("attributeid"));
	}
}
