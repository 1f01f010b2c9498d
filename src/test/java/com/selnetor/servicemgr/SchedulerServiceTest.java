/*
 * Builds one SchedulerServiceFileImpl from an empty configuration for the whole class, with
 * HistoryInfoListener and the Recorder events as listeners and JobHistoryFactoryEasyImpl chosen by
 * system property. It then adds entry once, set to fire about two seconds later with three jobs.
 * The first five tests watch that single run through the recorded events, the snapshot listener
 * and his.txt, polling with waitFor from ScheduleManagerTest. The remaining tests build their own
 * event queue, service, snapshot listener or socket feed and leave the shared run alone.
 */
package com.selnetor.servicemgr;

import static com.selnetor.servicemgr.ScheduleManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnetor.servicemgr.kernel.EntryRunStatus;
import com.selnetor.servicemgr.kernel.EventListenerLoop;
import com.selnetor.servicemgr.kernel.EventQueue;
import com.selnetor.servicemgr.kernel.JobRunStatus;
import com.selnetor.servicemgr.kernel.config.SchedulerServiceFileImpl;
import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;
import com.selnetor.servicemgr.kernel.entry.SpecifyTimeEntry;
import com.selnetor.servicemgr.kernel.entry.TimeInterval;
import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.event.ScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StepJobEvent;
import com.selnetor.servicemgr.kernel.job.DynaFuncJob;
import com.selnetor.servicemgr.kernel.job.LongTimeJob;
import com.selnetor.servicemgr.kernel.job.ScheduledJob;
import com.selnetor.servicemgr.kernel.job.SimpleJob;
import com.selnetor.servicemgr.kernel.listener.HistoryInfoListener;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;
import com.selnetor.servicemgr.kernel.listener.SnapshotListener;
import com.selnetor.servicemgr.kernel.listener.net.RemoteEventReceiver;
import com.selnetor.servicemgr.kernel.store.JobHistoryFactory;
import com.selnetor.servicemgr.kernel.store.JobHistoryFactoryEasyImpl;
import com.selnetor.utils.SysPropertyUtils;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 空配置启动的服务加入一个两秒后运行一次的计划(长任务、出错的BeanShell任务、10秒的SimpleJob):
 * 等待须被唤醒, 事件到达监听器, 长任务报告进度, SimpleJob被杀掉, 历史写入his.txt。
 */
public class SchedulerServiceTest {
	static SchedulerServiceFileImpl ss;
	/**
	 * Records every event from the shared service in arrival order; the tests search it by event
	 * class and job id.
	 */
	static Recorder events = new Recorder();
	static File his = new File("his.txt"), conf;

	@BeforeClass
	public static void start() throws Exception {
		// With an empty configuration the entry added below is the only one the service holds.
		conf = File.createTempFile("empty", ".xml");
		Files.write(conf.toPath(), "<service-config/>".getBytes());
		// The property is set before the service is built, so history goes to the easy store in
		// his.txt; deleting it first means its presence proves this run wrote it.
		SysPropertyUtils.setProperty(JobHistoryFactory.DEFAULT_IMPL_KEY, JobHistoryFactoryEasyImpl.class.getName());
		his.delete();
		ss = new SchedulerServiceFileImpl(conf.getPath());
		ss.addEventListener(new HistoryInfoListener());
		ss.addEventListener(events);
		ss.init();
		// The fire time is now plus 2 seconds, split into a date string and hour, minute and
		// second for SpecifyTimeEntry.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, 2);
		SpecifyTimeEntry je = new SpecifyTimeEntry(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		je.setEntryId("once");
		DynaFuncJob bad = new DynaFuncJob();
		// The script is not valid, so job bad must finish with JOB_ERROR.
		bad.setScript("this is not java");
		// The job helper sets the ids long, bad and slow that Recorder matches events by.
		je.setScheduledJob(new ScheduledJob[] { job(new LongTimeJob(2), "long"), job(bad, "bad"), job(new SimpleJob(), "slow") });
		// The entry is added after init; addedEntryWakesTheWaitAndEventsReachListener expects this
		// to wake the scheduler's wait so the entry fires at its time.
		ss.addJob(je);
	}

	@Test
	public void addedEntryWakesTheWaitAndEventsReachListener() throws Exception {
		assertTrue(waitFor(() -> events.find(StartScheduleEvent.class, null) != null));
	}

	@Test
	public void longJobReportsSteps() throws Exception {
		assertTrue(waitFor(() -> events.find(FinishJobEvent.class, "long") != null));
		// With LongTimeJob(2) the test expects exactly two step events for job long.
		assertEquals(2, events.count(StepJobEvent.class, "long"));
	}

	@Test
	public void badScriptEndsInError() throws Exception {
		assertTrue(waitFor(() -> events.find(FinishJobEvent.class, "bad") != null));
		assertEquals(ScheduledJob.JOB_ERROR, ((FinishJobEvent) events.find(FinishJobEvent.class, "bad")).getJobRunStatus().getFinishMode());
	}

	/** 运行中的任务从快照监听器取得, SimpleJob要睡10秒, 杀掉后计划随即结束 */
	@Test
	public void runningJobIsKilled() throws Exception {
		final String[] runid = new String[1];
		assertTrue(waitFor(() -> {
			// The running map is locked while its keys are iterated because scheduler threads
			// change it; the slow job's run ids start with once-slow-.
			synchronized (ss.getSnapshotListener().getRunning()) {
				for (Iterator it = ss.getSnapshotListener().getRunning().keySet().iterator(); it.hasNext();) {
					String id = (String) it.next();
					if (id.startsWith("once-slow-"))
						runid[0] = id;
				}
			}
			return runid[0] != null;
		}));
		// The FinishScheduleEvent must arrive under 3 seconds after killJob, so the entry ends
		// without waiting for the slow job, and the killed run id must be gone from the job thread
		// list.
		long t = System.currentTimeMillis();
		ss.killJob(runid[0]);
		assertTrue(waitFor(() -> events.find(FinishScheduleEvent.class, null) != null));
		assertTrue(System.currentTimeMillis() - t < 3000);
		assertNull(ss.getJobThreadList().get(runid[0]));
	}

	@Test
	public void easyStoreWritesHistory() throws Exception {
		// The easy store's file must mention a run id of entry once.
		assertTrue(waitFor(() -> his.exists() && new String(Files.readAllBytes(his.toPath())).contains("once-")));
	}

	@Test
	public void eventLoopKeepsOrderAndUpWithEvents() throws Exception {
		// All six events are queued before the loop starts; the listener sleeps 300 ms on the
		// start event, and after 1.8 seconds all six must be delivered with the start event first.
		EventQueue q = new EventQueue();
		// 计划开始的监听较慢, 其后的事件仍在它之后到达
		Recorder r = new Recorder() {
			public void onTaskStart(StartScheduleEvent event) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException ex) {
				}
				list.add(event);
			}
		};
		q.put(new StartScheduleEvent(new EntryRunStatus()));
		for (int i = 0; i < 5; i++)
			q.put(new StepJobEvent(new JobRunStatus()));
		List listeners = new ArrayList();
		listeners.add(r);
		Thread t = new Thread(new EventListenerLoop(q, listeners));
		// A daemon thread keeps the endless loop from holding the JVM open after the test.
		t.setDaemon(true);
		t.start();
		Thread.sleep(1800);
		assertEquals(6, r.list.size());
		assertTrue(r.list.get(0) instanceof StartScheduleEvent);
	}

	/** 改动队列中计划的时间即刻生效; 任务按jobid删除, 计划没有的任务不动它 */
	@Test
	public void changedEntryAndJobsTakeEffect() throws Exception {
		// A second service on the same empty configuration, with its own recorder, so the shared
		// run is untouched; it is stopped at the end.
		SchedulerServiceFileImpl s = new SchedulerServiceFileImpl(conf.getPath());
		Recorder r = new Recorder();
		s.addEventListener(r);
		s.init();
		TimeInterval hourly = new TimeInterval("hourly", 1, 0, 0);
		hourly.setScheduledJob(new ScheduledJob[] { job(new DynaFuncJob(), "bsh"), job(new SimpleJob(), "slow") });
		s.addJob(hourly);
		// Jobs are removed by jobid: a new SimpleJob with id slow removes the entry's slow job, id
		// none matches nothing, and one job must remain.
		s.removeScheduleJob("hourly", job(new SimpleJob(), "slow"));
		s.removeScheduleJob("hourly", job(new SimpleJob(), "none"));
		assertEquals(1, hourly.getScheduledJob().length);
		// The replacing TimeInterval(0, 0, 1) must make the entry finish a run within waitFor's
		// limit.
		s.updateSchduleEntry("hourly", new TimeInterval("hourly", 0, 0, 1));
		assertTrue(waitFor(() -> r.find(FinishScheduleEvent.class, null) != null));
		s.stopScheduler();
	}

	/** 同一计划重叠运行(运行中重新加载): 前次结束不删后次运行的任务状态 */
	@Test
	public void overlappingRunsKeepTheLaterRun() throws Exception {
		// SnapshotListener is called directly: runs first and later of entry e both start, and
		// first finishes before the job of later starts; that job must still be found as running
		// by entry and job id, and be cleared when it finishes.
		SnapshotListener l = new SnapshotListener();
		TimeInterval je = new TimeInterval("e", 0, 0, 1);
		je.setScheduledJob(new ScheduledJob[] { job(new LongTimeJob(1), "long") });
		je.getScheduledJob()[0].setParent(je);
		EntryRunStatus first = new EntryRunStatus(je), later = new EntryRunStatus(je);
		l.onTaskStart(new StartScheduleEvent(first));
		l.onTaskStart(new StartScheduleEvent(later));
		l.onTaskFinished(new FinishScheduleEvent(first));
		JobRunStatus js = new JobRunStatus(later, 0);
		l.onJobStart(new StartJobEvent(js));
		assertEquals(js, l.getRunningJob("e", "long"));
		l.onJobFinish(new FinishJobEvent(js));
		assertNull(l.getRunningJob("e", "long"));
	}

	/** 远程事件(自选端口, 不用2345): 配置的计划和任务的事件送到监听器; 带其他类对象的不接受, 连接断开 */
	@Test
	public void remoteFeedTakesScheduleEventsOnly() throws Exception {
		// Port 0 lets the system choose a free port.
		final ServerSocket server = new ServerSocket(0);
		// The RemoteEventReceiver constructor connects, so it runs in a FutureTask on another
		// thread while this thread accepts.
		FutureTask<RemoteEventReceiver> connect = new FutureTask<>(() -> new RemoteEventReceiver("127.0.0.1", server.getLocalPort()));
		new Thread(connect).start();
		Socket s = server.accept();
		ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		// The receiver's ObjectInputStream constructor blocks until it reads the stream header, so
		// the header is flushed before connect.get waits for it.
		out.flush();
		RemoteEventReceiver feed = connect.get();
		Recorder r = new Recorder();
		feed.addEventListener(r);
		feed.start();
		// The first entry of ScheduleManagerTest's configuration supplies a real entry; its job 0
		// is expected to carry job id bsh.
		JobBaseEntry tick = (JobBaseEntry) new SchedulerServiceFileImpl(ScheduleManagerTest.conf).loadJobs().get(0);
		out.writeUnshared(new StartJobEvent(new JobRunStatus(new EntryRunStatus(tick), 0)));
		try {
			// 接收方读到不接受的类就断开, 可能在这个对象还没写完的时候
			out.writeUnshared(new ScheduleEvent(new HashMap()));
			out.flush();
		} catch (SocketException closed) {
		}
		assertTrue(waitFor(() -> r.find(StartJobEvent.class, "bsh") != null));
		// Once the receiver has closed, read gives -1 or throws SocketException; the 5-second
		// timeout makes a receiver that keeps the link open fail the test instead of hanging it.
		s.setSoTimeout(5000);
		try {
			assertEquals(-1, s.getInputStream().read());
		} catch (SocketException closed) {
		}
		server.close();
	}

	/**
	 * Sets the job id and returns the same job so it can be built inside an array literal.
	 */
	private static ScheduledJob job(ScheduledJob job, String jobid) {
		job.setJobid(jobid);
		return job;
	}

	/**
	 * Listener threads add to the list while tests read it, so find and count hold the list's lock
	 * for their whole loop.
	 */
	static class Recorder implements JobEventListener {
		List list = Collections.synchronizedList(new ArrayList());

		/**
		 * Returns the first event of the given class; a null jobid matches any event, otherwise
		 * the source is cast to JobRunStatus, so only job events can be matched by id.
		 */
		ScheduleEvent find(Class type, String jobid) {
			synchronized (list) {
				for (int i = 0; i < list.size(); i++) {
					ScheduleEvent e = (ScheduleEvent) list.get(i);
					if (type.isInstance(e) && (jobid == null || jobid.equals(((JobRunStatus) e.getSource()).getJobId())))
						return e;
				}
			}
			return null;
		}

		/**
		 * Counts the matching events; jobid must not be null here.
		 */
		int count(Class type, String jobid) {
			int n = 0;
			synchronized (list) {
				for (int i = 0; i < list.size(); i++) {
					ScheduleEvent e = (ScheduleEvent) list.get(i);
					if (type.isInstance(e) && jobid.equals(((JobRunStatus) e.getSource()).getJobId()))
						n++;
				}
			}
			return n;
		}

		public void onTaskStart(StartScheduleEvent event) { list.add(event); }
		public void onJobStart(StartJobEvent event) { list.add(event); }
		public void onJobStep(StepJobEvent event) { list.add(event); }
		public void onJobFinish(FinishJobEvent event) { list.add(event); }
		public void onTaskFinished(FinishScheduleEvent event) { list.add(event); }
	}
}
