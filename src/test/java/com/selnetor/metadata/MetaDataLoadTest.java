/*
 * Loads metadata with MetaDataHandler.retLoad and reads it through HandlerFactory.newInstance.
 * Tests change a source (the CDM file property, the query config property, sys_grid rows,
 * sys_entity rows or a cached QueryDef) and reload. In finally they restore the source and reload
 * or reset, since the loaded metadata is global state shared with other tests. They cover a full
 * load, keys and wide views, typed query binding, reload, and a broken query file.
 */
package com.selnetor.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnetor.DbTestSupport;
import com.selnetor.metadata.query.QueryDef;
import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.SysPropertyUtils;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * 元数据装载：CDM、视图实体、查询配置文件及各 sys_* 配置表；热加载；数据字典
 */
public class MetaDataLoadTest extends DbTestSupport {

	@Test
	public void fullLoad() throws Exception {
		// Reloads first, so metadata changed by an earlier test does not count.
		MetaDataHandler.retLoad();
		MetaDataHandler md = HandlerFactory.newInstance();
		assertEquals("金额", md.findDataItemByCode("AMOUNT").getName());
		assertEquals("F", md.findDataItemByCode("AMOUNT").getValidataTypecfg());
		assertEquals("querylist", md.findDataItemByCode("STATUS").getDisptypecfg());
		// 关系把订单主键加入明细实体；视图实体按列重建
		assertEquals("订单编号", queryOne("select fieldname from sys_entityattribute where entitycode = 'T_ORDERDTL'"
				+ " and fieldcode = 'ORDERID'", null));
		assertEquals("5", queryOne("select count(*) from sys_entityattribute where entitycode = 'SYS_MODULE_V'", null));
		assertEquals(11, md.findFormByCode("entityOrderEditForm").getAttributes().length);
		assertEquals(20, md.findGridDefByCode("sys-order-grid").getPageRowNum());
		assertEquals(5, md.findToolBarByCode("sys-order-menu").getToolButtons().length);
		assertTrue(md.findQueryDefByCode("Q_ORDER_LIST").getSqldef().startsWith("select orderid"));
		assertEquals("query", md.findQueryDefByCode("Q_ORDER_MONTH").getQueryclasstype());
		assertEquals("order.jasper", md.findReportByCode("R_ORDER").getJasperfile());
		assertEquals("deptname", md.findChartByCode("C_ORDER_MONTH").getNaxis());
		assertEquals("com.selnetor.chart.FlashChartDataSingleImpl", md.findFlashcfgByCode("F_ORDER_SINGLE").getXmlgenclass());
		// "desc" orders the dictionary keys as 3, 2, 1.
		Map status = OperatorPool.retDtDictionary("ORDERSTATUS", "desc");
		assertEquals("[3, 2, 1]", status.keySet().toString());
	}

	@Test
	public void loadWritesEveryKeyAndViewColumn() throws Exception {
		// 订单主键两列、关系基数 1,n；视图的列多于一批（150 行）
		String cdm = new String(Files.readAllBytes(new File(webFile(CDM_FILE)).toPath()), "UTF-8")
				.replace("<o:EntityAttribute Ref=\"o47\"/>", "<o:EntityAttribute Ref=\"o47\"/><o:EntityAttribute Ref=\"o48\"/>")
				.replace("0,n</a:Entity1", "1,n</a:Entity1");
		File file = new File("target/key2.cdm");
		Files.write(file.toPath(), cdm.getBytes("UTF-8"));
		StringBuffer cols = new StringBuffer("1 c0");
		// Builds columns c0 to c154, 155 in all, which is more than one 150-row batch.
		for (int i = 1; i < 155; i++)
			cols.append(", 1 c").append(i);
		update("create or replace view t_wide_v as select " + cols, null);
		// Registers T_WIDE_V as an entity of type 2 with key c0, so the load rebuilds its
		// attributes from the view's columns.
		update("insert into sys_entity(entitycode, entityname, primarykey, entitytype) values ('T_WIDE_V', '宽视图', 'c0', 2)", null);
		SysPropertyUtils.setProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_CDM_FILE, file.getAbsolutePath());
		try {
			MetaDataHandler.retLoad();
			assertEquals("2", queryOne("select count(*) from sys_entityattribute where entitycode = 'T_ORDERDTL'"
					+ " and fieldcode in ('ORDERID', 'ORDERNO')", null));
			assertEquals("155", queryOne("select count(*) from sys_entityattribute where entitycode = 'T_WIDE_V'", null));
		} finally {
			SysPropertyUtils.setProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_CDM_FILE, webFile(CDM_FILE));
			update("delete from sys_entity where entitycode = 'T_WIDE_V'", null);
			update("drop view t_wide_v", null);
			MetaDataHandler.retLoad();
		}
	}

	@Test
	public void queryBindsDateAndDecimal() throws Exception {
		// The cached QueryDef's SQL is swapped, so executeQuery by code runs the test SQL. The
		// original is restored in finally.
		QueryDef q = HandlerFactory.newInstance().findQueryDefByCode("Q_ORDER_LIST");
		String sql = q.getSqldef();
		q.setSqldef("select count(*) from t_order where orderdate < ? and amount > ?");
		Connection con = QuerySupport.retConnection();
		try {
			ResultSet rs = QuerySupport.executeQuery(con, "Q_ORDER_LIST", null,
					Arrays.asList(new Object[] { Date.valueOf("2026-01-10"), new BigDecimal("150") }));
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			q.setSqldef(sql);
			con.close();
		}
	}

	@Test
	public void reloadSeesChangedRows() throws Exception {
		update("update sys_grid set pagerownum = '30' where gridcode = 'sys-order-grid'", null);
		try {
			MetaDataHandler.retLoad();
			assertEquals(30, HandlerFactory.newInstance().findGridDefByCode("sys-order-grid").getPageRowNum());
		} finally {
			update("update sys_grid set pagerownum = '20' where gridcode = 'sys-order-grid'", null);
			MetaDataHandler.retLoad();
		}
	}

	@Test
	public void emptyQueryInConfigFileStopsTheLoad() throws Exception {
		File bad = new File("target/bad-query.xml");
		FileWriter w = new FileWriter(bad);
		w.write("<query-config><query-def code=\"Q_EMPTY\"/></query-config>");
		w.close();
		// The original property value is kept so it can be restored after the bad load.
		Object good = SysPropertyUtils.getProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG);
		SysPropertyUtils.setProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG, bad.getAbsolutePath());
		try {
			MetaDataHandler.retLoad();
			// The test fails if the load accepts a query-def that has no SQL.
			fail();
		} catch (NullPointerException e) {
			// query-def 没有 sql-def
		} finally {
			SysPropertyUtils.setProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG, good);
			MetaDataHandler.retLoad();
		}
	}
}
