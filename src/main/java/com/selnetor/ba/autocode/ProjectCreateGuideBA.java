/*
 * Writes the database configuration rows for a generated function and asks Generator to create or
 * delete that function's main config file. Each of the three public generate methods (single
 * table, master-detail, query-only) checks its arguments and lowercases them. It then opens one
 * connection with auto-commit off and calls the private insert helpers in a fixed order on that
 * connection, calls Generator, and commits. Any exception rolls the work back and is rethrown. The
 * helpers build every id from a prefix and the function code, so module ids, message keys, toolbar
 * codes, form codes and grid codes match across the tables. Button ids and attribute ids continue
 * from the current column maximum, and deleteEntityFunc removes the same rows with child tables
 * before parent tables.
 */
package com.selnetor.ba.autocode;

import com.selnetor.pub.utils.StringUtil;
import com.selnetor.utils.Const;
import com.selnetor.utils.Generator;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用于生成工程创建的相关数据
 */
@SuppressWarnings("unchecked")
public class ProjectCreateGuideBA {
	/**
	 * Shared logger: the generate and delete methods log each caught exception's message here
	 * before they roll back and rethrow.
	 */
	private static Log log = LogFactory.getLog(ProjectCreateGuideBA.class.getName());

	/**
	 * Action suffix appended to prefix plus converted function code, giving a child module id such
	 * as "Func" + code + "Append". insertModule, insertDevMultilangmsg and the toolbar helpers all
	 * build ids with these constants, so a change here changes every table's references at once.
	 */
	public static String MODULE_APPEND = "Append";// 新增

	public static String MODULE_EDIT = "Edit";// 修改

	public static String MODULE_DELETE = "Delete";// 删除

	public static String MODULE_SAVE = "Save";// 保存

	/**
	 * Spelled with a capital L. The download module row, its message key, its toolbar button and
	 * the grids' downloadmoduleid are all built from this constant, so they only match while they
	 * share it.
	 */
	public static String MODULE_DOWNLOAD = "DownLoad";// 下载

	/**
	 * Added for every project type, query-only included; the grid helpers store the id built from
	 * it as querymoduleid.
	 */
	public static String MODULE_NORQUERY = "NorQuery";// 普通查询

	// 从单添加
	public static String MODULE_DTLAPPEND = "DtlAppend";
	
	// 从单编辑
	public static String MODULE_DTLEDIT = "DtlEdit";
	
	// 从单删除
	public static String MODULE_DTLDELETE = "DtlDelete";

	/**
	 * Form-code suffix for the query form. insertForm builds "entity" + converted code + this
	 * value, and the generate methods only call it when query fields were passed.
	 */
	public static String NORQUERY_FORM = "NorQueryForm";

	/**
	 * Form-code suffix for the edit form of the single table, or of the master table in a
	 * master-detail function; query-only functions never create this form.
	 */
	public static String EDIT_FORM = "EditForm";
	
	/**
	 * Used only by genMultiEntityFunc, for the detail table's edit form. A master-detail function
	 * can therefore own up to three forms under one project code.
	 */
	public static String DETAIL_EDIT_FORM = "DetailEditForm";

	/**
	 * 生成SE工程的相关数据
	 * 
	 * @param pcode
	 *            功能代码
	 * @param pname
	 *            功能名称
	 * @param pmoduleid
	 *            父模块id
	 * @param tableName
	 *            表名
	 * @param primarykey
	 *            主健
	 * @throws SQLException
	 */
	public void genSingleEntityFunc(HttpServletRequest request, String pcode,
			String pname, String pmoduleid, String tableName,
			String primarykey, String[] queryFields) throws SQLException,
			Exception {
		// Every argument except request and queryFields must be non-null and non-empty.
		// queryFields may be null or empty, in which case no query form is written.
		if (pcode == null || pcode.equals("") || pname == null
				|| pname.equals("") || pmoduleid == null
				|| pmoduleid.equals("") || tableName == null
				|| tableName.equals("") || primarykey == null
				|| primarykey.equals("")) {
			throw new RuntimeException("功能编号、功能名称、父结点、数据表名和表对应的主键都不能为空");
		}

		// Lowercasing here fixes the case of every stored project code, toolbar code and grid
		// code. deleteEntityFunc lowercases its pcode the same way, so input "Abc" is later found
		// again as "abc".
		pcode = pcode.toLowerCase();
		tableName = tableName.toLowerCase();
		primarykey = primarykey.toLowerCase();

		Connection con = null;
		try {
			// One connection with auto-commit off carries every insert below, so all tables are
			// written together or rolled back together.
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);

			// 1.动态模块配置--------------------------------------------------------

			// 页面Func部分
			insertModule(con, "Func", Const.MODULE_CLASSTYPE_FUNC, pcode,
					pmoduleid, Const.PROJECT_TYPE_SE);

			// 多语言配置-----------------------------------------------------
			// 页面Func部分
			insertDevMultilangmsg(con, "Func", pcode, pname,
					Const.PROJECT_TYPE_SE);

			// 2.工程配置表----------------------------------------------------------
			insertProjectCfg(con, "Func", Const.PROJECT_TYPE_SE,
					Const.PROJECT_CLASSTYPE_FUNC, pcode);

			// 3.工具条配置表--------------------------------------------------------
			// 页面Func部分
			insertToolBarCfg(con, "Func", pcode);

			// 4.形配置信息表--------------------------------------------------------
			// 页面Func部分
			// 查询form
			if (queryFields != null && queryFields.length != 0)
				insertForm(con, NORQUERY_FORM, pname + "查询界面FORM", pcode,
						queryFields);

			// 5.形配置信息(多表形)信息表-------------------------------------------------
			// 页面Func部分
			insertGridCfg(con, "Func", pcode, pname, tableName, primarykey);

			// 编辑Form
			String[] editFields = selectTableField(con, tableName);
			// Edit-form attributes come from the fields registered for the table in
			// sys_entityattribute, not from the caller. If none are registered, the form row is
			// still inserted but with no attribute rows.
			insertForm(con, EDIT_FORM, pname + "编辑界面FORM", pcode, editFields);

			// ---------------------------------------------------------------------------
			// 工程主配置json文件------
			Generator.genSeMainCfgFile(request, "Func", pcode, pname, tableName,
					primarykey, queryFields);

			// Commit comes only after Generator has produced the main config file, so an exception
			// from file generation also undoes every row inserted above.
			con.commit();
		} catch (SQLException ex) {
			// Only the message is logged here; the exception is rethrown after the rollback, so
			// the caller receives the original failure.
			log.error(ex.getMessage());
			try {
				con.rollback();
			} catch (SQLException ex1) {
				// A failed rollback is logged with its stack trace and swallowed. The original
				// exception is what propagates, not this one.
				log.error(ex1.getMessage(), ex1);
			}
			throw ex;
		} catch (Exception ex) {
			// Any non-SQL exception, for example one raised while generating the config file,
			// takes the same rollback-and-rethrow path.
			log.error(ex.getMessage());
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw ex;
		} finally {
			// DbUtils.closeQuietly skips a null connection and suppresses errors while closing, so
			// this also runs when the connection could not be obtained.
			DbUtils.closeQuietly(con);
		}
	}

	/**
	 * 生成ME工程的相关数据
	 * 
	 * @param pcode
	 *            功能代码
	 * @param pname
	 *            功能名称
	 * @param pmoduleid
	 *            父模块id
	 * @param masterTableName
	 *            主表表名
	 * @param masterPrimarykey
	 *            主健
	 * @param detailTableName
	 *            从表表名
	 * @param detailPrimaryKey
	 *            主健
	 * @throws SQLException
	 */
	public void genMultiEntityFunc(HttpServletRequest request, String pcode,
			String pname, String pmoduleid, String masterTableName,
			String masterPrimarykey, String detailTableName,
			String detailPrimaryKey, String[] queryFields) throws SQLException,
			Exception {

		// Same checks as the single-table case, extended to the detail table name and detail key;
		// all seven named arguments must be non-empty.
		if (pcode == null || pcode.equals("") || pname == null
				|| pname.equals("") || pmoduleid == null
				|| pmoduleid.equals("") || masterTableName == null
				|| masterTableName.equals("") || masterPrimarykey == null
				|| masterPrimarykey.equals("") || detailTableName == null
				|| detailTableName.equals("") || detailPrimaryKey == null
				|| detailPrimaryKey.equals("")) {
			throw new RuntimeException("功能编号、功能名称、父结点、主从数据表名和主从表对应的主键都不能为空");
		}

		// The table and key names are lowercased along with the code, so grid datasource and
		// dataindex values are stored lowercase; selectTableField uppercases the name again for
		// its own lookup.
		pcode = pcode.toLowerCase();
		masterTableName = masterTableName.toLowerCase();
		masterPrimarykey = masterPrimarykey.toLowerCase();
		detailTableName = detailTableName.toLowerCase();
		detailPrimaryKey = detailPrimaryKey.toLowerCase();

		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);

			// 1.动态模块配置--------------------------------------------------------
			// 页面Func部分
			insertModule(con, "Func", Const.MODULE_CLASSTYPE_FUNC, pcode,
					pmoduleid, Const.PROJECT_TYPE_ME);

			// Adds the detail append, edit and delete module rows. They use the same parent id,
			// "Func" + converted code, as the page row insertModule has just written.
			insertDtlModule(con, "Func", Const.MODULE_CLASSTYPE_FUNC, pcode,
					pmoduleid);

			// 多语言配置-----------------------------------------------------
			// 页面Func部分
			insertDevMultilangmsg(con, "Func", pcode, pname,
					Const.PROJECT_TYPE_ME);

			// Message rows for the three detail modules. Without them, the module_name keys
			// written by insertDtlModule would have no matching dev_multilangmsg row.
			insertDtlDevMultilangmsg(con, "Func", pcode, pname);

			// 2.工程配置表----------------------------------------------------------
			insertProjectCfg(con, "Func", Const.PROJECT_TYPE_ME,
					Const.PROJECT_CLASSTYPE_FUNC, pcode);

			// 3.工具条配置表--------------------------------------------------------
			// 页面Func部分
			insertMultiToolBarCfg(con, "Func", pcode);

			// 4.形配置信息表--------------------------------------------------------
			// 页面Func部分
			// 查询form
			if (queryFields != null && queryFields.length != 0)
				insertForm(con, NORQUERY_FORM, pname + "查询界面FORM", pcode,
						queryFields);

			// 5.形配置信息(多表形)信息表-------------------------------------------------
			// 页面Func部分
			insertMultiGridCfg(con, "Func", pcode, pname, masterTableName,
					masterPrimarykey, detailTableName, detailPrimaryKey);

			// 编辑Form
			String[] masterEditFields = selectTableField(con, masterTableName);
			// The master edit form reuses the EDIT_FORM suffix, so its form code is the same one a
			// single-table function with the same code would get.
			insertForm(con, EDIT_FORM, pname + "总表编辑界面FORM", pcode,
					masterEditFields);
			
			// Detail fields are looked up separately, by the detail table name.
			String[] detailEditFields = selectTableField(con, detailTableName);
			// The DETAIL_EDIT_FORM suffix keeps this form code distinct from the master's: for one
			// code, the two codes differ only in ending with "EditForm" or "DetailEditForm".
			insertForm(con, DETAIL_EDIT_FORM, pname + "从表编辑界面FORM", pcode,
					detailEditFields);

			// ---------------------------------------------------------------------------
			// 工程主配置json文件------
			Generator.genMultiEntityMainCfgFile(request, "Func", pcode, pname,
					masterTableName, masterPrimarykey, detailTableName,
					detailPrimaryKey, queryFields);

			// The master-detail config file is generated inside the same transaction. Reaching
			// this line means every insert and the file step succeeded.
			con.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw ex;
		} finally {
			DbUtils.closeQuietly(con);
		}
	}

	/**
	 * 生成Query类型的工程配置数据
	 * 
	 * @param pcode
	 *            功能代码
	 * @param pname
	 *            功能名称
	 * @param pmoduleid
	 *            父模块id
	 * @param tableName
	 *            表名
	 * @param primarykey
	 *            主健
	 * @param queryFields
	 *            查询字段
	 * @throws SQLException
	 * @throws Exception
	 */
	public void genQueryEntityFunc(HttpServletRequest request, String pcode,
			String pname, String pmoduleid, String tableName,
			String primarykey, String[] queryFields) throws SQLException,
			Exception {
		// Query-only functions require the same five arguments as single-table ones; the query
		// fields remain optional.
		if (pcode == null || pcode.equals("") || pname == null
				|| pname.equals("") || pmoduleid == null
				|| pmoduleid.equals("") || tableName == null
				|| tableName.equals("") || primarykey == null
				|| primarykey.equals("")) {
			throw new RuntimeException("功能编号、功能名称、父结点、数据表名和表对应的主键都不能为空");
		}

		pcode = pcode.toLowerCase();
		tableName = tableName.toLowerCase();
		primarykey = primarykey.toLowerCase();

		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);

			// 1.动态模块配置--------------------------------------------------------

			// 页面Func部分
			insertModule(con, "Func", Const.MODULE_CLASSTYPE_FUNC, pcode,
					pmoduleid, Const.PROJECT_TYPE_QE);

			// 多语言配置-----------------------------------------------------
			// 页面Func部分
			insertDevMultilangmsg(con, "Func", pcode, pname,
					Const.PROJECT_TYPE_QE);

			// 2.工程配置表----------------------------------------------------------
			insertProjectCfg(con, "Func", Const.PROJECT_TYPE_QE,
					Const.PROJECT_CLASSTYPE_FUNC, pcode);

			// 3.工具条配置表--------------------------------------------------------
			// 页面Func部分
			insertQueryToolBarCfg(con, "Func", pcode);

			// 4.形配置信息表--------------------------------------------------------
			// 页面Func部分
			// 查询form
			if (queryFields != null && queryFields.length != 0)
				insertForm(con, NORQUERY_FORM, pname + "查询界面FORM", pcode,
						queryFields);

			// 5.形配置信息(多表形)信息表-------------------------------------------------
			// 页面Func部分
			insertGridCfg(con, "Func", pcode, pname, tableName, primarykey);

			// ---------------------------------------------------------------------------
			// 工程主配置json文件------
			Generator.genQueryMainCfgFile(request, "Func", pcode, pname,
					tableName, primarykey, queryFields);

			// A query-only function gets no edit form and no edit-action modules. The
			// PROJECT_TYPE_QE value passed above is what makes insertModule and
			// insertDevMultilangmsg skip append, edit, delete and save.
			con.commit();
		}catch (SQLException ex) {
			log.error(ex.getMessage());
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw ex;
		} finally {
			DbUtils.closeQuietly(con);
		}
	}

	// --------------------------------------保存相应的工程配置数据---------------------------------------------

	/**
	 * 保存模块数据
	 * 
	 * <pre>
	 *            存储的主界面模块，修改、新增、删除、保存、下载、查询
	 * </pre>
	 * 
	 * @param con
	 *            数据库链接
	 * @param prefix
	 *            前缀
	 * @param moduleclasstype
	 *            模块类型
	 * @param pcode
	 *            功能代码
	 * @param pmoduleid
	 *            父模块id
	 * @throws SQLException
	 */
	private void insertModule(Connection con, String prefix,
			String moduleclasstype, String pcode, String pmoduleid,
			String projectType) throws SQLException {
		// Writes the function's page row under the caller's parent module, followed by its action
		// rows, in one batch on the caller's connection.
		PreparedStatement pstm = null;
		// 入模块表
		StringBuffer hhsq_insertModule = new StringBuffer();
		hhsq_insertModule
				.append(" insert into sys_module(module_id,module_name,");
		hhsq_insertModule
				.append(" pmodule_id,module_entry,module_type,module_valid,");
		hhsq_insertModule
				.append(" module_classtype,module_pic_big) values( ?,?,?,?,?,?,?,?)");
		try {
			// The converted code is used for every module id below, while the entry URL lowercases
			// it again. For prefix "Func" and code "abc", the entry is "/to_func_abc_main.do" as
			// long as the conversion only changes letter case.
			pcode = StringUtil.firstCharToUpper(pcode);
			pstm = con.prepareStatement(hhsq_insertModule.toString());
			String moduleid = prefix + pcode;// 模块id Func{代码}
			// module_name stores a message key, not display text. insertDevMultilangmsg writes the
			// same key with the zh_cn label, and deleteEntityFunc finds messages through this
			// column.
			String modulename = "module." + moduleid
					+ ".name";// 相对应的多语言
			String entry = "/to_" + prefix.toLowerCase() + "_"
					+ pcode.toLowerCase() + "_main.do";// 入口
			// 0
			pstm.setString(1, moduleid);
			pstm.setString(2, modulename);
			pstm.setString(3, pmoduleid);
			pstm.setString(4, entry);
			// Module type "2" marks the function's page row; every action row below uses "3" and
			// points at this row through pmodule_id.
			pstm.setString(5, "2");
			pstm.setString(6, "1");
			pstm.setString(7, moduleclasstype);
			pstm.setString(8, "images/treenode.gif");
			// One prepared statement is reused for all rows. Each setString overwrites the
			// previous row's value before addBatch, so every row must set all eight parameters,
			// including the null image.
			pstm.addBatch();

			// 添加 doAppend
			pmoduleid = prefix + pcode;
			// From here the parent is the function's own page row, not the caller's parent module.
			// Append, edit, delete and save are skipped for query-only projects, so the batch
			// holds 3 rows for PROJECT_TYPE_QE and 7 otherwise.
			if (!projectType.equals(Const.PROJECT_TYPE_QE)) {
				moduleid = prefix + pcode + MODULE_APPEND;// 模块id Func{代码}Append
				modulename = "module." + moduleid
						+ ".name";// 相对应的多语言
				entry = "doAppend";// 入口
				// 1
				pstm.setString(1, moduleid);
				pstm.setString(2, modulename);
				pstm.setString(3, pmoduleid);
				pstm.setString(4, entry);
				pstm.setString(5, "3");
				pstm.setString(6, "1");
				pstm.setString(7, moduleclasstype);
				pstm.setString(8, null);
				pstm.addBatch();
			}

			// 编辑 doEdit
			if (!projectType.equals(Const.PROJECT_TYPE_QE)) {
				moduleid = prefix + pcode + MODULE_EDIT;// 模块id Func{代码}Edit
				modulename = "module." + moduleid
						+ ".name";// 相对应的多语言
				entry = "doEdit";// 入口
				// 2
				pstm.setString(1, moduleid);
				pstm.setString(2, modulename);
				pstm.setString(3, pmoduleid);
				pstm.setString(4, entry);
				pstm.setString(5, "3");
				pstm.setString(6, "1");
				pstm.setString(7, moduleclasstype);
				pstm.setString(8, null);
				pstm.addBatch();
			}

			// 删除 doDelete
			if (!projectType.equals(Const.PROJECT_TYPE_QE)) {
				moduleid = prefix + pcode + MODULE_DELETE;// 模块id Func{代码}Delete
				modulename = "module." + moduleid
						+ ".name";// 相对应的多语言
				entry = "doDelete";// 入口
				// 3
				pstm.setString(1, moduleid);
				pstm.setString(2, modulename);
				pstm.setString(3, pmoduleid);
				pstm.setString(4, entry);
				pstm.setString(5, "3");
				pstm.setString(6, "1");
				pstm.setString(7, moduleclasstype);
				pstm.setString(8, null);
				pstm.addBatch();
			}

			// 保存 doSave
			if (!projectType.equals(Const.PROJECT_TYPE_QE)) {
				moduleid = prefix + pcode + MODULE_SAVE;// 模块id Func{代码}Save
				modulename = "module." + moduleid
						+ ".name";// 相对应的多语言
				entry = "doSave";// 入口
				// 4
				pstm.setString(1, moduleid);
				pstm.setString(2, modulename);
				pstm.setString(3, pmoduleid);
				pstm.setString(4, entry);
				pstm.setString(5, "3");
				pstm.setString(6, "1");
				pstm.setString(7, moduleclasstype);
				pstm.setString(8, null);
				pstm.addBatch();
			}

			// 下载 doDownLoad
			moduleid = prefix + pcode + MODULE_DOWNLOAD;// 模块id
			// Func{代码}DownLoad
			modulename = "module." + moduleid + ".name";// 相对应的多语言
			// The download and query rows are added for every project type.
			entry = "doDownLoad";// 入口
			// 5
			pstm.setString(1, moduleid);
			pstm.setString(2, modulename);
			pstm.setString(3, pmoduleid);
			pstm.setString(4, entry);
			pstm.setString(5, "3");
			pstm.setString(6, "1");
			pstm.setString(7, moduleclasstype);
			pstm.setString(8, null);
			pstm.addBatch();

			// 查询 doNorQuery
			moduleid = prefix + pcode + MODULE_NORQUERY;// 模块id
			// Func{代码}NorQuery
			modulename = "module." + moduleid + ".name";// 相对应的多语言
			entry = "doNorQuery";// 入口
			// 6
			pstm.setString(1, moduleid);
			pstm.setString(2, modulename);
			pstm.setString(3, pmoduleid);
			pstm.setString(4, entry);
			pstm.setString(5, "3");
			pstm.setString(6, "1");
			pstm.setString(7, moduleclasstype);
			pstm.setString(8, null);
			pstm.addBatch();

			// 执行批量保存
			pstm.executeBatch();
		} finally {
			// Only the statement is closed; the connection belongs to the calling generate method,
			// which commits or rolls back.
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * 保存工程配置数据
	 * 
	 * @param con
	 *            数据库链接
	 * @param prefix
	 *            前缀
	 * @param projecttype
	 *            工模类型
	 * @param projectclasstype
	 *            项目类型
	 * @param pcode
	 *            功能代码
	 * @throws SQLException
	 */
	private void insertProjectCfg(Connection con, String prefix,
			String projecttype, String projectclasstype, String pcode)
			throws SQLException {
		PreparedStatement pstm = null;
		// 入工程配置表
		StringBuffer hhsq_insertProjectCfg = new StringBuffer();
		hhsq_insertProjectCfg
				.append(" insert into sys_projectcfg(project_code,module_id,project_type,project_classtype) ");
		hhsq_insertProjectCfg.append(" values( ?,?,?,? )");
		try {
			pstm = con.prepareStatement(hhsq_insertProjectCfg.toString());
			// project_code keeps the lowercase code while module_id uses the converted code. This
			// links the row to the page row written by insertModule.
			String moduleid = prefix + StringUtil.firstCharToUpper(pcode);// 模块id
			pstm.setString(1, pcode);
			pstm.setString(2, moduleid);
			pstm.setString(3, projecttype);
			pstm.setString(4, projectclasstype);
			// Exactly one project row per function; deleteEntityFunc removes it by project_code.
			pstm.executeUpdate();
		} finally {
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * 保存工具条配置数据
	 * 
	 * @param con
	 *            数据库链接
	 * @param prefix
	 *            前缀
	 * @param pcode
	 *            功能代码
	 * @throws SQLException
	 */
	private void insertToolBarCfg(Connection con, String prefix, String pcode)
			throws SQLException {
		PreparedStatement pstm = null;
		PreparedStatement selPstm = null;
		ResultSet selRs = null;

		// 入工具条表
		StringBuffer hhsq_insertToolbar = new StringBuffer();
		hhsq_insertToolbar
				.append(" insert into sys_toolbarcfg(toolbarcode,project_code,toolbarname) ");
		hhsq_insertToolbar.append(" values( ?,?,? )");
		try {
			pstm = con.prepareStatement(hhsq_insertToolbar.toString());
			// pcode is still the lowercase code at this point. For prefix "Func" and code "abc",
			// the toolbar code is "func-abc-menu", the value every button row below refers to.
			String toolbarcode = prefix.toLowerCase() + "-" + pcode + "-menu";// 工具条编号
			pstm.setString(1, toolbarcode);
			pstm.setString(2, pcode);
			pstm.setString(3, "主界面工具栏");
			pstm.executeUpdate();

			// Closed explicitly because pstm is reassigned to the button insert below; the finally
			// block only closes whichever statement pstm refers to last.
			pstm.close();
			// ---------------------------------------------------------------------

			// 获取最大的按钮编号
			String hhsq_maxid = " select max(toolbuttonid) toolbuttonid from sys_toolbuttoncfg d";
			// Button ids are numbered from the current maximum across the whole table, not per
			// toolbar.
			selPstm = con.prepareStatement(hhsq_maxid);
			selRs = selPstm.executeQuery();
			int maxid = 0;
			if (selRs.next()) {
				// On an empty table, max returns SQL NULL, which getInt reads as 0, so the first
				// button then gets id 1.
				maxid = selRs.getInt("toolbuttonid");
			}

			// Worked example: if the largest existing id is 40, the eight buttons below get ids 41
			// to 48 in the order they are added, with refresh last at 48.
			maxid++;// 最大的按钮编号

			// 入工具条按钮表
			StringBuffer hhsq_insertToolBtn = new StringBuffer();
			hhsq_insertToolBtn.append(" insert into sys_toolbuttoncfg(toolbuttonid,");
			hhsq_insertToolBtn
					.append(" toolbarcode,module_id,toolbartype,title,texthandler,");
			hhsq_insertToolBtn
					.append(" tooltip,iconcls,shortcutkey,buttonsort) values(");
			hhsq_insertToolBtn.append(" ?,?,?,?,?,?,?,?,?,?)");
			pstm = con.prepareStatement(hhsq_insertToolBtn.toString());

			// Converted only after the toolbar code is built, so the toolbar code keeps the
			// lowercase code while the module ids use the converted code.
			pcode = StringUtil.firstCharToUpper(pcode);
			
			// 新增
			String moduleid = prefix + pcode + MODULE_APPEND;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, moduleid);
			// "module" buttons reference a module id and leave title and texthandler null. The
			// clear and refresh buttons at the end are "text" buttons and do the opposite: null
			// module id, a message key as title, and a handler name.
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "单击可进行新增记录操作");
			pstm.setString(8, "bmenuAppend");
			pstm.setString(9, "73");
			pstm.setString(10, "10");
			pstm.addBatch();

			// 编辑
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_EDIT;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "单击可进行修改记录操作");
			pstm.setString(8, "bmenuEdit");
			pstm.setString(9, "77");
			pstm.setString(10, "20");
			pstm.addBatch();

			// 删除
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_DELETE;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "选择需要删除的记录进行删除，支持批量删除");
			pstm.setString(8, "bmenuDelete");
			pstm.setString(9, "46");
			pstm.setString(10, "30");
			pstm.addBatch();

			// 保存
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_SAVE;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "对记录编辑后，单击可保存记录");
			pstm.setString(8, "bmenuSave");
			pstm.setString(9, "83");
			pstm.setString(10, "40");
			pstm.addBatch();

			// 下载
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_DOWNLOAD;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "可下载查询后的记录");
			pstm.setString(8, "bmenuDownLoad");
			// Download and query have no shortcut key; only append, edit, delete and save carry a
			// value in column 9.
			pstm.setString(9, null);
			pstm.setString(10, "50");
			pstm.addBatch();

			// 查询
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_NORQUERY;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "查询记录");
			pstm.setString(8, "bmenuQuery");
			pstm.setString(9, null);
			// The query button gets buttonsort "1", the lowest value on this toolbar, even though
			// it is the sixth row added.
			pstm.setString(10, "1");
			pstm.addBatch();

			// 清空
			maxid++;// 最大的按钮编号
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, null);
			// Text buttons call a handler by name instead of opening a module, so module_id stays
			// null for them.
			pstm.setString(4, "text");
			pstm.setString(5, "operation.clearnorform.name");
			pstm.setString(6, "doClearQueryForm");
			pstm.setString(7, "清空当前界面查询信息");
			pstm.setString(8, "bmenuClear");
			pstm.setString(9, null);
			pstm.setString(10, "70");
			pstm.addBatch();

			// 刷新界面
			maxid++;// 最大的按钮编号
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, null);
			pstm.setString(4, "text");
			pstm.setString(5, "operation.refurbish.name");
			pstm.setString(6, "doWindowRefresh");
			pstm.setString(7, "刷新界面");
			pstm.setString(8, "bmenuRefresh");
			pstm.setString(9, null);
			pstm.setString(10, "80");
			pstm.addBatch();

			// 执行保存
			pstm.executeBatch();
		} finally {
			// With a null connection argument, closeQuietly closes only the result set and the
			// select statement; the connection stays open for the caller's transaction.
			DbUtils.closeQuietly(null, selPstm, selRs);
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * Query-only variant of insertToolBarCfg: same "func-<code>-menu" toolbar, but only download,
	 * query, clear and refresh buttons, with sort values 10, 1, 20 and 30.
	 */
	private void insertQueryToolBarCfg(Connection con, String prefix,
			String pcode) throws SQLException {
		PreparedStatement pstm = null;
		PreparedStatement selPstm = null;
		ResultSet selRs = null;

		// 入工具条表
		StringBuffer hhsq_insertToolbar = new StringBuffer();
		hhsq_insertToolbar
				.append(" insert into sys_toolbarcfg(toolbarcode,project_code,toolbarname) ");
		hhsq_insertToolbar.append(" values( ?,?,? )");
		try {
			pstm = con.prepareStatement(hhsq_insertToolbar.toString());
			// pcode is the lowercase code here, as in insertToolBarCfg, so both variants build the
			// same toolbar code for the same function.
			String toolbarcode = prefix.toLowerCase() + "-" + pcode + "-menu";// 工具条编号
			pstm.setString(1, toolbarcode);
			pstm.setString(2, pcode);
			pstm.setString(3, "主界面工具栏");
			pstm.executeUpdate();
			pstm.close();
			// ---------------------------------------------------------------------

			// 获取最大的按钮编号
			String hhsq_maxid = " select max(toolbuttonid) toolbuttonid from sys_toolbuttoncfg d";
			selPstm = con.prepareStatement(hhsq_maxid);
			selRs = selPstm.executeQuery();
			int maxid = 0;
			if (selRs.next()) {
				maxid = selRs.getInt("toolbuttonid");
			}

			// For example, an empty button table gives these four buttons ids 1 to 4; a maximum of
			// 40 gives 41 to 44.
			maxid++;// 最大的按钮编号

			// 入工具条按钮表
			StringBuffer hhsq_insertToolBtn = new StringBuffer();
			hhsq_insertToolBtn.append(" insert into sys_toolbuttoncfg(toolbuttonid,");
			hhsq_insertToolBtn
					.append(" toolbarcode,module_id,toolbartype,title,texthandler,");
			hhsq_insertToolBtn
					.append(" tooltip,iconcls,shortcutkey,buttonsort) values(");
			hhsq_insertToolBtn.append(" ?,?,?,?,?,?,?,?,?,?)");
			pstm = con.prepareStatement(hhsq_insertToolBtn.toString());

			pcode = StringUtil.firstCharToUpper(pcode);

			// 下载
			String moduleid = prefix + pcode + MODULE_DOWNLOAD;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "可下载查询后的记录");
			pstm.setString(8, "bmenuDownLoad");
			pstm.setString(9, null);
			pstm.setString(10, "10");
			pstm.addBatch();

			// 查询
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_NORQUERY;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "查询记录");
			pstm.setString(8, "bmenuQuery");
			pstm.setString(9, null);
			pstm.setString(10, "1");
			pstm.addBatch();

			// 清空
			maxid++;// 最大的按钮编号
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, null);
			pstm.setString(4, "text");
			pstm.setString(5, "operation.clearnorform.name");
			pstm.setString(6, "doClearQueryForm");
			pstm.setString(7, "清空当前界面查询信息");
			pstm.setString(8, "bmenuClear");
			pstm.setString(9, null);
			pstm.setString(10, "20");
			pstm.addBatch();

			// 刷新界面
			maxid++;// 最大的按钮编号
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, toolbarcode);
			pstm.setString(3, null);
			pstm.setString(4, "text");
			pstm.setString(5, "operation.refurbish.name");
			pstm.setString(6, "doWindowRefresh");
			pstm.setString(7, "刷新界面");
			pstm.setString(8, "bmenuRefresh");
			pstm.setString(9, null);
			pstm.setString(10, "30");
			pstm.addBatch();

			// 执行保存
			pstm.executeBatch();
		} finally {
			DbUtils.closeQuietly(null, selPstm, selRs);
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * 保存工程的窗体数据
	 * 
	 * @param con
	 *            数据库链接
	 * @param lastFix
	 *            后缀
	 * @param formName
	 *            窗体名称
	 * @param pcode
	 *            功能代码
	 * @param fields
	 *            字段
	 * @throws SQLException
	 */
	private void insertForm(Connection con, String lastFix, String formName,
			String pcode, String[] fields) throws SQLException {
		PreparedStatement pstm = null;
		PreparedStatement selPstm = null;
		ResultSet selRs = null;

		// 入窗体表
		StringBuffer hhsq_insertForm = new StringBuffer();
		hhsq_insertForm
				.append(" insert into sys_formcfg(formcode,project_code,formname) ");
		hhsq_insertForm.append(" values(?,?,?) ");
		try {
			pcode = StringUtil.firstCharToUpper(pcode);
			pstm = con.prepareStatement(hhsq_insertForm.toString());
			// The form code is "entity" + converted code + suffix, so suffix EDIT_FORM gives one
			// ending in "EditForm". The attribute rows below carry this code, and deleteEntityFunc
			// finds them through it.
			String formcode = "entity" + pcode + lastFix;
			pstm.setString(1, formcode);
			// The converted code is lowercased again for project_code so it matches the lowercase
			// code in the other tables and in deleteEntityFunc.
			pstm.setString(2, pcode.toLowerCase());
			pstm.setString(3, formName);
			pstm.executeUpdate();

			pstm.close();
			// ---------------------------------------------------------------------

			// 获取最大的字段id
			String hhsq_maxid = " select max(attributeid) attributeid from sys_attributecfg d";
			selPstm = con.prepareStatement(hhsq_maxid);
			selRs = selPstm.executeQuery();
			int maxid = 0;
			if (selRs.next()) {
				maxid = selRs.getInt("attributeid");
			}
			// Worked example: with a current maximum of 100 and fields {"Name", "Age"}, the two
			// rows get ids 101 and 102.
			maxid++;// 最大的字段id

			// 入字段表
			StringBuffer hhsq_insertFormAttr = new StringBuffer();
			hhsq_insertFormAttr
					.append(" insert into sys_attributecfg(attributeid,dtcode,");
			hhsq_insertFormAttr
					.append(" formcode,attributecode) values (?,?,?,?)");
			pstm = con.prepareStatement(hhsq_insertFormAttr.toString());
			// Callers never pass null here: query fields are checked before the call, and
			// selectTableField always returns an array. An empty array adds no attribute rows,
			// leaving only the form row.
			int length = fields.length;
			for (int i = 0; i < length; i++) {
				String fieldname = fields[i];// 字段名称

				pstm.setString(1, String.valueOf(maxid));
				// Each field is stored twice, uppercased as dtcode and lowercased as
				// attributecode, so "UserName" becomes "USERNAME" and "username".
				pstm.setString(2, fieldname.toUpperCase());
				pstm.setString(3, formcode);
				pstm.setString(4, fieldname.toLowerCase());
				pstm.addBatch();
				// 最大的字段id
				maxid++;
			}
			pstm.executeBatch();
		} finally {
			DbUtils.closeQuietly(null, selPstm, selRs);
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * 保存工程的多语言配置表数据
	 * 
	 * @param con
	 *            数据库链接
	 * @param prefix
	 *            前缀
	 * @param pcode
	 *            功能代码
	 * @param pname
	 *            功能名称
	 * @throws SQLException
	 */
	private void insertDevMultilangmsg(Connection con, String prefix,
			String pcode, String pname, String projectType) throws SQLException {
		PreparedStatement pstm = null;
		// 入多语言表
		StringBuffer hhsq_insertMsg = new StringBuffer();
		hhsq_insertMsg
				.append(" insert into dev_multilangmsg(multi_lang_msg_id,zh_cn) ");
		hhsq_insertMsg.append(" values( ?,? )");
		try {
			pcode = StringUtil.firstCharToUpper(pcode);
			pstm = con.prepareStatement(hhsq_insertMsg.toString());
			// 页面
			String moduleid = prefix + pcode;// 模块id
			String modulename = "module." + moduleid
					+ ".name";// 相对应的多语言
			// 0
			pstm.setString(1, modulename);
			// The page row's text is the function name; the action rows get fixed Chinese labels.
			pstm.setString(2, pname);
			pstm.addBatch();

			// 语言-页面-添加 doAppend
			if (!projectType.equals(Const.PROJECT_TYPE_QE)) {
				moduleid = prefix + pcode + MODULE_APPEND;// 模块id Func{代码}Append
				modulename = "module." + moduleid
						+ ".name";// 相对应的多语言
				// 1
				pstm.setString(1, modulename);
				pstm.setString(2, "新增");
				pstm.addBatch();
			}

			// 语言-页面-修改 doEdit
			if (!projectType.equals(Const.PROJECT_TYPE_QE)) {
				moduleid = prefix + pcode + MODULE_EDIT;// 模块id Func{代码}Edit
				modulename = "module." + moduleid
						+ ".name";// 相对应的多语言
				// 2
				pstm.setString(1, modulename);
				pstm.setString(2, "修改");
				pstm.addBatch();
			}

			// 语言-页面-删除 doDelete
			if (!projectType.equals(Const.PROJECT_TYPE_QE)) {
				moduleid = prefix + pcode + MODULE_DELETE;// 模块id
				// Func{代码}Delete
				modulename = "module." + moduleid + ".name";// 相对应的多语言
				// 3
				pstm.setString(1, modulename);
				pstm.setString(2, "删除");
				pstm.addBatch();
			}

			// 语言-页面-保存 doSave
			if (!projectType.equals(Const.PROJECT_TYPE_QE)) {
				moduleid = prefix + pcode + MODULE_SAVE;// 模块id Func{代码}Save
				modulename = "module." + moduleid
						+ ".name";// 相对应的多语言
				// 4
				pstm.setString(1, modulename);
				pstm.setString(2, "保存");
				pstm.addBatch();
			}

			// 语言-页面-下载 doDownLoad
			moduleid = prefix + pcode + MODULE_DOWNLOAD;// 模块id
			// Func{代码}DownLoad
			modulename = "module." + moduleid + ".name";// 相对应的多语言
			// 5
			pstm.setString(1, modulename);
			pstm.setString(2, "下载");
			pstm.addBatch();

			// 语言-页面-查询
			moduleid = prefix + pcode + MODULE_NORQUERY;// 模块id
			// Func{代码}NorQuery
			modulename = "module." + moduleid + ".name";// 相对应的多语言
			// 6
			pstm.setString(1, modulename);
			pstm.setString(2, "查询");
			pstm.addBatch();

			pstm.executeBatch();
		} finally {
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * 查询表所有字段
	 * 
	 * @param con
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	private String[] selectTableField(Connection con, String tableName)
			throws SQLException {
		// Collects field codes as strings and turns them into the array that insertForm receives.
		List list = new ArrayList();

		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			// entitycode is matched against the uppercased name, so a lowercase table name
			// "orders" from the callers is looked up as "ORDERS".
			String hhsq_seleField = "select fieldcode from sys_entityattribute d where entitycode = ?";
			pstm = con.prepareStatement(hhsq_seleField);
			pstm.setString(1, tableName.toUpperCase());

			rs = pstm.executeQuery();

			while (rs.next()) {
				String fieldcode = rs.getString("fieldcode");
				list.add(fieldcode);
			}
		} finally {
			DbUtils.closeQuietly(null, pstm, rs);
		}

		// Field codes come back in the order the query returns them; a table with no registered
		// fields yields an empty array, never null.
		return (String[]) list.toArray(new String[list.size()]);
	}

	// --------------------------------------保存相应的工程配置数据--从表---------------------------------------------

	/**
	 * 保存从表模块的相关数据
	 * 
	 * @param con
	 *            数据库链接
	 * @param prefix
	 *            前缀
	 * @param moduleclasstype
	 *            模块类型
	 * @param pcode
	 *            模块代码
	 * @param pmoduleid
	 *            父模块id
	 * @throws SQLException
	 */
	private void insertDtlModule(Connection con, String prefix,
			String moduleclasstype, String pcode, String pmoduleid)
			throws SQLException {
		PreparedStatement pstm = null;
		// 入模块表
		StringBuffer hhsq_insertModule = new StringBuffer();
		hhsq_insertModule
				.append(" insert into sys_module(module_id,module_name,");
		hhsq_insertModule
				.append(" pmodule_id,module_entry,module_type,module_valid,");
		hhsq_insertModule
				.append(" module_classtype,module_pic_big) values( ?,?,?,?,?,?,?,?)");
		try {
			pcode = StringUtil.firstCharToUpper(pcode);
			pstm = con.prepareStatement(hhsq_insertModule.toString());

			// The detail modules hang under the function's page row created by insertModule, not
			// under the caller's parent, so the pmoduleid argument is replaced before any row is
			// set.
			pmoduleid = prefix + pcode;
			// 细单添加
			String moduleid = prefix + pcode + MODULE_DTLAPPEND;// 模块id
			String modulename = "module." + moduleid + ".name";// 相对应的多语言
			// Entries are handler names with module type "3", like the action rows of
			// insertModule; this method adds exactly three rows.
			String entry = "doDtlAppend";// 入口
			// 1
			pstm.setString(1, moduleid);
			pstm.setString(2, modulename);
			pstm.setString(3, pmoduleid);
			pstm.setString(4, entry);
			pstm.setString(5, "3");
			pstm.setString(6, "1");
			pstm.setString(7, moduleclasstype);
			pstm.setString(8, null);
			pstm.addBatch();

			// 编辑
			moduleid = prefix + pcode + MODULE_DTLEDIT;// 模块id
			// Func{代码}DtlEdit
			modulename = "module." + moduleid + ".name";// 相对应的多语言
			entry = "doDtlEdit";// 入口
			// 2
			pstm.setString(1, moduleid);
			pstm.setString(2, modulename);
			pstm.setString(3, pmoduleid);
			pstm.setString(4, entry);
			pstm.setString(5, "3");
			pstm.setString(6, "1");
			pstm.setString(7, moduleclasstype);
			pstm.setString(8, null);
			pstm.addBatch();

			// 删除
			moduleid = prefix + pcode + MODULE_DTLDELETE;// 模块id
			// Func{代码}DtlDelete
			modulename = "module." + moduleid + ".name";// 相对应的多语言
			entry = "doDtlDelete";// 入口
			// 3
			pstm.setString(1, moduleid);
			pstm.setString(2, modulename);
			pstm.setString(3, pmoduleid);
			pstm.setString(4, entry);
			pstm.setString(5, "3");
			pstm.setString(6, "1");
			pstm.setString(7, moduleclasstype);
			pstm.setString(8, null);
			pstm.addBatch();

			// 执行批量保存
			pstm.executeBatch();
		} finally {
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * Writes one dev_multilangmsg row for each of the three detail modules from insertDtlModule,
	 * with keys built by the same "module." + id + ".name" scheme.
	 */
	private void insertDtlDevMultilangmsg(Connection con, String prefix,
			String pcode, String pname) throws SQLException {
		PreparedStatement pstm = null;
		// 入多语言表
		StringBuffer hhsq_insertMsg = new StringBuffer();
		hhsq_insertMsg
				.append(" insert into dev_multilangmsg(multi_lang_msg_id,zh_cn) ");
		hhsq_insertMsg.append(" values( ?,? )");
		try {
			pcode = StringUtil.firstCharToUpper(pcode);
			pstm = con.prepareStatement(hhsq_insertMsg.toString());

			// 语言-页面-细单添加 doDtlAppend
			String moduleid = prefix + pcode + MODULE_DTLAPPEND;// 模块id
			// Func{代码}DtlAppend
			String modulename = "module." + moduleid + ".name";// 相对应的多语言
			// 1
			pstm.setString(1, modulename);
			pstm.setString(2, "细单新增");
			pstm.addBatch();

			// 语言-页面-修改 doDtlEdit
			moduleid = prefix + pcode + MODULE_DTLEDIT;// 模块id Func{代码}DtlEdit
			modulename = "module." + moduleid + ".name";// 相对应的多语言
			// 2
			pstm.setString(1, modulename);
			pstm.setString(2, "细单修改");
			pstm.addBatch();

			// 语言-页面-删除 doDtlDelete
			moduleid = prefix + pcode + MODULE_DTLDELETE;// 模块id
			// Func{代码}DtlDelete
			modulename = "module." + moduleid + ".name";// 相对应的多语言
			// 3
			pstm.setString(1, modulename);
			pstm.setString(2, "细单删除");
			pstm.addBatch();

			pstm.executeBatch();
		} finally {
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * Master-detail variant: creates two toolbars in one batch, "func-<code>-menu" for the main
	 * page and "func-<code>-edit-menu" for the edit page, then eleven buttons numbered
	 * consecutively.
	 */
	private void insertMultiToolBarCfg(Connection con, String prefix,
			String pcode) throws SQLException {
		PreparedStatement pstm = null;
		PreparedStatement selPstm = null;
		ResultSet selRs = null;

		// 入工具条表
		StringBuffer hhsq_insertToolbar = new StringBuffer();
		hhsq_insertToolbar
				.append(" insert into sys_toolbarcfg(toolbarcode,project_code,toolbarname) ");
		hhsq_insertToolbar.append(" values( ?,?,? )");
		try {
			pstm = con.prepareStatement(hhsq_insertToolbar.toString());
			// For code "abc", the two toolbar codes are "func-abc-menu" and "func-abc-edit-menu";
			// both use the lowercase code and project_code "abc".
			String masteToolbarcode = prefix.toLowerCase() + "-" + pcode
					+ "-menu";// 主表工具条编号
			pstm.setString(1, masteToolbarcode);
			pstm.setString(2, pcode);
			pstm.setString(3, "主界面工具栏");
			pstm.addBatch();

			String editToolbarcode = prefix.toLowerCase() + "-" + pcode
					+ "-edit-menu"; // 编辑界面工具条
			pstm.setString(1, editToolbarcode);
			pstm.setString(2, pcode);
			pstm.setString(3, "编辑界面工具栏");
			pstm.addBatch();
			// Both toolbar rows are executed before pstm is closed and reused, so they are written
			// before any button that refers to them.
			pstm.executeBatch();

			pstm.close();
			// ---------------------------------------------------------------------

			// 获取最大的按钮编号
			String hhsq_maxid = " select max(toolbuttonid) toolbuttonid from sys_toolbuttoncfg d";
			selPstm = con.prepareStatement(hhsq_maxid);
			selRs = selPstm.executeQuery();
			int maxid = 0;
			if (selRs.next()) {
				maxid = selRs.getInt("toolbuttonid");
			}

			// Worked example: with a maximum of 40, the seven main-toolbar buttons take 41 to 47
			// and the four edit-toolbar buttons take 48 to 51.
			maxid++;// 最大的按钮编号

			// 入工具条按钮表
			StringBuffer hhsq_insertToolBtn = new StringBuffer();
			hhsq_insertToolBtn.append(" insert into sys_toolbuttoncfg(toolbuttonid,");
			hhsq_insertToolBtn
					.append(" toolbarcode,module_id,toolbartype,title,texthandler,");
			hhsq_insertToolBtn
					.append(" tooltip,iconcls,shortcutkey,buttonsort) values(");
			hhsq_insertToolBtn.append(" ?,?,?,?,?,?,?,?,?,?)");
			pstm = con.prepareStatement(hhsq_insertToolBtn.toString());

			pcode = StringUtil.firstCharToUpper(pcode);

			// 新增
			String moduleid = prefix + pcode + MODULE_APPEND;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, masteToolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "单击可进行新增记录操作");
			pstm.setString(8, "bmenuAppend");
			pstm.setString(9, "73");
			pstm.setString(10, "10");
			pstm.addBatch();

			// 编辑
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_EDIT;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, masteToolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "单击可进行修改记录操作");
			pstm.setString(8, "bmenuEdit");
			pstm.setString(9, "77");
			pstm.setString(10, "20");
			pstm.addBatch();

			// 删除
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_DELETE;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, masteToolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "选择需要删除的记录进行删除，支持批量删除");
			pstm.setString(8, "bmenuDelete");
			pstm.setString(9, "46");
			pstm.setString(10, "30");
			pstm.addBatch();

			// 下载
			maxid++;// 最大的按钮编号
			// The main toolbar has no save button in this variant; save is on the edit toolbar
			// instead, with buttonsort "40".
			moduleid = prefix + pcode + MODULE_DOWNLOAD;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, masteToolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "可下载查询后的记录");
			pstm.setString(8, "bmenuDownLoad");
			pstm.setString(9, null);
			pstm.setString(10, "50");
			pstm.addBatch();

			// 查询
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_NORQUERY;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, masteToolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "查询记录");
			pstm.setString(8, "bmenuQuery");
			pstm.setString(9, null);
			pstm.setString(10, "1");
			pstm.addBatch();

			// 清空
			maxid++;// 最大的按钮编号
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, masteToolbarcode);
			pstm.setString(3, null);
			pstm.setString(4, "text");
			pstm.setString(5, "operation.clearnorform.name");
			pstm.setString(6, "doClearQueryForm");
			pstm.setString(7, "清空当前界面查询信息");
			pstm.setString(8, "bmenuClear");
			pstm.setString(9, null);
			pstm.setString(10, "60");
			pstm.addBatch();

			// 刷新界面
			maxid++;// 最大的按钮编号
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, masteToolbarcode);
			pstm.setString(3, null);
			pstm.setString(4, "text");
			pstm.setString(5, "operation.refurbish.name");
			pstm.setString(6, "doWindowRefresh");
			pstm.setString(7, "刷新界面");
			pstm.setString(8, "bmenuRefresh");
			pstm.setString(9, null);
			pstm.setString(10, "70");
			pstm.addBatch();

			// ----编辑界面工具条

			// 添加
			maxid++;
			// Edit-toolbar buttons reuse the tooltips, icons and shortcut values of the main ones
			// but point at the detail module ids. The save button is the exception: it points at
			// the function-level save module.
			moduleid = prefix + pcode + MODULE_DTLAPPEND;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, editToolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "单击可进行新增记录操作");
			pstm.setString(8, "bmenuAppend");
			pstm.setString(9, "73");
			pstm.setString(10, "10");
			pstm.addBatch();

			// 编辑
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_DTLEDIT;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, editToolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "单击可进行修改记录操作");
			pstm.setString(8, "bmenuEdit");
			pstm.setString(9, "77");
			pstm.setString(10, "20");
			pstm.addBatch();

			// 删除
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_DTLDELETE;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, editToolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "选择需要删除的记录进行删除，支持批量删除");
			pstm.setString(8, "bmenuDelete");
			pstm.setString(9, "46");
			pstm.setString(10, "30");
			pstm.addBatch();

			// 保存
			maxid++;// 最大的按钮编号
			moduleid = prefix + pcode + MODULE_SAVE;// 模块id
			pstm.setString(1, String.valueOf(maxid));
			pstm.setString(2, editToolbarcode);
			pstm.setString(3, moduleid);
			pstm.setString(4, "module");
			pstm.setString(5, null);
			pstm.setString(6, null);
			pstm.setString(7, "对记录编辑后，单击可保存记录");
			pstm.setString(8, "bmenuSave");
			pstm.setString(9, "83");
			pstm.setString(10, "40");
			pstm.addBatch();

			// 执行保存
			pstm.executeBatch();
		} finally {
			DbUtils.closeQuietly(null, selPstm, selRs);
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * 
	 * @param con
	 *            数据库链接
	 * @param prefix
	 *            前缀
	 * @param pcode
	 *            功能代码
	 * @param pname
	 *            功能名称
	 * @param masterTableName
	 *            主表表名
	 * @param masterPrimarykey
	 *            主表主健
	 * @param detailTableName
	 *            从表表名
	 * @param detailPrimaryKey
	 *            从表主健
	 * @throws SQLException
	 */
	private void insertMultiGridCfg(Connection con, String prefix,
			String pcode, String pname, String masterTableName,
			String masterPrimarykey, String detailTableName,
			String detailPrimaryKey) throws SQLException {
		// Writes three grid rows for one project code: the master query grid, the detail query
		// grid and the detail edit grid.
		PreparedStatement pstm = null;

		// 入形配置表
		StringBuffer hhsq_insertGrid = new StringBuffer();
		hhsq_insertGrid.append(" insert into sys_grid(project_code,gridcode,");
		hhsq_insertGrid
				.append(" datasource,autoquery,pagerownum,querytype,");
		hhsq_insertGrid
				.append(" gridname,querymoduleid,downloadmoduleid,dataindex,singleselected,defaulttoolbar)");
		hhsq_insertGrid.append(" values( ?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			pstm = con.prepareStatement(hhsq_insertGrid.toString());

			pstm.setString(1, pcode);

			// 总表
			String gridcode = prefix.toLowerCase() + "-" + pcode + "-grid";// 形的编号
			// Both ids point at the function-level query and download modules, and all three grids
			// share them, detail grids included.
			String querymoduleid = prefix + StringUtil.firstCharToUpper(pcode)
					+ MODULE_NORQUERY;
			String downloadmoduleid = prefix + StringUtil.firstCharToUpper(pcode)
					+ MODULE_DOWNLOAD;
			pstm.setString(2, gridcode);
			pstm.setString(3, masterTableName);
			pstm.setString(4, "false");
			pstm.setString(5, "15");
			pstm.setString(6, "table");
			pstm.setString(7, pname + "总单查询表格");
			pstm.setString(8, querymoduleid);
			pstm.setString(9, downloadmoduleid);
			// dataindex keeps only the first key of a comma-separated list, so the composite key
			// "id,seq" is stored as "id".
			pstm.setString(10, masterPrimarykey.split(",")[0]);
			pstm.setString(11, "false");
			pstm.setString(12, null);
			pstm.addBatch();

			// 明细表
			gridcode = prefix.toLowerCase() + "-" + pcode + "-detailgrid";
			pstm.setString(1, pcode);
			pstm.setString(2, gridcode);
			pstm.setString(3, detailTableName);
			pstm.setString(4, "false");
			pstm.setString(5, "15");
			pstm.setString(6, "table");
			pstm.setString(7, pname + "细单查询表格");
			pstm.setString(8, querymoduleid);
			pstm.setString(9, downloadmoduleid);
			pstm.setString(10, detailPrimaryKey.split(",")[0]);
			pstm.setString(11, "false");
			pstm.setString(12, null);
			pstm.addBatch();

			// 编辑细表
			gridcode = prefix.toLowerCase() + "-" + pcode
					+ "-edit-detailgrid";
			pstm.setString(1, pcode);
			pstm.setString(2, gridcode);
			pstm.setString(3, detailTableName);
			pstm.setString(4, "false");
			// The edit grid uses page size 100000 and defaulttoolbar "none", while the two query
			// grids use 15 and a null default toolbar.
			pstm.setString(5, "100000");
			pstm.setString(6, "table");
			pstm.setString(7, pname + "细单编辑表格");
			pstm.setString(8, querymoduleid);
			pstm.setString(9, downloadmoduleid);
			pstm.setString(10, detailPrimaryKey.split(",")[0]);
			pstm.setString(11, "false");
			pstm.setString(12, "none");
			pstm.addBatch();
			
			// 执行保存
			pstm.executeBatch();
		} finally {
			DbUtils.closeQuietly(pstm);
		}
	}

	/**
	 * 
	 * @param con
	 *            数据库链接
	 * @param prefix
	 *            前缀
	 * @param pcode
	 *            功能代码
	 * @param pname
	 *            功能名称
	 * @param tableName
	 *            表名
	 * @param primarykey
	 *            主健
	 * @throws SQLException
	 */
	private void insertGridCfg(Connection con, String prefix, String pcode,
			String pname, String tableName, String primarykey)
			throws SQLException {
		PreparedStatement pstm = null;

		// 入形配置表
		StringBuffer hhsq_insertGrid = new StringBuffer();
		hhsq_insertGrid.append(" insert into sys_grid(project_code,gridcode,");
		hhsq_insertGrid
				.append(" datasource,autoquery,pagerownum,querytype,");
		hhsq_insertGrid
				.append(" gridname,querymoduleid,downloadmoduleid,dataindex,singleselected)");
		// This insert names eleven columns and leaves out defaulttoolbar, which the master-detail
		// version sets. Both the single-table and query-only generators use it.
		hhsq_insertGrid.append(" values( ?,?,?,?,?,?,?,?,?,?,?)");
		try {
			pstm = con.prepareStatement(hhsq_insertGrid.toString());

			pstm.setString(1, pcode);

			String gridcode = prefix.toLowerCase() + "-" + pcode + "-grid";// 形的编号
			String querymoduleid = prefix + StringUtil.firstCharToUpper(pcode)
					+ MODULE_NORQUERY;
			String downloadmoduleid = prefix + StringUtil.firstCharToUpper(pcode)
					+ MODULE_DOWNLOAD;
			pstm.setString(2, gridcode);
			pstm.setString(3, tableName);
			pstm.setString(4, "false");
			pstm.setString(5, "15");
			pstm.setString(6, "table");
			pstm.setString(7, pname + "查询表格");
			pstm.setString(8, querymoduleid);
			pstm.setString(9, downloadmoduleid);
			// Same first-key rule as the master-detail grids: "id,seq" stores "id".
			pstm.setString(10, primarykey.split(",")[0]);
			pstm.setString(11, "false");

			// Exactly one grid row, "func-<code>-grid", is written per function.
			pstm.executeUpdate();
		} finally {
			DbUtils.closeQuietly(pstm);
		}
	}

	// -------------------------删除相应工程配置数据的方法----

	/**
	 * 删除SE,ME,Query类型的功能点信息
	 * 
	 * @param pcode
	 *            功能代码
	 * @throws SQLException
	 */
	public void deleteEntityFunc(HttpServletRequest request, String pcode,
			String moduleid) throws SQLException, Exception {
		// Only pcode is checked. moduleid is used as given for the module and message deletes, and
		// a null value there matches no rows.
		if (pcode == null || pcode.equals("")) {
			throw new RuntimeException("功能编号不能为空");
		}
		// Lowercased to match the project codes the generate methods stored.
		pcode = pcode.toLowerCase();

		Connection con = null;
		PreparedStatement pstm = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);

			// 删除工程相关数据

			// 删除窗口配置信息
			StringBuffer hhsl_delattr = new StringBuffer();
			// Attributes are deleted before forms because this subquery finds them through the
			// project's sys_formcfg rows; reversing the order would leave the attribute rows
			// behind.
			hhsl_delattr
					.append(" delete from sys_attributecfg where formcode in( ");
			hhsl_delattr
					.append(" select formcode from sys_formcfg where project_code = ? ) ");
			pstm = con.prepareStatement(hhsl_delattr.toString());
			pstm.setString(1, pcode);
			pstm.executeUpdate();
			pstm.close();

			// 删除窗口摘要信息
			StringBuffer hhsl_delform = new StringBuffer();
			hhsl_delform.append(" delete from sys_formcfg where project_code = ?  ");
			pstm = con.prepareStatement(hhsl_delform.toString());
			pstm.setString(1, pcode);
			pstm.executeUpdate();
			pstm.close();

			// 删除工具带按钮信息
			StringBuffer hhsl_deltbn = new StringBuffer();
			// Buttons likewise go before their toolbars, since they are found through the
			// project's toolbar codes.
			hhsl_deltbn
					.append(" delete from sys_toolbuttoncfg where toolbarcode in( ");
			hhsl_deltbn
					.append(" select toolbarcode from sys_toolbarcfg where project_code = ? ) ");
			pstm = con.prepareStatement(hhsl_deltbn.toString());
			pstm.setString(1, pcode);
			pstm.executeUpdate();
			pstm.close();

			// 删除工具带信息
			StringBuffer hhsl_deltoolbar = new StringBuffer();
			hhsl_deltoolbar
					.append(" delete from sys_toolbarcfg where project_code = ?  ");
			pstm = con.prepareStatement(hhsl_deltoolbar.toString());
			pstm.setString(1, pcode);
			pstm.executeUpdate();
			pstm.close();

			// 删除形配置信息
			StringBuffer hhsl_delGrid = new StringBuffer();
			// Grid and project rows are deleted by project code alone, so every grid the
			// generators wrote for this code is removed.
			hhsl_delGrid.append(" delete from sys_grid where project_code = ?  ");
			pstm = con.prepareStatement(hhsl_delGrid.toString());
			pstm.setString(1, pcode);
			pstm.executeUpdate();
			pstm.close();

			// 删除工程配置表数据
			StringBuffer hhsl_delProject = new StringBuffer();
			hhsl_delProject
					.append(" delete from sys_projectcfg where project_code = ?  ");
			pstm = con.prepareStatement(hhsl_delProject.toString());
			pstm.setString(1, pcode);
			pstm.executeUpdate();
			pstm.close();

			// 删除模块多语言信息
			StringBuffer hhsl_delMsn = new StringBuffer();
			// Messages must be deleted while the module rows still exist, because their keys are
			// read from sys_module.module_name.
			hhsl_delMsn
					.append(" delete from dev_multilangmsg where multi_lang_msg_id in( ");
			hhsl_delMsn
					.append(" select module_name from sys_module where (pmodule_id = ? or module_id = ?)) ");
			pstm = con.prepareStatement(hhsl_delMsn.toString());
			pstm.setString(1, moduleid);
			pstm.setString(2, moduleid);
			pstm.executeUpdate();
			pstm.close();

			// 删除模块数据
			StringBuffer hhsl_delmodule = new StringBuffer();
			// Deletes the module whose id is moduleid and its direct children. For a generated
			// function's page id, that covers the page row plus its action and detail rows, all of
			// which sit one level below it.
			hhsl_delmodule
					.append(" delete from sys_module where (pmodule_id = ? or module_id = ?)  ");
			pstm = con.prepareStatement(hhsl_delmodule.toString());
			pstm.setString(1, moduleid);
			pstm.setString(2, moduleid);
			pstm.executeUpdate();
			pstm.close();

			// 删除配置的文件
			Generator.deleCfgField(request, "Func", pcode);

			// The Generator call runs before this commit, so an exception from deleCfgField rolls
			// back every deletion above.
			con.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw ex;
		} finally {
			// Closes the last statement and the connection; each earlier statement was closed
			// right after its delete.
			DbUtils.closeQuietly(con, pstm, null);
		}
	}

	private void deleMeEntityFunc(HttpServletRequest request, String pcode,
			String ptype) {
	}

	private void deleQueryEntityFunc(HttpServletRequest request,
			String pcode, String ptype) {
	}
}
