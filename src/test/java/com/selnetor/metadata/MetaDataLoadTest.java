package com.selnetor.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnetor.DbTestSupport;
import com.selnetor.utils.SysPropertyUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.Test;

/**
 * 元数据装载：CDM、视图实体、查询配置文件及各 sys_* 配置表；热加载；数据字典
 */
public class MetaDataLoadTest extends DbTestSupport {

	@Test
	public void fullLoad() throws Exception {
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
		Map status = OperatorPool.retDtDictionary("ORDERSTATUS", "desc");
		assertEquals("[3, 2, 1]", status.keySet().toString());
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
		Object good = SysPropertyUtils.getProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG);
		SysPropertyUtils.setProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG, bad.getAbsolutePath());
		try {
			MetaDataHandler.retLoad();
			fail();
		} catch (NullPointerException e) {
			// query-def 没有 sql-def
		} finally {
			SysPropertyUtils.setProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG, good);
			MetaDataHandler.retLoad();
		}
	}
}
