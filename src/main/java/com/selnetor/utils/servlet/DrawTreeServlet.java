/*
 * Builds a JavaScript array literal of tree nodes from any table named by the request, taking each
 * node's id and text from the columns named by "nodeid" and "nodename". Top-level rows are loaded
 * with filters built from numbered request parameters. The children of every row are then found
 * recursively by matching the "parentkey" column to that row's id. The request-level listView
 * opens a connection, for "dbname" when given, and runs the connection-level listView in one
 * transaction, closing the connection whatever happens.
 */
package com.selnetor.utils.servlet;

import com.selnetor.ba.dboper.FilterCondition;
import com.selnetor.ba.dboper.JdbcTableOperImpl;
import com.selnetor.utils.Const;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.dbutils.DbUtils;

/**
 * 画出一个任意表的树形结构。
 * 树表对应的字段中必须有两个用来作为树节点，一个是树节点名称字段，一个是树节点关键字字段。
 * 另外一个经常会允许锁定图标，因此需要增加树节点的图标配置字段，默认会取值treenode.gif作为
 * 当前树节点的图标。
 * 对应的树节点关系也是通过一个字段来进行描述，如何把该字段作为关联字段进行树节点的串接。 
 */
public class DrawTreeServlet extends BaseAjaxServlet {

	public String listView(HttpServletRequest request, HttpServletResponse response, Map m)throws Exception {
		java.sql.Connection con = null;
		String html = "";
		try{
			String dbname = (String) m.get("dbname");
			if (dbname == null || "".equals(dbname)) {
				con = QuerySupport.retConnection();
			} else {
				con = QuerySupport.retConnection(dbname);
			}
			// Autocommit is off so all the reads share one transaction, committed on success and
			// rolled back before the exception is rethrown.
			con.setAutoCommit(false);
			html = listView(con, request, response, m);
			con.commit();
		} catch (Exception ex) {
			try {
				con.rollback();
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
			throw ex;
		} finally {
			DbUtils.closeQuietly(con);
		}
		return html.toString();
	}

	public String listView(Connection con, HttpServletRequest request, HttpServletResponse response, Map m)throws Exception {
		StringBuffer html = new StringBuffer();
		String datasource = (String) m.get(Const.GRID_DATA_SOURCE);
		String nodeid = (String) m.get("nodeid");
		String nodename = (String) m.get("nodename");
		String parentkey = (String) m.get("parentkey");
		String checkflag = (String) m.get("checkflag");
		String icon = (String) m.get("icon");
		if(icon==null || "".equals(icon)) icon = "images/treenode.gif";

		// 封装成过滤条件
		try{
			Iterator it = m.keySet().iterator();
			List conditions = new ArrayList();
			while (it.hasNext()) {
				String  key= (String) it.next();
				// Filters come in groups that share a suffix: "opera_1" gives the operator,
				// "fieldName_1" the column and "value1_1" the value. A group whose value is blank
				// is skipped.
				if (key.startsWith("opera_")) {
					String index = key.substring("opera_".length());
					String opera = (String) m.get(key);
					String fieldName = (String) m.get("fieldName_"+ index);
					String value1 = (String) m.get("value1_" + index);
					// 空值不过滤
					if (value1 != null && !value1.trim().equals("")) {
						// 操作符取自opera_前缀参数的值
						FilterCondition filter = new FilterCondition(fieldName,opera, value1);
						conditions.add(filter);
					}
				}
			}
			FilterCondition[] filterConditions = (FilterCondition[]) conditions.toArray(new FilterCondition[conditions.size()]);
			JdbcTableOperImpl simpleOper = new JdbcTableOperImpl();
			// Only the id and name columns are loaded. A null result leaves the output empty
			// rather than producing "[]".
			Map[] values = simpleOper.doLoadByCondition(con, null,datasource, null, new String[]{nodeid,nodename},filterConditions);
			
			if (values != null) {
				int length = values.length;
				html.append(" [");
				for (int i = 0; i < length; i++) {
					//拼接树节点
					String id = (String) values[i].get(nodeid);
					// Two childless rows a and b give " [
					// {id:'a',text:'A',draggable:false,icon:'images/treenode.gif' ,leaf:true  }  ,
					// {id:'b',...} ]".
					if (i != 0) {
						html.append(" ,");
					}
					html.append(" {id:'");
					html.append(escapeJs(id));
					html.append("',text:'");
					html.append(escapeJs(values[i].get(nodename)));
					// 是否复选框
					html.append("',draggable:false,icon:'"+escapeJs(icon)+"'");
					// Only the exact string "true" adds an unchecked checkbox to each node.
					if (checkflag != null && "true".equals(checkflag)) {
						html.append(",checked:false");
					}
					// Each node found costs one more query for its children. A null lookup marks
					// the node as a leaf, while an empty array yields an empty children list.
					String childNode = this.findChildNode(con, datasource, nodeid,nodename, parentkey, id, checkflag,icon);
					if (childNode != null) {
						html.append(",children:[");
						html.append(childNode);
						html.append(" ]");
					} else {
						html.append(" ,leaf:true ");
					}
					
					html.append(" } ");
				}
				html.append("]");
			}
		}
		catch(Exception ex){
			throw ex;
		}
		return html.toString();
	}
	
	/** 根据父节点找子节点 **/
	private String findChildNode(Connection con, String datasource, String nodeid, String nodename,String parentkey, 
			  String parentId, String checkflag, String icon){
		
		StringBuffer html = new StringBuffer();
		// 找子节点
		FilterCondition condition = new FilterCondition(parentkey,"oper_equal", parentId);
		JdbcTableOperImpl simpleOper = new JdbcTableOperImpl();
		Map[] childNodes = simpleOper.doLoadByCondition(con, null, datasource,null, new String[] { nodeid, nodename },
		  				new FilterCondition[] { condition });
		if(childNodes!=null){
			int length = childNodes.length;
			for(int i=0;i<length;i++){
				String id = (String)childNodes[i].get(nodeid);
				if (i != 0) {
					html.append(" ,");
				}
				html.append(" {id:'");
				html.append(escapeJs(id));
				html.append("',text:'");
				html.append(escapeJs(childNodes[i].get(nodename)));
				// 是否复选框
				html.append("',draggable:false,icon:'"+escapeJs(icon)+"'");
				if (checkflag != null && "true".equals(checkflag)) {
					html.append(",checked:false");
				}
				String childNode = this.findChildNode(con, datasource, nodeid,nodename, parentkey, id, checkflag,icon);
				if (childNode != null) {
					html.append(",children:[ ");
					html.append(childNode);
					html.append(" ]");
				} else {
					html.append(" ,leaf:true ");
				}
				
				html.append(" } ");
			}
			// Returns "" when the array is empty, which the caller still wraps as "children:[ ]".
			// Null is returned only when the lookup itself gives null.
			return html.toString();
		}
		return null;
	}

	//转义单引号字符串中的内容，防止脚本注入；反斜杠先转义，尖括号转成\x3c、\x3e
	private static String escapeJs(Object value) {
		// Example: the input a\'<b becomes a\\\'\x3cb. A null value becomes the text "null"
		// through String.valueOf.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c").replace(">", "\\x3e");
	}

	@Override
	public Object execute(HttpServletRequest request, HttpServletResponse response, Map m) throws Exception {
		String html = this.listView(request, response, m);
		return html;
	}
}
