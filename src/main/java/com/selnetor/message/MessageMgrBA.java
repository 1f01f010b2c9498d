/*
 * Records in-app messages in the sys_msg table and moves them between status codes. A single
 * message is updated in place with status "2"; a broadcast keeps its parent row at status "3" and
 * gets one new row per person whose personstatus is 1, each at status "2" with pmsgid pointing
 * back to the parent. The methods that take only a Map open, commit and close their own
 * connection, while doSaveMessage(Connection, Map) and genMessage write through the caller's
 * connection and leave commit or rollback to it.
 */
package com.selnetor.message;

import com.selnetor.ba.PubService;
import com.selnetor.ba.SessionContext;
import com.selnetor.ba.dboper.JdbcMultiTableOperImpl;
import com.selnetor.ba.dboper.JdbcTableOperImpl;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *消息管理服务
 */
public class MessageMgrBA {
	private static Log log = LogFactory.getLog(MessageMgrBA.class.getName());



	/**
	 * Saves an existing message in one transaction, choosing the path by broadcastflag; a null
	 * broadcastflag fails with a NullPointerException that ends in rollback and a
	 * RuntimeException.
	 */
	public static void doSaveMessage(Map map) {
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			// Auto-commit is off so the parent update and all per-person inserts of a broadcast
			// commit or roll back together.
			con.setAutoCommit(false);

			String broadcastflag = (String) map.get("broadcastflag");

			// Only the exact string "1" means broadcast; any other value is saved as a single
			// message.
			if(broadcastflag.equals("1")){
				doSaveMessage(con, map);
			} else {
				// 设置发送状态
				String msgstatus = "2";
				// 单发消息
				map.put("msgstatus", msgstatus);

				new JdbcTableOperImpl().doUpdate(con, "sys_msg", "msgid", map,
						null, null);
			}

			con.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex);
			}
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con);
		}
	}

	/**
	 * Fans a broadcast out on the caller's connection without committing: it updates the parent
	 * row from the map, then inserts one row per active person. With three people at personstatus
	 * 1 it draws three ids from SYS_MSG_SEQ and inserts three rows, each carrying the parent's
	 * msgid as pmsgid.
	 */
	public static void doSaveMessage(Connection con, Map map) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			Date now = new Date();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			String nowDate = f.format(now);

			// 设置发送状态
			String msgstatus = "3";

			// 群发消息
			map.put("msgstatus", msgstatus);
			// The map is changed in place, so the caller sees msgstatus "3" and inputdate
			// afterwards.
			map.put("inputdate", nowDate);

			new JdbcTableOperImpl().doUpdate(con, "sys_msg", "msgid", map,
					null, null);

			String personId = "";
			String personName = "";

			String entryid = (String) map.get("entryid");
			String pmsgid = (String) map.get("msgid");
			String inputmanid = (String) map.get("inputmanid");
			String inputmanname = (String) map.get("inputmanname");
			String readflag = (String) map.get("readflag");
			String message = (String) map.get("message");
			String msgmemo = (String) map.get("msgmemo");

			// 获取人员
			StringBuffer hsql_select = new StringBuffer();
			hsql_select.append(" select p.personid,p.personname from sys_person p ");
			// If no person matches, an empty array is passed to doSave.
			hsql_select.append(" where p.personstatus=1 ");
			pst = con.prepareStatement(hsql_select.toString());
			log.info(hsql_select.toString());
			rs = pst.executeQuery();

			List list = new ArrayList();
			while (rs.next()) {
				Map hashMap = new HashMap();

				String msgid = PubService.getSeqid("SYS_MSG_SEQ").toString();
				personId = rs.getString("personId");
				personName = rs.getString("personName");

				hashMap.put("msgid", msgid);
				hashMap.put("personid", personId);
				hashMap.put("personname", personName);
				hashMap.put("broadcastflag", "1");
				// Copies start at status "2" while the parent stays at "3".
				hashMap.put("msgstatus", "2");
				hashMap.put("message", message);
				hashMap.put("readflag", readflag);
				hashMap.put("entryid", entryid);
				hashMap.put("pmsgid", pmsgid);
				hashMap.put("inputmanid", inputmanid);
				hashMap.put("inputmanname", inputmanname);
				hashMap.put("msgmemo", msgmemo);
				hashMap.put("inputdate", nowDate);

				list.add(hashMap);
			}

			// Each row is copied into a fresh map tagged with gridOperFlag "INSERT" before the
			// batch save.
			Map[] mapList = new Map[list.size()];
			Map value;
			for (int i = 0; i < list.size(); i++) {
				value = (Map) list.get(i);
				mapList[i] = new HashMap();

				mapList[i].put("msgid", value.get("msgid"));
				mapList[i].put("personid", value.get("personid"));
				mapList[i].put("personname", value.get("personname"));
				mapList[i].put("message", value.get("message"));
				mapList[i].put("broadcastflag", value.get("broadcastflag"));
				mapList[i].put("readflag", value.get("readflag"));
				mapList[i].put("entryid", value.get("entryid"));
				mapList[i].put("pmsgid", value.get("pmsgid"));
				mapList[i].put("msgstatus", value.get("msgstatus"));
				mapList[i].put("inputmanid", value.get("inputmanid"));
				mapList[i].put("inputmanname", value.get("inputmanname"));
				mapList[i].put("inputdate", nowDate);
				mapList[i].put("msgmemo", value.get("msgmemo"));
				mapList[i].put("gridOperFlag", "INSERT");
			}

			JdbcMultiTableOperImpl multiTableOperImpl = new JdbcMultiTableOperImpl();
			multiTableOperImpl.doSave(con, "sys_msg", "msgid", mapList);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// No rollback here; the caller owns the transaction.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Voids a message by setting msgstatus "0", allowed only while its stored status is "1";
	 * otherwise nothing is written and a RuntimeException follows the rollback.
	 */
	public static void cancel(Map map) {
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);

			String msgid = (String) map.get("msgid");

			// 设置发送状态
			String msgstatus = "0";
			map.put("msgstatus", msgstatus);

			// 非初始状态的消息不能进行作废操作
			if (!isInit(msgid)) {
				throw new RuntimeException("不是初始状态的消息，不能进行作废操作。");
			}

			new JdbcTableOperImpl().doUpdate(con, "sys_msg", "msgid", map,
					null, null);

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
			DbUtils.closeQuietly(con);
		}

	}

	/**
	 * Returns true only when the row exists and its msgstatus is exactly "1"; a missing row gives
	 * false, and a SQL null status fails on equals and surfaces as a RuntimeException.
	 */
	public static boolean isInit(String msgid) {
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);

			String oldMsgStatus = "";

			StringBuffer hsql_select = new StringBuffer();
			hsql_select.append("select msgstatus from sys_msg where msgid=?");

			log.info(hsql_select.toString());

			pst = con.prepareStatement(hsql_select.toString());

			// 查询消息当前状态
			pst.setString(1, msgid);
			rs = pst.executeQuery();

			if (rs.next()) {
				oldMsgStatus = rs.getString("msgstatus");
			}

			con.commit();

			if (!oldMsgStatus.equals("1")) {
				return false;
			}

			return true;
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
	 *
	 * @param sc
	 *            sessionContext
	 * @param con
	 *            connection
	 * @param brocastFlag
	 *            是否广播："0"非广播,"1"广播
	 * @param personId
	 *            接收人id
	 * @param personName
	 *            接收人名称
	 * @param message
	 *            消息内容
	 */
	public static void genMessage(SessionContext sc, Connection con,
			String brocastFlag, String personId, String personName,
			String message) {
		// Inserts a new message on the caller's connection without committing; sc must supply the
		// sender person and entry id, and every new row starts with readflag "0" and status "2".
		try {
			Map map = new HashMap();

			// 消息主键
			String msgid = PubService.getSeqid("SYS_MSG_SEQ").toString();

			// 发送人信息
			String inputmanid = sc.getPerson().getPersonId().toString();
			String inputmanname = sc.getPerson().getPersonName();
			String entryid = sc.getEntryid().toString();

			map.put("msgid", msgid);
			map.put("broadcastflag", brocastFlag);
			map.put("inputmanid", inputmanid);
			map.put("inputmanname", inputmanname);
			map.put("entryid", entryid);

			map.put("personid", personId);
			map.put("personname", personName);
			map.put("readflag", "0");
			// 设置发送状态
			String msgstatus = "2";

			map.put("msgstatus", msgstatus);
			map.put("message", message);

			if ("1".equals(brocastFlag)) {
				// 群发先写入父消息，doSaveMessage 再改它的状态并给每人一份
				new JdbcTableOperImpl().doInsert(con, "sys_msg", "msgid", map,
						null);
				doSaveMessage(con, map);
			} else {
				new JdbcTableOperImpl().doInsert(con, "sys_msg", "msgid", map,
						null);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Runs cancel for one fixed msgid; the msgstatus put here is replaced with "0" inside cancel.
	 */
	public static void main(String[] args) {
		MessageMgrBA messageBA = new MessageMgrBA();
		Map map = new HashMap();
		map.put("msgid", "126");
		map.put("msgstatus", "2");
		messageBA.cancel(map);

	}
}
