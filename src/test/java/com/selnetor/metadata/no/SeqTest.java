/*
 * Checks SeqGeneratorService against the sys_no definition table and the sys_nodtl counter table.
 * An unknown sequence name gets its definition created, a counter block held by another
 * uncommitted connection is not issued again, and counters kept per year, month or day start again
 * when the stored period is not the current one. Each test first deletes its own rows, so no test
 * depends on rows left by another.
 */
package com.selnetor.metadata.no;

import static org.junit.Assert.assertEquals;

import com.selnetor.DbTestSupport;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * 序列号：自动建立的定义，按年、按月、按日重新计数
 */
public class SeqTest extends DbTestSupport {

	@Test
	public void autoCreatedSequence() throws Exception {
		// With both its definition and counter rows removed, T_AUTO_SEQ is unknown: getSeqid must
		// create it and return 1, the next getSeqno returns 2 padded to ten digits, and the
		// created definition has notype 1.
		update("delete from sys_no where noid = 'T_AUTO_SEQ'", null);
		update("delete from sys_nodtl where noid = 'T_AUTO_SEQ'", null);
		assertEquals(new Long(1), SeqGeneratorService.getSeqid("T_AUTO_SEQ"));
		assertEquals("0000000002", SeqGeneratorService.getSeqno("T_AUTO_SEQ"));
		assertEquals("1", queryOne("select notype from sys_no where noid = ?", new Object[] { "T_AUTO_SEQ" }));
	}

	@Test
	public void blockReservedElsewhereIsNotIssuedAgain() throws Exception {
		update("delete from sys_no where noid = 'T_LOCK_SEQ'", null);
		update("delete from sys_nodtl where noid = 'T_LOCK_SEQ'", null);
		update("insert into sys_no(noid, noname, nolength, notype) values ('T_LOCK_SEQ', 'lock', 10, 1)", null);
		// max(nodtlid) + 1 gives a key not yet taken, and the counter starts at 21.
		update("insert into sys_nodtl(nodtlid, noid, nextid) select max(nodtlid) + 1, 'T_LOCK_SEQ', 21 from sys_nodtl", null);
		// 另一个进程保留了 21 至 40，尚未提交
		Connection other = QuerySupport.retConnection();
		// This update stays uncommitted, so the other connection keeps its lock on the counter row
		// until the commit below.
		other.setAutoCommit(false);
		other.createStatement().executeUpdate("update sys_nodtl set nextid = 41 where noid = 'T_LOCK_SEQ'");
		final Long[] id = new Long[1];
		// getSeqid runs on its own thread so it can block on that row lock; the one-element array
		// carries its result out of the lambda.
		Thread t = new Thread(() -> id[0] = SeqGeneratorService.getSeqid("T_LOCK_SEQ"));
		t.start();
		Thread.sleep(1000);
		other.commit();
		other.close();
		t.join();
		// After the other connection commits 41, the waiting call must read 41 rather than hand
		// out 21 a second time.
		assertEquals(new Long(41), id[0]);
	}

	@Test
	public void periodsStartAgain() throws Exception {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to get the month stored in nomonth.
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
		// 上一个周期的计数不带入本周期
		update("delete from sys_nodtl where noid in ('INVOICE_NO_SEQ', 'CONTRACT_NO_SEQ', 'ORDER_NO_SEQ')", null);
		// The invoice counter is stored at 500 under last year, so this year's number must start
		// at 1.
		update("insert into sys_nodtl(nodtlid,noid,noyear,nextid) values (9001,'INVOICE_NO_SEQ',?,500)",
				new Object[] { new Integer(y - 1) });
		// The contract counter is stored under the previous month; in January that wraps to
		// December of the previous year, e.g. m = 1, y = 2025 gives 2024 and 12.
		update("insert into sys_nodtl(nodtlid,noid,noyear,nomonth,nextid) values (9002,'CONTRACT_NO_SEQ',?,?,500)",
				new Object[] { new Integer(m == 1 ? y - 1 : y), new Integer(m == 1 ? 12 : m - 1) });
		// The order counter is stored under another day of this month, the day before, or day 2
		// when today is the 1st, so it never matches today.
		update("insert into sys_nodtl(nodtlid,noid,noyear,nomonth,noday,nextid) values (9003,'ORDER_NO_SEQ',?,?,?,500)",
				new Object[] { new Integer(y), new Integer(m), new Integer(d == 1 ? 2 : d - 1) });
		Date now = new Date();
		assertEquals("FP" + y + "000001", SeqGeneratorService.getSeqno("INVOICE_NO_SEQ"));
		assertEquals("HT" + new SimpleDateFormat("yyMM").format(now) + "-0001",
				SeqGeneratorService.getSeqno("CONTRACT_NO_SEQ"));
		assertEquals("DD" + new SimpleDateFormat("yyyyMMdd").format(now) + "0001",
				SeqGeneratorService.getSeqno("ORDER_NO_SEQ"));
		// A second call on the same day continues the new counter and gives 0002.
		assertEquals("DD" + new SimpleDateFormat("yyyyMMdd").format(now) + "0002",
				SeqGeneratorService.getSeqno("ORDER_NO_SEQ"));
	}
}
