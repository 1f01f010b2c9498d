/*
 * Serves the module tree from two static caches filled from sys_module when the class loads: every
 * module by id, and the list of child modules for each parent id, both in module_order order.
 * Lookups by id, by opcode and for children read these caches. loadModule, getParentModule and
 * getModuleHierarchy query the table directly each time. Permission filtering is delegated to
 * AccountBA for the given account, and retInitAllModules swaps in freshly loaded maps.
 */
package com.selnetor.ba;

import com.selnetor.dao.sys.Account;
import com.selnetor.dao.sys.Module;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 类功能描述：模块构建类
 */
public class ModuleBA {
	private static Log log = LogFactory.getLog(ModuleBA.class.getName());

	// initialize all modules in hashmap
	private static Map allModules = null;

	/**
	 * 模块子模块map缓存
	 */
	private static Map allModulesChildren = null;

	static {
		// Loading runs during class initialisation, so the first use of ModuleBA opens a
		// connection and reads the whole table.
		initAllModules();
	}

	/**
	 * 方法的功能描述：得到包含所有模块的map
	 *
	 * @因为利用Map中的key唯一性,所以使用Map存放所有模块
	 * @return
	 */
	public static Map getAllModules() {
		// After the static load, this branch runs only if allModules is null. initAllModules is
		// synchronized and rechecks the field, so concurrent callers load only once.
		if (allModules == null)
			initAllModules();
		return allModules;
	}

	/**
	 * 方法的功能描述：得到指定的module
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param moduleId
	 *            String 参数
	 * @return
	 */
	public static Module getModule(SessionContext context, String moduleId) {
		// Reads the cache, so an unknown id, or a module added after the last load, gives null.
		return (Module) getAllModules().get(moduleId);
	}

	/**
	 * 根据操作码得到模块
	 *
	 * @param context
	 * @param moduleOpcode
	 * @return
	 */

	public static List getMoudleByOpcode(SessionContext context,
			String moduleOpcode) {
		// Walks the cached values with a counter equal to their count, so each module is visited
		// once. A module qualifies when it has an opcode, the account holds it per
		// AccountBA.hasModule, and its opcode contains moduleOpcode as a substring; for example,
		// searching sys matches sys_user. An empty search string matches every permitted module
		// that has an opcode.
		Iterator iterator = getAllModules().values().iterator();
		List moduleList = new ArrayList();
		int size = getAllModules().values().size();
		Account account = context.getAccount();
		int i = 0;
		while (i < size) {
			Module module = (Module) iterator.next();
			if (module.getModuleOpcode() != null) {
				if (AccountBA.hasModule(context, account, module
						.getModuleId())) {
					if (module.getModuleOpcode().indexOf(moduleOpcode) != -1)
						moduleList.add(module);
				}
			}
			i++;
		}
		return moduleList;
	}

	/**
	 * 方法的功能描述：得到一个 module的所有父module，并放入 一个Map中返回。
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param module
	 *            Module 参数
	 * @return
	 */
	public static Map getModuleHierarchy(SessionContext context, Module module) {
		// Climbs from the given module through parent ids, running one loadModule query per level,
		// and stops when a parent id is missing or has no row. The map is keyed by module id and
		// includes the starting module; a null module yields an empty map.
		Map h = new HashMap();
		Module m = module;
		while (m != null) {
			h.put(m.getModuleId(), m);
			m = loadModule(context, m.getPmoduleId());
		}
		return h;
	}

	/**
	 * 方法的功能描述：查询，并初始化所有的module
	 *
	 */
	private static synchronized void initAllModules() {
		// The check sits inside the synchronized method, so only the first of several concurrent
		// callers performs the load.
		if (allModules != null) {
			return;
		}

		// The maps are assigned before the query. After a failure they stay non-null with the rows
		// read so far, and getAllModules does not load again; retInitAllModules rebuilds them.
		allModules = new HashMap();

		allModulesChildren = new HashMap();
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);

			StringBuffer sb = new StringBuffer();
			String sql = null;

			// Ordering by module_order puts each child list in that same order.
			sb.append("select t.* from sys_module t order by module_order ");

			PreparedStatement pstm = null;
			ResultSet rs = null;

			sql = sb.toString();

			pstm = con.prepareStatement(sql);

			log.debug(sql);

			rs = pstm.executeQuery();

			Module o = null;

			while (rs.next()) {
				o = new Module();

				o.setModuleId(rs.getString("module_id"));
				o.setModuleOpcode(rs.getString("module_opcode"));
				o.setModuleName(rs.getString("module_name"));
				o.setPmoduleId(rs.getString("pmodule_id"));
				o.setModuleEntry(rs.getString("module_entry"));
				// getLong returns 0 for SQL NULL, so type and valid flag are never null Longs,
				// unlike module_order, which stays unset when empty.
				o.setModuleType(new Long(rs.getLong("module_type")));

				o.setModuleValid(new Long(rs.getLong("module_valid")));
				o.setModulePicBig(rs.getString("module_pic_big"));
				o.setModulePicSmall(rs.getString("module_pic_small"));

				o.setModuleHost(rs.getString("module_host"));
				o.setModuleContextpath(rs.getString("module_contextpath"));
				o.setHelpPage(rs.getString("help_page"));
				o.setModuleDisplay(rs.getString("module_display"));
				o.setModuleMemo(rs.getString("module_memo"));
				o.setModuleFlow(rs.getString("module_flow"));

				String order = rs.getString("module_order");
				if (order != null && !"".equals(order))
					o.setModuleOrder(new Long(order));

				allModules.put(o.getModuleId(), o);
				// Child lists are keyed by parent id. Top-level modules with a null parent id all
				// share the null key, which HashMap permits.
				String pmid = o.getPmoduleId();
				if (allModulesChildren.containsKey(pmid)) {
					List list = (List) allModulesChildren.get(pmid);
					list.add(o);
					continue;
				} else {
					List list = new ArrayList();
					list.add(o);
					allModulesChildren.put(pmid, list);
				}
			}
			con.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (SQLException se) {
				log.error(se.getMessage(), se);
			}
		} finally {
			DbUtils.closeQuietly(con);
		}

	}

	/**
	 * 重新初始化所有Module
	 *
	 */
	public static synchronized void retInitAllModules() {
		// Unlike initAllModules, this always rebuilds: it assigns new empty maps first and fills
		// them from the same query. Maps obtained earlier from getAllModules keep their old
		// contents.
		allModules = new HashMap();

		allModulesChildren = new HashMap();
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);

			StringBuffer sb = new StringBuffer();
			String sql = null;

			sb.append("select t.* from sys_module t order by module_order ");

			PreparedStatement pstm = null;
			ResultSet rs = null;

			sql = sb.toString();

			pstm = con.prepareStatement(sql);

			log.debug(sql);

			rs = pstm.executeQuery();

			Module o = null;

			while (rs.next()) {
				o = new Module();

				o.setModuleId(rs.getString("module_id"));
				o.setModuleOpcode(rs.getString("module_opcode"));
				o.setModuleName(rs.getString("module_name"));
				o.setPmoduleId(rs.getString("pmodule_id"));
				o.setModuleEntry(rs.getString("module_entry"));
				o.setModuleType(new Long(rs.getLong("module_type")));

				o.setModuleValid(new Long(rs.getLong("module_valid")));
				o.setModulePicBig(rs.getString("module_pic_big"));
				o.setModulePicSmall(rs.getString("module_pic_small"));

				o.setModuleHost(rs.getString("module_host"));
				o.setModuleContextpath(rs.getString("module_contextpath"));
				o.setHelpPage(rs.getString("help_page"));
				o.setModuleDisplay(rs.getString("module_display"));
				o.setModuleMemo(rs.getString("module_memo"));
				o.setModuleFlow(rs.getString("module_flow"));

				String order = rs.getString("module_order");
				if (order != null && !"".equals(order))
					o.setModuleOrder(new Long(order));

				allModules.put(o.getModuleId(), o);
				String pmid = o.getPmoduleId();
				if (allModulesChildren.containsKey(pmid)) {
					List list = (List) allModulesChildren.get(pmid);
					list.add(o);
					continue;
				} else {
					List list = new ArrayList();
					list.add(o);
					allModulesChildren.put(pmid, list);
				}
			}
			con.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (SQLException se) {
				log.error(se.getMessage(), se);
			}
		} finally {
			DbUtils.closeQuietly(con);
		}

	}

	/**
	 * 方法的功能描述：得到指定id的模块（moduleId）下的子模块功能
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param moduleId
	 *            模块的id String 参数
	 * @param account Account
	 * @return 返回一个list列表，其中只包含Module对象
	 */
	public static List getModuleFunctions(SessionContext context,
			String moduleId, Account account) {
		// Loads the module from the database, not the cache, so an unknown id gives null.
		Module module = loadModule(context, moduleId);
		return getModuleFunctions(context, module, account);
	}

	/**
	 * 方法的功能描述：得到指定id的模块（moduleId）下的子模块功能
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param module
	 *            Module 模块的对象信息 参数
	 * @param account Account
	 * @return
	 */
	public static List getModuleFunctions(SessionContext context,
			Module module, Account account) {
		// Null is returned both for a null module and for a module with no cached children,
		// whereas getModuleFolders returns an empty list in the second case.
		if (module == null)
			return null;

		List functions = new ArrayList();
		List children = getModuleChildren2(context, module);
		if (children == null)
			return null;
		// Permission is a key lookup in the account's module map supplied by AccountBA.
		Map allModulesMap = AccountBA.getAccountModulesMap(context, account);
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Module m = (Module) children.get(i);

			// A direct child is kept only if it is a function, the account holds it, and its
			// module_display is not exactly hidden; grandchildren are not visited.
			if (m.getModuleType().longValue() == Module.MODULETYPE_FUNCTION
					&& allModulesMap.containsKey(m.getModuleId()) &&
					(m.getModuleDisplay()==null || !m.getModuleDisplay().equals("hidden")))
				functions.add(m);
		}
		return functions;

	}

	/**
	 * 方法的功能描述：得到指定id的模块（module）下的所属的父模块
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param moduleId
	 *            参数
	 * @return
	 */
	public static Module getParentModule(SessionContext context, String moduleId) {
		Module module = loadModule(context, moduleId);
		return getParentModule(context, module);
	}

	/**
	 * 方法的功能描述：得到指定id的模块（module）下的所属的父模块
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param module
	 *            Module 参数
	 * @return
	 */
	public static Module getParentModule(SessionContext context, Module module) {
		if (module == null) {
			return null;
		}
		// The parent is read from the database by pmodule_id, so a top-level module or an unknown
		// parent id gives null.
		return loadModule(context, module.getPmoduleId());
	}

	/**
	 * 方法的功能描述：得到指定id的模块下帐号有权限的子文件夹模块
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param moduleId
	 *            String 参数
	 * @param account Account
	 * @return
	 */
	public static List getModuleFolders(SessionContext context,
			String moduleId, Account account) {
		Module module = loadModule(context, moduleId);
		return getModuleFolders(context, module, account);
	}

	/**
	 * 方法的功能描述：得到指定模块下帐号有权限的子文件夹模块
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param module
	 *            Module 参数
	 * @param account Account
	 * @return
	 */
	public static List getModuleFolders(SessionContext context, Module module,
			Account account) {
		if (module == null) {
			return null;
		}

		List folders = new ArrayList();
		List children = getModuleChildren2(context, module);

		// With no cached children this returns an empty list, unlike getModuleFunctions.
		if (children == null) {
			return folders;
		}

		Map accountModulemap = AccountBA.getAccountModulesMap(context, account);
		int size = children.size();
		Module child;
		for (int i = 0; i < size; i++) {
			child = (Module) children.get(i);
			// Keeps only direct children of folder type that the account holds, in module_order
			// order.
			if (child.getModuleType().longValue() == Module.MODULETYPE_FOLDER) {
				String moduleid = child.getModuleId();
				/** 过滤无权限模块 */
				if (accountModulemap.containsKey(moduleid)) {
					folders.add(child);
				}
			}
		}
		return folders;

	}

	/**
	 * 方法的功能描述：得到指定id的模块下的所有子模块
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param module
	 *            Module 参数
	 * @return
	 */
	public static List getModuleChildren(SessionContext context, Module module) {
		List children = new ArrayList();
		// Scans every cached module and compares parent ids, one pass over the whole cache, while
		// getModuleChildren2 does a single map lookup. This version returns an empty list when
		// there are no children.
		long size = getAllModules().values().size();
		Iterator iterator = getAllModules().values().iterator();
		for (int i = 0; i < size; i++) {
			Module m = (Module) iterator.next();
			if (module.getModuleId().equals(m.getPmoduleId()))
				children.add(m);
		}
		return children;

	}

	/**
	 * 方法的功能描述：得到指定Module的所以子模块的 性能加强版
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param module
	 *            Module 参数
	 * @return
	 */
	public static List getModuleChildren2(SessionContext context, Module module) {
		List children = new ArrayList();
		// Returns the cached list itself, or null when the module has no children, so a caller
		// that changes the list changes the cache.
		children = (List) allModulesChildren.get(module.getModuleId());
		return children;
	}

	/**
	 * 方法的功能描述：从数据库读取指定id的模块
	 *
	 * @param context
	 *            SessionContext 参数
	 * @param moduleId
	 *            String 参数
	 * @return
	 */
	public static Module loadModule(SessionContext context, String moduleId) {
		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		Module o = null;
		// Queries sys_module directly on each call instead of the cache. Returns null when no row
		// matches, including a null moduleId, or when any exception occurs; the exception is
		// logged and swallowed.
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);

			StringBuffer sb = new StringBuffer();
			String sql = null;

			sb.append("select t.* from sys_module t where t.module_id = ?");

			sql = sb.toString();

			pstm = con.prepareStatement(sql);
			pstm.setString(1, moduleId);

			rs = pstm.executeQuery();

			if (rs.next()) {
				o = new Module();

				o.setModuleId(rs.getString("module_id"));
				o.setModuleOpcode(rs.getString("module_opcode"));
				o.setModuleName(rs.getString("module_name"));
				o.setPmoduleId(rs.getString("pmodule_id"));
				o.setModuleEntry(rs.getString("module_entry"));
				o.setModuleType(new Long(rs.getLong("module_type")));

				o.setModuleValid(new Long(rs.getLong("module_valid")));
				o.setModulePicBig(rs.getString("module_pic_big"));
				o.setModulePicSmall(rs.getString("module_pic_small"));
				o.setModuleHost(rs.getString("module_host"));
				o.setModuleContextpath(rs.getString("module_contextpath"));
				o.setHelpPage(rs.getString("help_page"));
				o.setModuleDisplay(rs.getString("module_display"));
				o.setModuleMemo(rs.getString("module_memo"));
				o.setModuleFlow(rs.getString("module_flow"));
				String order = rs.getString("module_order");
				// An empty or missing module_order leaves the order unset instead of failing.
				if (order != null && !"".equals(order))
					o.setModuleOrder(new Long(order));
			}
			con.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (SQLException se) {
				log.error(se.getMessage(), se);
			}
		} finally {
			DbUtils.closeQuietly(con, pstm, rs);
		}
		return o;
	}

	/**
	 * 查询用户定制菜单快捷菜单
	 *
	 * @param context
	 * @param account
	 * @return
	 */
	public static List getShortCutFunctions(SessionContext context,
			Account account) {
		List list = new ArrayList();
		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			StringBuffer sb = new StringBuffer();

			// Returns the account's shortcut modules from sys_shortcutmenu, limited to valid
			// modules. Only id, name, entry, icons and context path are filled, so type, opcode
			// and parent stay unset. Unlike loadModule, database errors are rethrown as
			// RuntimeException after rollback.
			sb
					.append(" select m.module_id,m.module_name,m.module_entry, ");
			sb
					.append(" m.module_pic_big,m.module_pic_small,m.module_contextpath ");
			sb
					.append(" from sys_shortcutmenu t,sys_module m where m.module_id = t.module_id ");
			sb.append(" and t.account_id = ? ");
			sb.append(" and m.module_valid = 1 ");
			pstm = con.prepareStatement(sb.toString());
			pstm.setString(1, account.getAccountId());
			log.debug(sb.toString());
			rs = pstm.executeQuery();
			while (rs.next()) {
				Module o = new Module();
				o.setModuleId(rs.getString("module_id"));
				o.setModuleName(rs.getString("module_name"));
				o.setModuleEntry(rs.getString("module_entry"));
				o.setModulePicBig(rs.getString("module_pic_big"));
				o.setModulePicSmall(rs.getString("module_pic_small"));
				o.setModuleContextpath(rs.getString("module_contextpath"));

				list.add(o);
			}
			con.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (SQLException se) {
				log.error(se.getMessage(), se);
			}
			throw new RuntimeException(ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(con, pstm, rs);
		}
		return list;
	}
}
