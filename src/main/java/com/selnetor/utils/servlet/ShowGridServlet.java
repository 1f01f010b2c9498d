/*
 * Builds an HTML script block that creates a browser-side Ext JS grid for the grid definition
 * named by the gridcode parameter, and handles GET and POST the same way. doGet checks the login
 * context and the request parameters, looks up the definition, checks the session's right on its
 * query module, and asks the data provider chosen by the definition's query type for the reader
 * fields and column list. It then appends JavaScript to one buffer in a fixed order: grid object,
 * store, column model, grid panel with top and bottom bars, shortcut keys, init and optional
 * auto-query. The buffer is printed at the end. genTopbar supplies the top-bar item list, and
 * escapeHtml makes exception messages printable as page text.
 */
package com.selnetor.utils.servlet;

import com.selnetor.ba.SessionContext;
import com.selnetor.grid.AbstractDataProviderFactory;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.servlet.ExtJsgridQueryServlet;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.OperatorPool;
import com.selnetor.metadata.grid.Grid;
import com.selnetor.metadata.toolbar.ButtonAdapter;
import com.selnetor.metadata.toolbar.ToolBar;
import com.selnetor.metadata.toolbar.ToolButton;
import com.selnetor.utils.Const;
import com.selnetor.utils.QuerySupport;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-request fields; every per-request value is a local in doGet or genTopbar, so one
 * instance can serve concurrent requests.
 */
public class ShowGridServlet extends HttpServlet {

	private static Log log = LogFactory.getLog(ShowGridServlet.class.getName());
	/**
	 * Set before getWriter is called, so the writer encodes the Chinese text in the emitted script
	 * as GBK.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	
	/**
	 * gridcode and gridname are required; height and clickstoedit fall back to defaults when they
	 * are absent or invalid.
	 */
	private static final String GRID_CODE = "gridcode";
	private static final String GRID_NAME = "gridname";
	private static final String GRID_HEIGHT = "height";
	private static final String GRID_CLICKS_TOEDIT = "clickstoedit";
	
	/**
	 * Optional names of page functions that the emitted script calls with no arguments; each must
	 * match SCRIPT_MEMBER_NAME when present.
	 */
	private static final String GRID_BEFORENEWINSTANCE_METHOD = "beforeNewInstanceMethod";
	private static final String GRID_BEFOREINIT_METHOD = "beforeInitMethod";
	
	/**
	 * Read only by genTopbar: absent or "true" shows the matching top-bar button, and any other
	 * value hides it.
	 */
	private static final String SHOW_SET_PAGEROWNUM_DIALOG = "showSetPageNumDialog";
	private static final String SHOW_SORT_DIALOG = "showSortDialog";
	private static final String SHOW_ADVQUERY_DIALOG = "showAdvQueryDialog";
	
	/**
	 * One identifier: a letter, '_' or '$' first, then letters, digits, '_' or '$'; "myGrid"
	 * passes, while "1grid" and "my-grid" fail.
	 */
	private static final Pattern SCRIPT_NAME = Pattern.compile("[\\p{L}_$][\\p{L}\\p{N}_$]*");
	/**
	 * Dotted identifier path, e.g. "page.hooks.onReady" passes, while "a..b" and "init()" fail.
	 */
	private static final Pattern SCRIPT_MEMBER_NAME = Pattern.compile("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*");
	/**
	 * Unsigned digits with an optional single fraction: "500" and "2.5" pass, while "-1", ".5" and
	 * "500px" fail.
	 */
	private static final Pattern SCRIPT_NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
	
	/**
	 * Missing or invalid required parameters and invalid hook names only log and return, leaving
	 * an empty body. Failures after those checks inside the try print the escaped exception
	 * message instead of script.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// getSession() creates a session when none exists, so a null context here means no login
		// has stored one.
		SessionContext sc = (SessionContext)request.getSession().getAttribute("session_context");
		HttpSession session = request.getSession();
		
		// Thrown before the try block, so it goes to the servlet container rather than into the
		// page.
		if(sc == null) throw new RuntimeException("您还没有登陆，请重新登陆");
		
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();

		try {
			
			String gridcode = request.getParameter(GRID_CODE);
			// Returning here leaves a response with a content type but no body; the caller sees
			// only the log entry.
			if(gridcode==null || "".equals(gridcode)){
				log.error("调用ShowGridServlet显示表格时，不可能没有对应的gridcode编码");
				return;
			}
			
			String gridname = request.getParameter(GRID_NAME);
			if(gridname==null || "".equals(gridname)){
				log.error("调用ShowGridServlet显示表格时，不可能没有对应的gridname编码");
				return;
			}
			// gridname becomes a JavaScript variable name and the prefix of element ids in the
			// script, so it must be a single identifier.
			if(!SCRIPT_NAME.matcher(gridname).matches()){
				log.error("调用ShowGridServlet显示表格时，gridname不是有效的名称");
				return;
			}
			
			String height = request.getParameter(GRID_HEIGHT);
			// Emitted unquoted as the panel height; e.g. "300" is kept and "300px" becomes "500".
			if(height==null || "".equals(height) || !SCRIPT_NUMBER.matcher(height).matches()){
				height = "500";
			}
			
			String clicksToEdit = request.getParameter(GRID_CLICKS_TOEDIT);
			// Defaults to "2", and is emitted unquoted as the panel's clicksToEdit.
			if(clicksToEdit==null || "".equals(clicksToEdit) || !SCRIPT_NUMBER.matcher(clicksToEdit).matches()){
				clicksToEdit = "2";
			}
			
			String beforeNewInstanceMethod = request.getParameter(GRID_BEFORENEWINSTANCE_METHOD);
			// An absent or empty value just skips the hook, but a present value that fails the
			// pattern aborts the whole response.
			if(beforeNewInstanceMethod != null && !"".equals(beforeNewInstanceMethod)
					&& !SCRIPT_MEMBER_NAME.matcher(beforeNewInstanceMethod).matches()){
				log.error("调用ShowGridServlet显示表格时，beforeNewInstanceMethod不是有效的方法名");
				return;
			}
			
			String beforeInitMethod = request.getParameter(GRID_BEFOREINIT_METHOD);
			if(beforeInitMethod != null && !"".equals(beforeInitMethod)
					&& !SCRIPT_MEMBER_NAME.matcher(beforeInitMethod).matches()){
				log.error("调用ShowGridServlet显示表格时，beforeInitMethod不是有效的方法名");
				return;
			}
			
			//gridcode定义
			Grid gridDef = HandlerFactory.newInstance().findGridDefByCode(gridcode);
			// Thrown inside the try, so the message reaches the page through the catch block.
			if(gridDef == null){
				throw new RuntimeException("根据表格编码"+"("+gridcode+")"+"找不到对应的表格定义！！！");
			}
			
			String querymoduleid = gridDef.getQuerymoduleid();
			String autoQuery = gridDef.getAutoQuery();
			
			int pageRowNum = gridDef.getPageRowNum();
			String queryType = gridDef.getQueryType();
			String dataSource = gridDef.getDataSource();
			
			
			String singleSelected = gridDef.getSingleSelected();
			//toolbar的Code
			String toolbarcode = gridDef.getToolbarCode();
			//显示默认的toolBar
			String defaulttoolbar = gridDef.getDefalutToolbar();
			
			//表格是否是只读型的
			String readonly = gridDef.getGridReadOnly();
			//表格格式
			String gridPanelType = gridDef.getGridPanelType();
			
			// Denial logs every request parameter name and value before throwing, and the catch
			// block prints the message.
			if(!QuerySupport.hasRight(session, querymoduleid)){
				
				Enumeration en = request.getParameterNames();
				while(en.hasMoreElements()) {
					String name = (String)en.nextElement();
					String v = request.getParameter(name);
					
					log.error("参数名："+name+",参数值:"+v+"\n");	
				}
							
				throw new RuntimeException("你没有权限访问此操作" + "("+querymoduleid+")！！！");
			
			}
			
			//根据查询类别取得数据提供工厂
			AbstractDataProviderFactory factory = ExtJsgridQueryServlet.getFactory(queryType);
			// A null factory means queryType matched none of those ExtJsgridQueryServlet knows.
			if(factory == null){
				throw new RuntimeException("查询类别不正确，暂时只支持table、query、selfQuery三种类型");
			}

			StringBuffer gridBuf = new StringBuffer();
			
			// The provider's map supplies the reader fields and the column list under the Const
			// keys read below.
			IDataProvider provider = factory.createDataProvider(gridcode);
			Map gridInfoMap = provider.retGridInfo(sc,gridDef);
			
			//表格json reader
			Object jsonReader = gridInfoMap.get(Const.GRID_JSON_READER);
			// Converts the reader object to JSON array text, which becomes the store's field list.
			JSONArray reader = JSONArray.fromObject(jsonReader);
			
			// Emits e.g. var g = new JSNavigatorUpdateGrid('g','c1','20'); with pageRowNum passed
			// as a quoted string.
			gridBuf.append("var ");
			gridBuf.append(gridname);
			gridBuf.append(" = new JSNavigatorUpdateGrid");
			gridBuf.append("(");
			gridBuf.append("'"+gridname + "'");
			gridBuf.append(",");
			gridBuf.append("'"+gridcode + "'");
			gridBuf.append(",");
			gridBuf.append("'"+pageRowNum+"'");
			gridBuf.append(");");
			
			//在实例化表格前进行什么动作,可有,可无
			if(beforeNewInstanceMethod != null && !"".equals(beforeNewInstanceMethod)){
				
				// Runs in the browser right after the grid object is constructed, before the
				// store, column model or panel exist.
				gridBuf.append(beforeNewInstanceMethod);
				gridBuf.append("();");
				
			}
			
			//生成store
			gridBuf.append(" var ");
			// Stored as gridname_jsonReader so the store's JsonReader below can use it as fields,
			// with rows read from the 'rows' root.
			gridBuf.append(gridname + "_jsonReader = ");
			gridBuf.append(reader.toString());
			gridBuf.append(";");
	
			gridBuf.append(" var ");
			gridBuf.append(gridname+"_store");
			gridBuf.append(" = ");
			gridBuf.append("new Ext.data.Store({");
			// The query URL is built in the browser from constants on JSNavigatorUpdateGrid.
			gridBuf.append(" url: JSNavigatorUpdateGrid.SERVLET_URL + JSNavigatorUpdateGrid.ACTION_QUERY,");
			gridBuf.append(" reader: new Ext.data.JsonReader({root:'rows',fields:" + gridname + "_jsonReader})");
			gridBuf.append("});");
			
			//定义只读型的
			if(readonly!=null && "false".equals(readonly)){
				gridBuf.append(" var readonly = false;");
			}
			else{
				gridBuf.append(" var readonly = true;");
			}
			
			//表格定义column列格式
			List jsonColumn = (List)gridInfoMap.get(Const.GRID_JSON_Column);
			
			gridBuf.append(" var cmList = new Array();");
			// A 30-pixel row-number column always comes first, ahead of the defined columns.
			gridBuf.append("cmList.push(new Ext.grid.RowNumberer({'width':30}));");

			// Each column map becomes one obj pushed onto cmList; a null column list throws here
			// and is reported through the catch block.
			int length = jsonColumn.size();
			for(int i = 0 ; i < length ; i++){
				Map value = (Map)jsonColumn.get(i);
				
				// obj is redeclared each pass, which works because each object is pushed before
				// the next pass replaces it.
				gridBuf.append(" var obj = {};");
				gridBuf.append("obj['header'] = ");
				gridBuf.append("'");
				gridBuf.append(value.get("header"));
				gridBuf.append("'");
				gridBuf.append(";");
								
				//设置列宽
				if(value.get("width")!=null && !"".equals(value.get("width"))){
					gridBuf.append("obj['width'] = ");
					gridBuf.append(value.get("width"));
					gridBuf.append(";");
				}
				
				//设置是否隐藏
				if(value.get("hidden")!=null && !"".equals(value.get("hidden"))){
					gridBuf.append("obj['hidden'] = ");
					// new Boolean(String) is true only for "true" in any case, so "TRUE" gives
					// true and "yes" gives false.
					gridBuf.append(new Boolean(value.get("hidden").toString()));
					gridBuf.append(";");
				}
				gridBuf.append("obj['dataIndex'] = ");
				gridBuf.append("'");
				gridBuf.append(value.get("dataIndex"));
				gridBuf.append("'");
				gridBuf.append(";");
				
				//增加是否sortable动作
				String sortable = (String)(value.get("sortable"));
				// A non-String value throws ClassCastException at the cast; anything but the exact
				// "false" makes the column sortable.
				if(sortable != null && "false".equals(sortable)){
					gridBuf.append("obj['sortable'] = false;");
				}
				else{
					gridBuf.append("obj['sortable'] = true;");
				}
				
				//增加字符render处理
				gridBuf.append("obj['renderer'] = ");
				// Emitted unquoted as a script expression such as a function name; an absent key
				// appends the text null.
				gridBuf.append(value.get("renderer"));
				gridBuf.append(";");
				
				//增加数据类型
				String type = (String)(value.get("type"));
				gridBuf.append("obj['type'] = ");
				// Type and precision are quoted, so a missing value becomes the string 'null' in
				// the browser.
				gridBuf.append("'"+type+"'");
				gridBuf.append(";");
				
				String precision = (String)(value.get("precision"));
				gridBuf.append("obj['precision'] = ");
				gridBuf.append("'"+precision+"'");
				gridBuf.append(";");
				
				//当type类型为int or float时，对列右对齐处理
				if(("int".equals(type) || "float".equals(type))){
					gridBuf.append("obj['align'] = 'right';");
					gridBuf.append("if(!obj['renderer']&&obj['type']=='float'){");
					gridBuf.append("if((obj['precision']=='2' ||obj['precision']=='717') && typeof(formatNumTwoPrecision)=='function')");
					gridBuf.append("obj['renderer'] = formatNumTwoPrecision;");
					gridBuf.append("else if((obj['precision']=='4'||obj['precision']=='727') && typeof(formatNumFourPrecision)=='function')");
					gridBuf.append("obj['renderer'] = formatNumFourPrecision;");
					gridBuf.append("}");
				}
				
				//如果是可编辑的情况
				String edittype = (String)value.get("edittype");
				// "list" evals editdata in the browser into a combo editor, and "checkbox" only
				// marks the type. Any other non-empty edittype gets no editor, while an empty or
				// absent one falls to the text-field branch.
				if(edittype!=null&&!"".equals(edittype)){
					if("list".equals(edittype)){
						String editdata = (String)value.get("editdata");
						
						gridBuf.append(" var listdata = eval(");
						gridBuf.append(editdata);
						gridBuf.append(");");
						
						gridBuf.append("obj['editor'] = createComBoxField(listdata,readonly);");
						gridBuf.append("obj['edittype'] = 'list';");
						gridBuf.append("obj['editdata'] = listdata;");
					}
					else if("checkbox".equals(edittype)){
						gridBuf.append("obj['edittype'] = 'checkbox';");
					}
				}
				//增加editor
				else{
					// The text field takes its readOnly flag from the readonly variable emitted
					// earlier.
					gridBuf.append("obj['editor']"+" = "+"new Ext.form.TextField({readOnly : readonly})" + ";");
				}
				
				
				gridBuf.append(" cmList.push(obj);");
			}
			
			// Emitted after the loop so the column model receives every pushed column.
			gridBuf.append(" var cm = new Ext.grid.ColumnModel(cmList);");
			
			gridBuf.append(" var ");
			gridBuf.append(gridname + "_grid" + " = " + "new ");
			// Only the exact "EditorGridPanel" selects the editor panel; null or any other value
			// gives a plain GridPanel.
			if(gridPanelType!=null&&"EditorGridPanel".equals(gridPanelType)){
				gridBuf.append("Ext.grid.EditorGridPanel");
			}
			else{
				gridBuf.append("Ext.grid.GridPanel");
			}
			gridBuf.append("({");
			
			//加入grid所以设置属性
			gridBuf.append("height:");
			gridBuf.append(height);
			gridBuf.append(",");
			
			gridBuf.append("autoscroll:true,");
			
			//编辑所需的点击次数，默认双击
			gridBuf.append("clicksToEdit:");
			gridBuf.append(clicksToEdit);
			gridBuf.append(",");
			
			//给表格添加store
			gridBuf.append("store:");
			gridBuf.append(gridname+"_store" + ",");
			
			//给表格添加parent
			gridBuf.append("parent:");
			// parent points at the JSNavigatorUpdateGrid object declared at the start of the
			// script.
			gridBuf.append(gridname + ",");
			
			//给表格添加cm
			gridBuf.append("cm:cm,");
			
			//根据情况添加表格的toolbar
			String tbar = genTopbar(request ,gridname,defaulttoolbar,toolbarcode);
			if(!(tbar == null || "".equals(tbar))){
				gridBuf.append("tbar:[");
				gridBuf.append(tbar);
				gridBuf.append("],");
			}
			
			//初始化表格，将一些函数指定到表格上
			gridBuf.append(" viewConfig: new Ext.grid.GridView({getRowClass : ");
			// Row styling is taken from the grid object's getRowClass function.
			gridBuf.append(gridname + ".getRowClass}),");

			//表格初始化 设定是否单选表格
			gridBuf.append(" selModel: new Ext.grid.RowSelectionModel({singleSelect:");
			// Single selection is on unless the value is null, empty or exactly "false"; e.g.
			// "true" or "1" turns it on.
			if(singleSelected != null && !"".equals(singleSelected) && !"false".equals(singleSelected)){
				gridBuf.append(" true}),");
			}
			else{
				gridBuf.append(" false}),");
			}
			
			gridBuf.append("loadMask: {msg:'正在查找数据...'},");
			
			//下面是bbar的设置，包括显示按钮及加入保存表格列位置的属性

			gridBuf.append(" bbar:[");
			gridBuf.append(" {");
			gridBuf.append(" id:'"+gridname+"_pageFirst',");
			gridBuf.append(" text:'首页',");
			gridBuf.append(" tooltip:'跳向第一页',");
			gridBuf.append("  iconCls:'bmenuGridFirstPage',");
			gridBuf.append("  handler:");
			gridBuf.append(gridname + ".goFirst,");
			gridBuf.append("  parentgrid:");
			gridBuf.append(gridname);
			gridBuf.append(" }");
			gridBuf.append(",");			
			gridBuf.append("'-',");
			gridBuf.append(" {");
			gridBuf.append(" id:'"+gridname+"_pagePre',");
			gridBuf.append(" text:'上一页',");
			gridBuf.append(" tooltip:'跳向上一页记录',");
			gridBuf.append("  iconCls:'bmenuGridPrePage',");
			gridBuf.append("  handler:");
			gridBuf.append(gridname + ".prev,");
			gridBuf.append("  parentgrid:");
			gridBuf.append(gridname);
			gridBuf.append(" }");
			gridBuf.append(",");			
			gridBuf.append("'-',");
			gridBuf.append(" {");
			gridBuf.append(" id:'"+gridname+"_pageNext',");
			gridBuf.append(" text:'下一页',");
			gridBuf.append(" tooltip:'跳向下一页记录',");
			gridBuf.append("  iconCls:'bmenuGridNextPage',");
			gridBuf.append("  handler:");
			gridBuf.append(gridname + ".next,");
			gridBuf.append("  parentgrid:");
			gridBuf.append(gridname);
			gridBuf.append(" }");
			gridBuf.append(",");			
			gridBuf.append("'-',");
			gridBuf.append(" {");
			gridBuf.append(" id:'"+gridname+"_pageLast',");
			gridBuf.append(" text:'末页',");
			gridBuf.append(" tooltip:'跳向最后一页',");
			gridBuf.append("  iconCls:'bmenuGridLastPage',");
			gridBuf.append("  handler:");
			gridBuf.append(gridname + ".goLast,");
			gridBuf.append("  parentgrid:");
			gridBuf.append(gridname);
			gridBuf.append(" }");
			gridBuf.append(",");			
			gridBuf.append("'-',");
			gridBuf.append(" {");
			gridBuf.append(" text:'跳向',");
			gridBuf.append(" tooltip:'双击可跳向指定页面',");
			gridBuf.append("  handler:");
			gridBuf.append(gridname + ".directGoto,");
			gridBuf.append("  parentgrid:");
			gridBuf.append(gridname);
			gridBuf.append(" }");
			gridBuf.append(",");		
			gridBuf.append("new Ext.form.TextField({width:50,id:'"+gridname+"_page',");
			gridBuf.append("parentgrid:");
			gridBuf.append(gridname + "}),");
			gridBuf.append("'-',");
			gridBuf.append(" {");
			gridBuf.append(" text:'保存表格设置',");
			gridBuf.append(" tooltip:'点击可保存表格列宽及列序',");
			gridBuf.append("  handler:");
			gridBuf.append(gridname + ".saveGridConfig,");
			gridBuf.append("  parentgrid:");
			gridBuf.append(gridname);
			gridBuf.append(" }");
			gridBuf.append(",");			
			gridBuf.append("new Ext.form.Label({width:50,id:'"+gridname+"_showquerytime',");
			gridBuf.append("parentgrid:");
			gridBuf.append(gridname + ",cls:'grid-row-pasesizeFifth'" + "}),");
			gridBuf.append("'-',");
			gridBuf.append(" {");
			gridBuf.append(" id:'"+gridname+"_pageSizeThirtdy',");
			gridBuf.append(" text:'30',");
			gridBuf.append(" tooltip:'每页显示30条记录',");
			gridBuf.append("  iconCls:'grid-row-pasesizeThirtdy',");
			gridBuf.append("  handler:");
			// The three page-size buttons share setPageRowNumAndQuery and differ only in id, text,
			// tooltip and iconCls.
			gridBuf.append(gridname + ".setPageRowNumAndQuery,");
			gridBuf.append("  parentgrid:");
			gridBuf.append(gridname);
			gridBuf.append(" }");
			gridBuf.append(",");			
			gridBuf.append("'-',");
			gridBuf.append(" {");
			gridBuf.append(" id:'"+gridname+"_pageSizeFifth',");
			gridBuf.append(" text:'50',");
			gridBuf.append(" tooltip:'每页显示50条记录',");
			gridBuf.append("  iconCls:'grid-row-pasesizeFifth',");
			gridBuf.append("  handler:");
			gridBuf.append(gridname + ".setPageRowNumAndQuery,");
			gridBuf.append("  parentgrid:");
			gridBuf.append(gridname);
			gridBuf.append(" }");
			gridBuf.append(",");			
			gridBuf.append("'-',");
			gridBuf.append(" {");
			gridBuf.append(" id:'"+gridname+"_pageSizeHundred',");
			gridBuf.append(" text:'100',");
			gridBuf.append(" tooltip:'每页显示100条记录',");
			gridBuf.append("  iconCls:'grid-row-pasesizeHundred',");
			gridBuf.append("  handler:");
			gridBuf.append(gridname + ".setPageRowNumAndQuery,");
			gridBuf.append("  parentgrid:");
			gridBuf.append(gridname);
			gridBuf.append(" }");	
			gridBuf.append(",");	
			gridBuf.append("'-'");		
			gridBuf.append("]");
			
			// Closes both the config object and the panel constructor call.
			gridBuf.append(" });");
			
			//下面是关于快捷键的设置
			if(toolbarcode != null && !"".equals(toolbarcode)){
				
				ToolBar tb = HandlerFactory.newInstance().findToolBarByCode(toolbarcode);
				ToolButton[] btns = tb.getToolButtons();
				
				int btnlength = btns.length;
				for(int i = 0 ; i < btnlength; i++){
					ToolButton btn = btns[i];
					
					//只需要考虑权限的情况
					ButtonAdapter adapter = OperatorPool.retButtonAdapter(btn);
					// Uses the same displayed(session) filter as genTopbar, so shortcuts are
					// registered only for buttons shown in the top bar.
					if(adapter.displayed(session)){
						String shortCutKey = btn.getShortcutkey();
						
						if(!(shortCutKey == null || "".equals(shortCutKey))){
							String moduleid = btn.getModuleId();
							String action = adapter.retTarget();
							
							// shortCutKey sits outside the quotes and is concatenated in the
							// browser; e.g. a key of 83 gives 'ctrlKey$83', bound to the adapter's
							// target and the button's module id.
							gridBuf.append(" keySupport.registerMenuShortCutKey(document,'ctrlKey$' + "+shortCutKey+","+action+",{'id':'"+moduleid+"'});");
						}
					}
				}
			}
			
			
			//调用方法初始化表格
			gridBuf.append(gridname + ".init(");
			gridBuf.append(gridname + "_grid);");
			
			//在表格初始化后进行什么动作,可有,可无
			if(beforeInitMethod != null && !"".equals(beforeInitMethod)){

				// Despite its parameter name, this hook is emitted after the init call.
				gridBuf.append(beforeInitMethod);
				gridBuf.append("();");	
			}
			
			// Only the exact string "true" triggers the automatic first query.
			if(autoQuery!=null&&"true".equals(autoQuery)){
				gridBuf.append(gridname + ".autoQuery();");
			}
			
			// The script is written only once the buffer is complete, so an exception while
			// building it prints no partial script.
			out.print("<script>");
			out.print(gridBuf.toString());
			out.print("</script>");
			
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			// A null exception message passes through escapeHtml unchanged, and println then
			// prints "null".
			out.println(escapeHtml(ex.getMessage()));
		}
	
	}
	
	/**
	 * Null passes through. Five characters are replaced, e.g. "<a & 'b'>" becomes "&lt;a &amp;
	 * &#39;b&#39;&gt;".
	 */
	private static String escapeHtml(String text){
		if(text == null) return null;
		StringBuffer sb = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns the comma-separated top-bar items without the surrounding brackets, and doGet wraps
	 * them. Each button is followed by ",'-'," and the last item is always the hidden no-record
	 * entry, so no trailing comma is left.
	 */
	private String genTopbar(HttpServletRequest request,String gridname,String defaulttoolbar,String toolbarcode) throws Exception{
		
		StringBuffer buf = new StringBuffer();
		
		//如果defaulttoolbar的值为none则不显示默认的toolbar按钮
		if(!"none".equals(defaulttoolbar)){
			
			String showSetPageNumDialog = request.getParameter(SHOW_SET_PAGEROWNUM_DIALOG);
			String showSortDialog = request.getParameter(SHOW_SORT_DIALOG);
			String showAdvQueryDialog = request.getParameter(SHOW_ADVQUERY_DIALOG);
			
			// e.g. an absent parameter shows the button, while "false" or "1" hides it.
			if(showSetPageNumDialog==null || "true".equals(showSetPageNumDialog)){		
				
				buf.append("{");
				buf.append(" text:'自定义条数',");
				buf.append(" handler:");
				buf.append(gridname + ".setPageRowNumDialog,");
				buf.append(" tooltip:'可设置每页显示数目',");
				buf.append("  iconCls:'bmenuSetPageRowNum',");
				buf.append("  parentgrid:");
				buf.append(gridname);
				buf.append(" }");
				buf.append(",'-',");
				
			}
			
			//增加高级查询动作
			if(showAdvQueryDialog==null || "true".equals(showAdvQueryDialog)){
				
				buf.append("{");
				buf.append(" text:'&nbsp;&nbsp;高级查询',");
				buf.append(" handler:");
				buf.append(gridname + ".advancedQueryDialog,");
				buf.append(" tooltip:'可支持该高级功能进行查询',");
				buf.append("  iconCls:'bmenuAdvQuery',");
				buf.append("  parentgrid:");
				buf.append(gridname);
				buf.append(" }");
				buf.append(",'-',");
					
			}
			
			//增加设置排序动作
			if(showSortDialog==null || "true".equals(showSortDialog)){
				
				buf.append("{");
				buf.append(" text:'&nbsp;排&nbsp;序',");
				buf.append(" handler:");
				buf.append(gridname + ".orderFieldsDialog,");
				buf.append(" tooltip:'可对所有记录进行排序',");
				buf.append("  iconCls:'bmenuGridSort',");
				buf.append("  parentgrid:");
				buf.append(gridname);
				buf.append(" }");
				buf.append(",'-',");
					
			}		
			
			// In "sns" mode two buttons are added whose handlers are page-level functions, not
			// members of the grid object.
			if("sns".equals(defaulttoolbar)){
				
				//选中动作
				buf.append("{");
				buf.append(" text:'&nbsp;选&nbsp;中',");
				buf.append(" handler:");
				buf.append("selectAndcloseGrid,");
				buf.append(" tooltip:'选中记录并且返回',");
				buf.append("  iconCls:'bmenuGridSelect',");
				buf.append("  parentgrid:");
				buf.append(gridname);
				buf.append(" }");
				buf.append(",'-',");
								
				//清空条件查询情况
				buf.append("{");
				buf.append(" text:'&nbsp;清&nbsp;空&nbsp;记&nbsp;录',");
				buf.append(" handler:");
				buf.append("clearConditionAndQuery,");
				buf.append(" tooltip:'可清空当前查询条件再次查询',");
				buf.append("  iconCls:'bmenuQuery',");
				buf.append("  parentgrid:");
				buf.append(gridname);
				buf.append(" }");
				buf.append(",'-',");
							
			}

		}
		
		//表格自带了toolbar按钮，则需要对自带按钮进行验证
		if(!(toolbarcode == null||"".equals(toolbarcode))){
			HttpSession session = request.getSession();
			ToolBar tb = HandlerFactory.newInstance().findToolBarByCode(toolbarcode);
			
			// Thrown to doGet, whose catch block prints the message instead of the grid script.
			if(tb == null){
				throw new RuntimeException("根据菜单编码"+"("+toolbarcode+")"+"找不到对应的菜单栏定义！！！");
			}
			
			ToolButton[] btns = tb.getToolButtons();
			int length = btns.length;
			for(int i = 0; i < length ; i++){
				ToolButton btn = btns[i];
				
				//只需要考虑权限的情况
				ButtonAdapter adapter = OperatorPool.retButtonAdapter(btn);
				if(adapter.displayed(session)){
					buf.append("{");
					
					// An id is given only when the button has a non-empty module id.
					if(!(btn.getModuleId()==null|| "".equals(btn.getModuleId()))){
						buf.append("id:");
						buf.append("'"+btn.getModuleId()+"'");
						buf.append(",");
					}
					
					buf.append(" text:");
					// Text, tooltip and iconCls are quoted, while the handler from retTarget is
					// emitted unquoted as a script expression.
					buf.append("'"+adapter.retText(session)+"'");
					buf.append(",");
					buf.append(" handler:");
					buf.append(adapter.retTarget());
					buf.append(",");
					buf.append(" tooltip:");
					buf.append("'"+adapter.retTooltip()+"'");
					buf.append(",");
					buf.append(" iconCls:");
					buf.append("'"+adapter.retIconcls()+"'");
					buf.append(",");
					buf.append(" parentgrid:");
					buf.append(gridname);
					buf.append(" }");
					buf.append(",'-',");				
				}
			}
		}
		
		// Always appended and starts hidden; its fixed gridname-based id lets script code find it.
		buf.append("{");
		buf.append(" id:'"+gridname+"_noRecord',");
		buf.append(" text:'  没  有  记  录  ！！！',");
		buf.append(" iconCls:'grid-row-NoRecord',");
		buf.append(" disabled:false,");
		buf.append(" hidden:true");
		buf.append(" }");
		
		return buf.toString();

	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST requests get the same handling as GET, reading the same parameters.
		this.doGet(request,response);
	}
}
