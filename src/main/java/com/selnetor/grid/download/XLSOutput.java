/*
 * Builds an in-memory single-sheet HSSF workbook for one download and writes it to the given
 * stream. write checks the visible-field list and puts a title row at row 0, one column per
 * comma-separated field. It then lets the data provider fill the same sheet, serializes the
 * workbook and closes the stream.
 */
package com.selnetor.grid.download;

import com.selnetor.ba.SessionContext;
import com.selnetor.grid.IDataProvider;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.di.DataItem;
import com.selnetor.utils.Const;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XLSOutput {
	private static Log log = LogFactory.getLog(XLSOutput.class);

	private HSSFWorkbook wb = null;

	private HSSFSheet sht = null;

	private OutputStream os = null;

	private SessionContext sc = null;

	private Map dataMap = null;

	public XLSOutput(OutputStream os, SessionContext sc) {
		super();
		this.os = os;
		this.sc = sc;
		dataMap = new HashMap();
		wb = new HSSFWorkbook();
		sht = wb.createSheet();
	}

	public void outputTitle(String dispfields) {
		wb.setSheetName(0, "date");
		HSSFRow titleRow = sht.createRow(0);
		try {
			String[] dts = dispfields.split(",");
			DataItem di;
			HSSFCell titleCell;
			String name;
			int length=dts.length;
			for (int i = 0; i < length; i++) {
				name = dts[i];
				// Field codes are looked up upper-cased; an unknown code falls back to the raw
				// name. For example, "amount" looks up "AMOUNT", and without a match the header
				// reads "amount".
				di = HandlerFactory.newInstance().findDataItemByCode(name.toUpperCase());
				if (di == null) {
					di = new DataItem();
					di.setCode(name);
					di.setName(name);
				}
				titleCell = titleRow.createCell((short) i);
				// UTF-16 cell encoding lets non-Latin header names be stored as written.
				titleCell.setEncoding(HSSFCell.ENCODING_UTF_16);
				titleCell.setCellValue(di.getName());
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	}

	public void write(SessionContext sc, IDataProvider dp, Map m) {
		String dispFields = (String) m.get(Const.GRID_VISIBLE_FIELDS);
		if (dispFields == null || "".equals(dispFields)) {
			throw new RuntimeException("不可能下载没有任何内容的信息项，界面上表格至少要显示一栏");
		}
		outputTitle(dispFields);
		// The provider receives the same sheet and field list, so its columns follow the title
		// row's order.
		dp.doDownLoad(sc, sht, dispFields, m);
		try {
			// An IOException while writing or closing is only logged and does not reach the
			// caller.
			wb.write(os);
			os.flush();
			os.close();
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

}
