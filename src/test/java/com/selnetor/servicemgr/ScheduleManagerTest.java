/*
 * Starts the scheduler once for the class as the web application does, through InitSchedule.init
 * on the service-config.xml beside this class, and shares the resulting ScheduleManager in sm.
 * Timed tests poll with waitFor until the configured every-second entry has run its BeanShell job,
 * its Ant build has written target/ant-stamp and history has reached his.xml. Other tests read
 * computed next run times, save and reapply the configuration, check that a bad configuration
 * leaves sm in place, or launch child JVMs through java to run ReceiverTest and ServiceConfig's
 * main.
 */
package com.selnetor.servicemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnetor.servicemgr.kernel.ScheduledException;
import com.selnetor.servicemgr.kernel.config.SchedulerServiceFileImpl;
import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;
import com.selnetor.servicemgr.kernel.entry.SpecifyTimeEntry;
import com.selnetor.servicemgr.kernel.job.AntBuildJob;
import com.selnetor.servicemgr.kernel.job.LongTimeJob;
import com.selnetor.servicemgr.monitor.web.InitSchedule;
import com.selnetor.servicemgr.monitor.web.ScheduleManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 调度服务按web应用的方式(InitSchedule)从配置启动: 每秒一次的计划运行BeanShell和Ant任务,
 * 每周/每月/指定时间计划算出下次时间, Castor历史, 保存配置, 远程事件送到ReceiverTest, 配置的main。
 */
public class ScheduleManagerTest {
	/** 配置中BeanShell任务的代码每运行一次加1 */
	public static int runs;
	/**
	 * SchedulerServiceTest loads this same configuration through this field.
	 */
	static String conf = ScheduleManagerTest.class.getResource("service-config.xml").getPath();
	/**
	 * Both files are deleted before start, so their later presence proves this run wrote them.
	 */
	static File stamp = new File("target/ant-stamp"), his = new File("his.xml");
	static ScheduleManager sm;

	@BeforeClass
	public static void start() throws Exception {
		stamp.delete();
		his.delete();
		// init reads the configuration and starts the scheduler; getScheduleManager then returns
		// the manager that every test uses and that failedStartIsReportedAndNotKept expects to
		// survive.
		new InitSchedule().init(conf);
		sm = InitSchedule.getScheduleManager();
	}

	@Test
	public void intervalEntryRunsBeanShellJobRepeatedly() throws Exception {
		// The configured BeanShell script adds 1 to runs on each run, so a count of at least 2
		// shows the entry repeats.
		assertTrue(waitFor(() -> runs >= 2));
	}

	@Test
	public void antJobRunsItsBuild() throws Exception {
		assertTrue(waitFor(() -> stamp.exists()));
	}

	@Test
	public void castorStoreWritesHistory() throws Exception {
		// The history must hold a job run id starting with tick-ant- and an entry status with
		// finish-mode 1.
		assertTrue(waitFor(() -> {
			String s = his.exists() ? new String(Files.readAllBytes(his.toPath())) : "";
			return s.contains("<job-runid>tick-ant-") && s.contains("<entry-run-status finish-mode=\"1\"");
		}));
	}

	@Test
	public void entriesComputeNextTime() throws Exception {
		Calendar now = Calendar.getInstance();
		// Entry week must next run on a Wednesday at 04:00 within 7 days, and entry month on the
		// 5th at 06:00 within 31 days; the bounds make it the coming occurrence, not a later one.
		Calendar week = next("week"), month = next("month");
		assertEquals(Calendar.WEDNESDAY, week.get(Calendar.DAY_OF_WEEK));
		assertEquals(4, week.get(Calendar.HOUR_OF_DAY));
		assertTrue(week.after(now) && week.getTimeInMillis() - now.getTimeInMillis() <= 7 * 86400000L);
		assertEquals(5, month.get(Calendar.DAY_OF_MONTH));
		assertEquals(6, month.get(Calendar.HOUR_OF_DAY));
		assertTrue(month.after(now) && month.getTimeInMillis() - now.getTimeInMillis() <= 31 * 86400000L);
		assertEquals("2030-01-01 07:00:00", find(sm.getJobEntryList(), "date").getNextRunAsString());
	}

	@Test
	public void saveConfigAndApply() throws Exception {
		// The entry is renamed in the configuration model, saved and applied; the rebuilt entry
		// list must carry the new name and still hold 4 entries.
		sm.getScheduleConfig().findEntryByEntryid("week").setEntryName("saved");
		sm.saveConfig();
		sm.applyConfig();
		assertEquals("saved", find(sm.getJobEntryList(), "week").getEntryName());
		assertEquals(4, sm.getJobEntryList().size());
	}

	@Test
	public void remoteFeedReachesReceiverTest() throws Exception {
		// The child's combined output goes to this file, and the test waits for a line containing
		// :tick, from the events it received.
		final File out = File.createTempFile("receiver", ".log");
		out.deleteOnExit();
		// ReceiverTest runs in its own JVM, pointed at the local host by servicemgr.host.
		Process p = java(out.getParentFile(), out, "com.selnetor.servicemgr.kernel.listener.net.ReceiverTest",
				"-Dservicemgr.host=127.0.0.1");
		try {
			assertTrue(waitFor(() -> new String(Files.readAllBytes(out.toPath())).contains(":tick,")));
		} finally {
			// The child is destroyed in finally so it does not outlive a failed assertion.
			p.destroy();
		}
	}

	/** 指定时间计划的日期为空, 启动失败: 报给调用者, 已启动的管理器不被替换 */
	@Test
	public void failedStartIsReportedAndNotKept() throws Exception {
		File bad = File.createTempFile("bad", ".xml");
		bad.deleteOnExit();
		// The SpecifyTimeEntry has a day property with no value, which is the failing
		// configuration.
		Files.write(bad.toPath(), ("<service-config><entry entryid=\"d\" className=\"" + SpecifyTimeEntry.class.getName()
				+ "\"><property name=\"day\"/></entry></service-config>").getBytes());
		try {
			new InitSchedule().init(bad.getPath());
			fail();
		} catch (ScheduledException expected) {
		}
		// The failed init must throw ScheduledException and leave the manager started in start in
		// place.
		assertSame(sm, InitSchedule.getScheduleManager());
	}

	/** 配置的main读写当前目录的service-config.xml, 这里用web应用的示例配置 */
	@Test
	public void configMainRewritesSampleConfig() throws Exception {
		// ServiceConfig's main works on service-config.xml in its working directory, so the web
		// application's sample is copied into a fresh temporary directory that becomes the child's
		// directory.
		File dir = Files.createTempDirectory("sched").toFile(), f = new File(dir, "service-config.xml");
		Files.copy(new File("src/main/webapp/WEB-INF/conf/service-config.xml").toPath(), f.toPath());
		File out = new File(dir, "out.log");
		dir.deleteOnExit();
		f.deleteOnExit();
		out.deleteOnExit();
		Process p = java(dir, out, "com.selnetor.servicemgr.kernel.config.ServiceConfig");
		// The child must exit with 0 within 30 seconds and print minute=1; the file it rewrote
		// must then load 4 entries, each with 4 jobs, a 5-second LongTimeJob second and an Ant job
		// third whose build file ends with sample-build.xml.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		assertTrue(new String(Files.readAllBytes(out.toPath())).contains("minute=1"));
		List entries = new SchedulerServiceFileImpl(f.getPath()).loadJobs();
		assertEquals(4, entries.size());
		for (int i = 0; i < 4; i++) {
			JobBaseEntry je = (JobBaseEntry) entries.get(i);
			assertEquals(4, je.getScheduledJob().length);
			assertEquals(5, ((LongTimeJob) je.getScheduledJob()[1]).getSecond());
			assertTrue(((AntBuildJob) je.getScheduledJob()[2]).getBuildFile().endsWith("sample-build.xml"));
		}
	}

	/**
	 * Turns the entry's next run time in milliseconds into a Calendar so day and hour can be read.
	 */
	private static Calendar next(String entryid) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(find(sm.getJobEntryList(), entryid).getNextRuntime());
		return c;
	}

	/**
	 * Linear search by entry id; it returns null when no entry matches, and callers then fail with
	 * NullPointerException.
	 */
	static JobBaseEntry find(List entries, String entryid) {
		for (int i = 0; i < entries.size(); i++) {
			if (((JobBaseEntry) entries.get(i)).getEntryId().equals(entryid))
				return (JobBaseEntry) entries.get(i);
		}
		return null;
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 seconds, stopping once the condition holds; the
	 * final call returns the result, so a condition that became true during the last sleep still
	 * counts.
	 */
	static boolean waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 100 && !c.call(); i++)
			Thread.sleep(100);
		return c.call();
	}

	/**
	 * Starts a JVM with the same java binary and class path; options are added before the main
	 * class so they apply to the JVM, and stderr is merged into the output file.
	 */
	private static Process java(File dir, File out, String main, String... opts) throws Exception {
		List cmd = new ArrayList(Arrays.asList(new String[] { System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Dfile.encoding=GBK",
				"--add-exports", "java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED" }));
		cmd.addAll(Arrays.asList(opts));
		cmd.add(main);
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
	}
}
