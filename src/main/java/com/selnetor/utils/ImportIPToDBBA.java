/*
 * Replaces the whole sys_addressip table with IP ranges read from a GBK-encoded text file. All
 * rows are deleted, then each line holding two dotted addresses is inserted as start, end and
 * area, all in one transaction committed at the end. Addresses are zero-padded by formatIp before
 * they are stored. Any failure is logged, rolled back and rethrown as RuntimeException, so the old
 * rows survive.
 */
package com.selnetor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportIPToDBBA {
	private static Log log = LogFactory
			.getLog(ImportIPToDBBA.class.getName());
	

	public void genImport(String filePath) {
		File file = new File(filePath);
		Connection con = null;
		PreparedStatement pst = null;
		String ipFilterPattern = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}";
		Pattern p = Pattern.compile(ipFilterPattern);
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			pst = con.prepareStatement("delete from sys_addressip");
			pst.executeUpdate();
			pst.close();

			String hhsl_insert = " insert into sys_addressip(ipstart,ipend,iparea) values(?,?,?)";
			pst = con.prepareStatement(hhsl_insert);

			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "GBK"));
			StringBuffer hhsl_sql = new StringBuffer();
			int count = 0;
			while (true) {
				String line = in.readLine();
				if (line == null)
					break;
				// each line: start ip, end ip, area
				String area = "";
				Matcher m = p.matcher(line);
				boolean findResult = m.find();
				if (findResult) {
					String ipstart = m.group();
					line = line.substring(ipstart.length());
					m.find();
					String ipend = m.group();
					line = line.trim().substring(ipend.length()).trim();
					ipstart = formatIp(ipstart);
					ipend = formatIp(ipend);
					pst.setString(1, ipstart);
					pst.setString(2, ipend);
					pst.setString(3, line);
					pst.addBatch();
					count++;
					// The batch is sent every 301 rows; the executeBatch after the loop flushes
					// whatever remains.
					if (count > 300) {
						count = 0;
						pst.executeBatch();
					}
				}
			}
			pst.executeBatch();
			con.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con, pst, null);
		}
	}

	public static String formatIp(String value) {
		String[] ip = value.split("\\.");
		StringBuffer v = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			if (i != 0) {
				v.append(".");
			}
			int length = ip[i].length();
			for (int k = 3; k - length > 0; k--) {
				v.append("0");
			}
			v.append(ip[i]);
		}
		return v.toString();
	}

	public static void main(String[] args) {
		ImportIPToDBBA aaaa = new ImportIPToDBBA();
		aaaa.genImport(args.length > 0 ? args[0] : "C:\\IPData.txt");
	}

}
