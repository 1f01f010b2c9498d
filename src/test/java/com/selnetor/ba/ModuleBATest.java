/*
 * Checks locale-dependent label lookup and module lookups against the test database. moduleCache
 * logs in first because the function list is requested for the account held in the returned
 * SessionContext.
 */
package com.selnetor.ba;

import static org.junit.Assert.assertEquals;

import com.selnetor.DbTestSupport;
import com.selnetor.dao.sys.Module;
import com.selnetor.pub.utils.ModuleUtil;
import com.selnetor.utils.QuerySupport;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * 多语言标签（DEV_MULTILANGMSG）与模块缓存
 */
public class ModuleBATest extends DbTestSupport {

	@Test
	public void labelsByLocale() {
		assertEquals("系统管理", QuerySupport.retMsg("module.SysMgr.name", Locale.SIMPLIFIED_CHINESE));
		assertEquals("系統管理", QuerySupport.retMsg("module.SysMgr.name", Locale.TRADITIONAL_CHINESE));
		assertEquals("System", QuerySupport.retMsg("module.SysMgr.name", Locale.ENGLISH));
		// Locale.US carries a country, but it is expected to get the same English text as
		// Locale.ENGLISH.
		assertEquals("System", QuerySupport.retMsg("module.SysMgr.name", Locale.US));
		// A key with no label is expected back unchanged, not null or empty.
		assertEquals("no.such.key", QuerySupport.retMsg("no.such.key", Locale.SIMPLIFIED_CHINESE));
	}

	@Test
	public void moduleCache() {
		assertEquals("/to_sys_person_main.do", ModuleBA.getModule(null, "FuncPerson").getModuleEntry());
		assertEquals("人员管理", ModuleUtil.getModuleDispStr("FuncPerson"));
		// An unknown module id is likewise displayed as the id itself.
		assertEquals("NoSuchModule", ModuleUtil.getModuleDispStr("NoSuchModule"));
		SessionContext sc = login("zhangsan", "zs123");
		List functions = ModuleBA.getModuleFunctions(sc, "SysMgr", sc.getAccount());
		// zhangsan is expected to see exactly one function, FuncPerson, under SysMgr.
		assertEquals(1, functions.size());
		assertEquals("FuncPerson", ((Module) functions.get(0)).getModuleId());
	}
}
