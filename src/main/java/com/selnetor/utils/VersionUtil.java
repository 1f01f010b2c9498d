/*
 * Imports release notes from text files into sys_versioninfo and tracks which accounts have
 * acknowledged the newest one. readFile passes each file in a directory through readVersion and
 * insertVersion, then deletes it. isUpdateVersion loads the row with the highest versionid,
 * records its number in the static remberVersion and asks isKnow whether to show it. sureRead then
 * stores an acknowledgement for that recorded number, so it relies on isUpdateVersion having run
 * first in the same JVM.
 */
package com.selnetor.utils;

import com.selnetor.ba.PubService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: VersionUtil
 * </p>
 * <p>
 * Description: 检查版本更新工具
 * </p>
 * 
 */

public class VersionUtil {
	private static Log log = LogFactory
			.getLog(VersionUtil.class.getName());
	/**
	 * Shared by all callers and threads. It stays empty until isUpdateVersion finds a row and is
	 * overwritten by each later call.
	 */
	private static String remberVersion = "";
	/**
	 * Does nothing unless the path is a directory, and subdirectories are skipped. A file is
	 * deleted only after its import succeeds. The first failure stops the loop, leaving that file
	 * and all later files in place.
	 */
	public static void readFile(String filePath) {
		try {
			File files = new File(filePath);
			if (files.isDirectory()) {
				String[] filelist = files.list();
				for (int i = 0, length = filelist.length; i < length; i++) {
					File readfile = new File(filePath + "/" + filelist[i]);
					if (!readfile.isDirectory()) {
						String path = readfile.getPath();
						String fileName = readfile.getName();
						// The pattern is a regular expression; for example, "3.2.txt" becomes
						// version number "3.2".
						fileName = fileName.replaceAll(".txt", "");
						readVersion(path, fileName);
						if (readfile.delete()) {
							log.info("升级文件删除成功");
						}
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	}
	/**
	 * 读取版本信息
	 * @param path String
	 * 		  fileName String
	 */
	public static void readVersion(String path, String fileName) {
		File file = new File(path);
		String info = "";
		try {
			BufferedReader input = new BufferedReader(new FileReader(file));
			String text = null;
			while ((text = input.readLine()) != null) {
				// Each line gets a newline and "</br>" appended, so lines "a" and "b" are stored
				// as "a\n</br>b\n</br>".
				info = info + text + "\n" + "</br>";
			}
			input.close();
			insertVersion(fileName, info);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	}
	/**
	 * 导入版本信息
	 * @param fileName String
	 * 		  info String
	 */
	public static void insertVersion(String fileName, String info) {
		// The delete and the insert share one transaction, so re-importing a version number
		// replaces its earlier row. On failure, both steps are rolled back.
		Connection con = null;
		PreparedStatement pst = null;
		PreparedStatement pstmm = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		StringBuffer hhsl_sql = new StringBuffer();
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			hhsl_sql.append("select * from sys_versioninfo where versionnumber=?");
			pstmm = con.prepareStatement(hhsl_sql.toString());
			pstmm.setString(1, fileName);
			rs = pstmm.executeQuery();
			if (rs.next()) {
				String deleSql = "delete from sys_versioninfo where versionnumber=?";
				pstm = con.prepareStatement(deleSql.toString());
				pstm.setString(1, fileName);
				pstm.executeUpdate();
			}
			hhsl_sql = new StringBuffer();
			hhsl_sql.append(" insert into sys_versioninfo(versionid,versionnumber,");
			hhsl_sql.append(" versioninfo,updatetime)values(?,?,?,?)");
			
			pst = con.prepareStatement(hhsl_sql.toString());
			Long versionid = PubService.getSeqid("SYS_VERSIONINFO_SEQ");
			pst.setLong(1, versionid.longValue());
			pst.setString(2, fileName);
			pst.setString(3, info);
			pst.setDate(4, new Date(new java.util.Date().getTime()));
			pst.executeUpdate();
			con.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (Exception ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(null, pstmm, rs);
			DbUtils.closeQuietly(con, pst, null);
		}
	}
	/**
	 * 查询最后一个版本信息
	 * @param account String
	 * @return String[]
	 */
	public static String[] isUpdateVersion(String account) {
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String versioninfo = "";
		String versionnumber = "";
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			String sql = "select * from sys_versioninfo  order by versionid desc ";
			pst = con.prepareStatement(sql.toString());
			rs = pst.executeQuery();
			if (rs.next()) {
				versioninfo = rs.getString("versioninfo");
				versionnumber = rs.getString("versionnumber");
				// The number is recorded before the read check, so sureRead targets it even when
				// this method returns null.
				remberVersion = versionnumber;
				if (VersionUtil.isKnow(con, versionnumber, account)) {
					// Each space becomes two &nbsp; entities for HTML display, so "a b" becomes
					// "a&nbsp;&nbsp;b".
					versioninfo = versioninfo.replaceAll(" ", "&nbsp;&nbsp;");
					String[] value = new String[2];
					value[0] = versionnumber;
					value[1] = versioninfo;
					return value;
				} else {
					return null;
				}
			} else {
				con.commit();
				return null;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (Exception ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con, pst, rs);
		}
	}
	/**
	 * 判断是否已读最后一个版本信息
	 * @param con Connection 
	 * 		  versionnumber String
	 * 		  account String
	 * @return boolean
	 */
	public static boolean isKnow(Connection con, String versionnumber,
			String account) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			StringBuffer hhsl_sql = new StringBuffer();
			hhsl_sql.append("select * from sys_versionreader ");
			hhsl_sql.append(" where versionnumber=? and account_id=?");
			pst = con.prepareStatement(hhsl_sql.toString());
			pst.setString(1, versionnumber);
			pst.setString(2, account);
			rs = pst.executeQuery();
			if (rs.next()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(null, pst, rs);
		}
	}
	/**
	 * 确认为已读
	 * @param account
	 */
	public static void sureRead(String account) {
		Connection con = null;
		PreparedStatement pst = null;
		StringBuffer hhsl_sql = new StringBuffer();
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			hhsl_sql.append(" insert into sys_versionreader (versionreaderid,");
			hhsl_sql.append("  versionnumber,account_id) values(?,?,?)");
			Long versionreaderid = PubService.getSeqid("SYS_VERSIONREADER_SEQ");
			pst = con.prepareStatement(hhsl_sql.toString());
			pst.setLong(1, versionreaderid.longValue());
			pst.setString(2, remberVersion);
			pst.setString(3, account);
			pst.executeUpdate();
			con.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (Exception ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con, pst, null);
		}
	}
	/**
	 * Requests garbage collection, then tries to delete a fixed file and logs whether the delete
	 * worked.
	 */
	public static void main(String[] args) {
		File file = new File("m:\\autorun.inf");
		String info = "";
		try {
			System.gc();
			if (file.delete()) {
				log.info("ture");
			} else {
				log.info("false");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
}
