/*
 * Calls the page servlets over HTTP with the session cookie that login returns, checking both the
 * reply text and the rows left in the shared database. BACreatorServlet bodies name a class, a
 * method and typed parameters and are answered with a data or an error object. Tests delete the
 * rows they rely on first so they can run again; upload builds its multipart body by hand on a raw
 * connection.
 */
package com.selnetor.utils.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * 模块树与角色模块、模块列表与快捷菜单、工具栏、任意表的树、图片上传
 */
public class PageServletsHttpTest extends WebTestSupport {

	/**
	 * Generic entry point that invokes a named method of a named class with parameters decoded
	 * from the form.
	 */
	private static final String BA = "/servlet/BACreatorServlet";

	/**
	 * Reads the error text of a JSON reply; json-lib throws JSONException when the reply has no
	 * error key.
	 */
	private static String error(String json) {
		return JSONObject.fromObject(json).getString("error");
	}

	@Test
	public void moduleTreeAndRoleModules() throws Exception {
		String sv = login("supervisor", "supervisor"), zs = login("zhangsan", "zs123");
		// The supervisor sees every module of the tree, with checked showing whether role 1 holds
		// it: FuncOrderEdit yes, FuncOrderDelete no.
		String all = http("/servlet/ShowModuleTreeServlet?role_id=1", sv, null);
		assertTrue(all, all.indexOf("{id:'DevMgr',text:'开发工具'") > 0);
		assertTrue(all, all.indexOf("{id:'FuncOrderDelete',text:'删除',draggable:false,icon:'images/treenode.gif',checked:false") > 0);
		assertTrue(all, all.indexOf("{id:'FuncOrderEdit',text:'修改',draggable:false,icon:'images/treenode.gif',checked:true") > 0);
		// zhangsan's tree for the same role keeps only modules he holds himself, so
		// FuncOrderDelete and DevMgr vanish.
		String own = http("/servlet/ShowModuleTreeServlet?role_id=1", zs, null);
		assertTrue(own, own.indexOf("FuncOrderEdit") > 0 && own.indexOf("FuncOrderDelete") < 0 && own.indexOf("DevMgr") < 0);
		// showRoleModule lists just the role's modules, while showEmptyRoleModule lists just those
		// the role lacks.
		String roleOnly = http("/servlet/ShowModuleTreeServlet?role_id=1&operaAction=showRoleModule", sv, null);
		assertTrue(roleOnly, roleOnly.indexOf("FuncOrderEdit") > 0 && roleOnly.indexOf("FuncOrderDelete") < 0);
		String empty = http("/servlet/ShowModuleTreeServlet?role_id=1&operaAction=showEmptyRoleModule", sv, null);
		assertTrue(empty, empty.indexOf("FuncOrderDelete") > 0 && empty.indexOf("FuncOrderEdit") < 0);
		// No cookie means no session, so the servlet answers an error object instead of a tree.
		assertEquals("{\"error\":\"您还没有登陆，请重新登陆\"}", http("/servlet/ShowModuleTreeServlet", null, null));

		// The array parameter names fields a0 and a1, whose values v0 and v1 name the fields
		// holding the module ids; moduleid is the module the caller must hold.
		String save = "className=com.selnetor.ba.rolemgr.SaveRoleModuleBA&methodName=doSave&paramsLength=3&moduleid=SysMgr"
				+ "&ajaxParams_0=String:r&ajaxParams_1=StringArray:a0,a1&ajaxParams_2=String:op&r=2&a0=v0&a1=v1";
		String roleModules = "select group_concat(module_id order by module_id) from sys_rolemodule where role_id = 2";
		// The op value decides the merge: showAll leaves role 2 with exactly the sent modules.
		assertEquals("{\"data\":{}}", http(BA, sv, save + "&v0=BizMgr&v1=FuncOrder&op=showAll"));
		assertEquals("BizMgr,FuncOrder", queryOne(roleModules));
		// showEmptyRoleModule adds to what is there: {BizMgr,FuncOrder} plus
		// {FuncOrder,FuncOrderEdit} gives three ids, FuncOrder once.
		http(BA, sv, save + "&v0=FuncOrder&v1=FuncOrderEdit&op=showEmptyRoleModule");
		assertEquals("BizMgr,FuncOrder,FuncOrderEdit", queryOne(roleModules));
		// showRoleModule again leaves exactly the sent pair, dropping all three earlier ids.
		http(BA, sv, save + "&v0=SysMgr&v1=FuncPerson&op=showRoleModule");
		assertEquals("FuncPerson,SysMgr", queryOne(roleModules));
		// replace changes only moduleid, since SysMgr appears nowhere else in save; zhangsan lacks
		// DevMgr and is refused.
		assertEquals("对不起，您没有权限进行此操作，请联系系统管理员！！！", error(http(BA, zs, save.replace("SysMgr", "DevMgr"))));
	}

	@Test
	public void moduleListAndShortcutMenu() throws Exception {
		// Starts with no shortcuts so the duplicate check and lists below are predictable.
		queryOne("delete from sys_shortcutmenu where account_id = 'zhangsan'");
		String zs = login("zhangsan", "zs123");
		// Children of BizMgr that zhangsan holds; unset columns come out as the text 'null'.
		assertEquals(" [ {id:'FuncOrder',text:'订单管理',leaf:true,icon:'null',targethref:'/ebig/to_sys_order_main.do',helpHref:'null'} ]",
				http("/servlet/ListViewServlet?moduleid=BizMgr", zs, null));
		// A module he does not hold gives an empty body.
		assertEquals("", http("/servlet/ListViewServlet?moduleid=DevMgr", zs, null));
		String menu = "className=com.selnetor.ba.shortcutmenu.ShortCutMenuBA&paramsLength=2&moduleid=all"
				+ "&ajaxParams_0=String:acc&ajaxParams_1=String:mod&acc=zhangsan";
		assertEquals("{\"data\":{}}", http(BA, zs, menu + "&methodName=addMenu&mod=FuncOrder"));
		http(BA, zs, menu + "&methodName=addMenu&mod=FuncPerson");
		// Adding a module already in the shortcut menu is answered with an error, not a second
		// row.
		assertEquals("操作失败：您之前已经把此节点添加至快捷菜单功能中了！！！", error(http(BA, zs, menu + "&methodName=addMenu&mod=FuncOrder")));
		String list = http("/servlet/ListViewShortCutMenuServlet", zs, null);
		assertTrue(list, list.indexOf("{id:'FuncOrder',text:'订单管理'") > 0 && list.indexOf("{id:'FuncPerson',text:'人员管理'") > 0);
		http(BA, zs, menu + "&methodName=delMenu&mod=FuncOrder");
		list = http("/servlet/ListViewShortCutMenuServlet", zs, null);
		assertTrue(list, list.indexOf("FuncOrder") < 0 && list.indexOf("FuncPerson") > 0);
		// After the delete only FuncPerson is left, so this returns one id.
		String id = queryOne("select shortcutmenuid from sys_shortcutmenu where account_id = 'zhangsan'");
		// Each record lists column,field pairs separated by semicolons: r0 is the existing
		// FuncPerson row unselected and is deleted, while r1 has no id and is selected, so
		// FuncOrder is inserted, leaving only FuncOrder.
		assertEquals("{\"data\":{}}", http(BA, zs, "className=com.selnetor.ba.shortcutmenu.ShortCutMenuBA&methodName=doSave"
				+ "&paramsLength=1&moduleid=all&ajaxParams_0=ObjectArray:r0,r1"
				+ "&r0=isselected,s0;shortcutmenuid,i0;account_id,a;module_id,m0&s0=false&i0=" + id + "&m0=FuncPerson"
				+ "&r1=isselected,s1;shortcutmenuid,i1;account_id,a;module_id,m1&s1=true&i1=&m1=FuncOrder&a=zhangsan"));
		assertEquals("FuncOrder", queryOne("select group_concat(module_id) from sys_shortcutmenu where account_id = 'zhangsan'"));
	}

	@Test
	public void toolbars() throws Exception {
		String zs = login("zhangsan", "zs123"), sv = login("supervisor", "supervisor");
		// zhangsan gets four buttons for the order menu, the last a shared refresh button with id
		// all.
		JSONObject json = JSONObject.fromObject(http("/servlet/ShowToolbarServlet?menu=sys-order-menu", zs, null));
		assertEquals(4, json.getJSONArray("success").size());
		assertEquals("新增(Ctrl+I)", json.getJSONArray("success").getJSONObject(0).getString("text"));
		assertEquals("{\"shortcutkey\":\"\",\"tooltip\":\"刷新页面\",\"id\":\"all\",\"text\":\"刷新\",\"iconCls\":\"refresh\",\"target\":\"doWindowRefresh\"}",
				json.getJSONArray("success").getString(3));
		String own = http("/servlet/ShowToolbarServlet?menu=sys-order-menu", sv, null);
		// The supervisor also holds the delete button that zhangsan lacks.
		assertTrue(own, own.indexOf("\"text\":\"删除(Delete)\"") > 0);
		assertEquals("{\"error\":\"根据菜单编码:nosuch找不到对应的菜单定义\"}", http("/servlet/ShowToolbarServlet?menu=nosuch", zs, null));
		// The script builds an Ext toolbar named by toolbarname and rendered into the element
		// named by render, one btn object per button.
		String script = http("/servlet/ShowToolbarUpdateServlet?toolbarcode=sys-order-menu&toolbarname=tb&render=bar", zs, null);
		assertTrue(script, script.startsWith("<script> var tb = new Ext.Toolbar();tb.render('bar');var btn = {};btn['id']='FuncOrderAppend';"
				+ "btn['text']='新增(Ctrl+I)';btn['target']='doAppend';"));
		// The refresh button, id all in the JSON, appears here as all4; delete stays hidden from
		// zhangsan.
		assertTrue(script, script.indexOf("btn['id']='all4';btn['text']='刷新';") > 0 && script.indexOf("FuncOrderDelete") < 0);
		// A toolbar name starting with a digit gives an empty answer.
		assertEquals("", http("/servlet/ShowToolbarUpdateServlet?toolbarcode=sys-order-menu&toolbarname=1tb&render=bar", zs, null));
		// Expects the new button to take the next id, e.g. max 57 gives 58; this holds only while
		// nothing else adds buttons meanwhile.
		String next = String.valueOf(Integer.parseInt(queryOne("select max(toolbuttonid) from sys_toolbuttoncfg")) + 1);
		String pre = http(BA, sv, "className=com.selnetor.ba.dboper.JdbcTableOperImpl&methodName=doPreAppend&paramsLength=3"
				+ "&moduleid=DevMgr&ajaxParams_0=Object:null&ajaxParams_1=String:f&ajaxParams_2=String:l"
				+ "&f=entityOrderNorQueryForm&l=com.selnetor.ba.toolbarmgr.SaveToolBtnListener");
		assertEquals(next, JSONObject.fromObject(pre).getJSONObject("data").getString("toolbuttonid"));
	}

	@Test
	public void treeOfAnyTable() throws Exception {
		String zs = login("zhangsan", "zs123");
		// Builds a tree from any table or view: source, id column, name column, parent column,
		// plus one filter of field, value and operator.
		String tree = "/servlet/DrawTreeServlet?datasource=sys_module_v&nodeid=moduleid&nodename=modulename&parentkey=pmoduleid"
				+ "&fieldName_0=moduleid&value1_0=SysMgr&opera_0=";
		// checkflag=true adds checked:false to each node; FuncPerson nests under SysMgr and,
		// having no children, is a leaf.
		assertEquals(" [ {id:'SysMgr',text:'系统管理',draggable:false,icon:'images/treenode.gif',checked:false,children:[ "
				+ "{id:'FuncPerson',text:'人员管理',draggable:false,icon:'images/treenode.gif',checked:false ,leaf:true  }  ] } ]",
				http(tree + "oper_equal&checkflag=true", zs, null));
		// An unknown operator name is reported with the value passed.
		assertEquals("{\"error\":\"读取信息失败参数opera传入来的参数不对。现传入值为oper_x\"}", http(tree + "oper_x", zs, null));
		queryOne("delete from t_order where orderid = 9011");
		// A name with a quote and angle brackets, which the tree text must escape.
		queryOne("insert into t_order(orderid, orderno, customer) values (9011, 'N11', 'O''Neil <Co>')");
		// Quotes become \' and < > become \x3c \x3e, the icon parameter is escaped the same way,
		// and without checkflag no checked key is written.
		assertEquals(" [ {id:'N11',text:'O\\'Neil \\x3cCo\\x3e',draggable:false,icon:'images/it\\'s.gif' ,leaf:true  } ]",
				http("/servlet/DrawTreeServlet?datasource=t_order&nodeid=orderno&nodename=customer&parentkey=deptname"
						+ "&fieldName_0=orderid&value1_0=9011&opera_0=oper_equal&icon=images/it's.gif", zs, null));
		queryOne("delete from t_order where orderid = 9011");
	}

	@Test
	public void uploadAndViewAnImage() throws Exception {
		// Table, key column, column holding the stored path and the row id; with actionType=save
		// it stores, without it returns the stored file.
		String row = "/servlet/FileUploadServlet?datasource=sys_module&primarykeyCol=module_id&storePicPathCol=module_pic_big&primaryId=";
		// The PNG signature followed by text; ISO-8859-1 turns each of these chars into exactly
		// one byte.
		byte[] png = "\u0089PNG\r\n\u001a\nimage".getBytes("ISO-8859-1");
		assertEquals(" <html><script>alert('上传成功');window.close();</script></html>", upload(row + "DevMgr&actionType=save", "pic.png", png));
		String path = queryOne("select module_pic_big from sys_module where module_id = 'DevMgr'");
		// The stored path is /upload/, digits, then the uploaded file name.
		assertTrue(path, path.matches("/upload/\\d+pic\\.png"));
		// Reading the row back returns the uploaded bytes unchanged.
		assertEquals(new String(png, "ISO-8859-1"), new String(bytes(row + "DevMgr", null, null), "ISO-8859-1"));
		// A non-image extension is refused and the stored path stays as it was.
		assertEquals("只能上传图片文件(jpg、jpeg、gif、png、bmp)", upload(row + "DevMgr&actionType=save", "pic.jsp", png));
		assertEquals(path, queryOne("select module_pic_big from sys_module where module_id = 'DevMgr'"));
		// A form with no file part still reports success but stores no path, and reading the row
		// returns no bytes.
		assertEquals(" <html><script>alert('上传成功');window.close();</script></html>", upload(row + "SysMgr&actionType=save", null, null));
		assertNull(queryOne("select module_pic_big from sys_module where module_id = 'SysMgr'"));
		assertEquals(0, bytes(row + "SysMgr", null, null).length);
	}

	/** multipart 表单：一个普通字段，file 不为 null 时再加一个文件 */
	private static String upload(String path, String name, byte[] file) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
		con.setDoOutput(true);
		// Boundary b0: each part starts with --b0 and the body ends with --b0--.
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A plain field memo=x is sent in every case, so the body is never without a part.
		body.write("--b0\r\nContent-Disposition: form-data; name=\"memo\"\r\n\r\nx\r\n".getBytes("ISO-8859-1"));
		if (file != null) {
			body.write(("--b0\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"" + name + "\"\r\nContent-Type: image/png\r\n\r\n")
					.getBytes("ISO-8859-1"));
			body.write(file);
			body.write("\r\n".getBytes("ISO-8859-1"));
		}
		body.write("--b0--\r\n".getBytes("ISO-8859-1"));
		// Asking for the output stream after setDoOutput(true) makes HttpURLConnection send a
		// POST.
		con.getOutputStream().write(body.toByteArray());
		// The servlet's reply is decoded as GBK.
		return new String(org.apache.commons.io.IOUtils.toByteArray(con.getInputStream()), "GBK");
	}
}
