/*
 * Reads the PowerDesigner CDM named by CDM_FILE through CDMHandler, checks its entities,
 * identifiers, data items and relationships, then saves it to target/saved.cdm and reads that file
 * back so that the attributes and cardinality must survive the round trip. A second test copies
 * the model into the working directory and runs TestCDMOper as a nested JUnit run.
 */
package com.selnetor.pub.cdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.DbTestSupport;
import com.selnetor.pub.JDomXmlFunc;
import com.selnetor.pub.cdm.object.OEntity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;
import org.junit.runner.JUnitCore;

/**
 * PowerDesigner CDM 的读取与另存
 */
public class CDMHandlerTest extends DbTestSupport {

	@Test
	public void parseAndSave() throws Exception {
		CDMHandler handler = new CDMHandler(webFile(CDM_FILE));
		OEntity order = handler.retEntities()[1];
		assertEquals("T_ORDER", order.getCode());
		assertEquals("主键(ORDERID)", order.retPrimaryIdentifier().toString());
		assertEquals(28, handler.retDataItems().length);
		assertEquals("T_ORDERDTL", handler.retRelationships()[0].retEntity2().getCode());
		File out = new File("target/saved.cdm");
		handler.saveToCdm(out);
		// The reloaded order entity must keep its 12 attributes, and the first relationship its
		// 0,n cardinality.
		CDMHandler again = new CDMHandler(out.getPath());
		assertEquals(12, again.retEntities()[1].retAttributes().length);
		assertEquals("0,n", again.retRelationships()[0].getEntity1ToEntity2RoleCardinality());
		// 没有标识符的实体；按默认编码输出的声明
		assertEquals(0, new OEntity().retIdentifiers().length);
		// converDoc2Str must declare GB2312 in the XML header of even a one-element document.
		assertTrue(JDomXmlFunc.converDoc2Str(new Document(new Element("a"))).indexOf("encoding=\"GB2312\"") > 0);
	}

	@Test
	public void testCDMOperRuns() throws Exception {
		File cdm = new File("电子商务.cdm");
		File out = new File("testout.cdm");
		// TestCDMOper reads 电子商务.cdm and writes testout.cdm in the working directory, so the model
		// is copied there first and finally removes both files even when the run fails.
		Files.copy(new File(webFile(CDM_FILE)).toPath(), cdm.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			// runClasses runs TestCDMOper inside this test, and wasSuccessful is false if any of
			// its tests failed.
			assertTrue(JUnitCore.runClasses(TestCDMOper.class).wasSuccessful());
			assertTrue(out.length() > 0);
		} finally {
			cdm.delete();
			out.delete();
		}
	}
}
