/*
 * Runs scheduled entries on background threads, with subclasses supplying the entries through
 * loadJobs. init builds the job queue, event queue and listener loop, loads entries, gives each a
 * next run time and links its jobs back to it, registers two listeners, then calls restart. The
 * daemon MainLoop takes due entries from nextJob, which waits on this service's monitor until the
 * earliest run time or until restart calls notifyAll. Each due entry runs in its own
 * WorkerThreadMonitor. The monitors record running entries and jobs in two shared maps, which the
 * abort and kill methods read by run id.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;
import com.selnetor.servicemgr.kernel.job.ScheduledJob;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;
import com.selnetor.servicemgr.kernel.listener.SimpleListener;
import com.selnetor.servicemgr.kernel.listener.SnapshotListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SchedulerService {

	static String SERVICE_NAME = "SchedulerService";
	static String SERVICE_NAME_EVENT = "SchedulerServiceEvent";

	protected static Log log = LogFactory.getLog(SchedulerService.class
			.getName());

	/**
	 * Stays null until init runs, so every method that uses the queue needs init to have been
	 * called first.
	 */
	protected JobQueue scheduleQueue = null;

	private EventQueue eventQueue = null;

	private boolean enabled = false;

	private SnapshotListener snapshotListener = new SnapshotListener();

	// 存放原子任务列表
	private Map entryThreadList = null;
	/**
	 * entryThreadList maps an entry run id to its WorkerThreadMonitor, and jobThreadList maps a
	 * job run id to its WorkerThread. Monitor threads add and remove these while callers look them
	 * up.
	 */
	private Map jobThreadList = null;

	protected EventListenerLoop eventListenerLoop;

	protected MainLoop mainLoop;

	protected Thread eventListenerThread ;

	public SchedulerService() {
		// Synchronized wrappers, because monitor threads and caller threads use these maps at the
		// same time.
		entryThreadList = Collections.synchronizedMap(new HashMap());
		jobThreadList = Collections.synchronizedMap(new HashMap());
		mainLoop = null;
		eventListenerLoop = null;
		eventListenerThread  = null;
	}

	public abstract List loadJobs();

	/**
	 * Empties the queue before loading. If loadJobs returns null or an empty list, the queue stays
	 * empty and restart is not called.
	 */
	public void reload() throws ScheduledException {
		// 清除任务
		scheduleQueue.removeAll();

		// 重新加载任务
		List jobEntrys = this.loadJobs();
		if (jobEntrys != null && jobEntrys.size() > 0) {
			// 计算
			for (Iterator it = jobEntrys.iterator(); it.hasNext();) {
				JobBaseEntry je = (JobBaseEntry) it.next();
				// Each entry gets its next run time and its job parents before it enters the
				// queue.
				je.calcRunTime();
				calcJobParent(je);
			}
			// 批量加入队列
			scheduleQueue.batchLoad(jobEntrys);
			this.restart();
		}
	}

	public void init() throws ScheduledException {
		try {
			this.setEnabled(true);
			scheduleQueue = new JobQueue();
			eventQueue = new EventQueue();
			// The listener loop is built before the two listeners are added below. restart runs
			// after that, so it finds a non-empty list and starts the event thread.
			this.eventListenerLoop = new EventListenerLoop(eventQueue,
					this.listenerList);

			// 加载任务数据
			List list = loadJobs();

			if (list != null && list.size() > 0) {
				for (Iterator it = list.iterator(); it.hasNext();) {
					JobBaseEntry je = (JobBaseEntry) it.next();
					je.calcRunTime();
					// 父子设置
					calcJobParent(je);
				}
				scheduleQueue.batchLoad(list);
			}
			addEventListener(new SimpleListener());
			addEventListener(snapshotListener);
			// 启动服务
			restart();
		} catch (Exception e) {
			String errorMessage = "初始化失败";
			log.error(errorMessage, e);
			throw new ScheduledException(errorMessage, e);
		}
	}

	public void addJob(JobBaseEntry je) throws ScheduledException {
		try {
			je.calcRunTime();
			// 父子设置
			calcJobParent(je);
			scheduleQueue.add(je);
			this.restart();
		} catch (Exception e) {
			String errorMessage = "添加新计划错误 " + je.getEntryName();
			log.error(errorMessage, e);
			throw new ScheduledException(errorMessage, e);
		}
	}

	/**
	 * Points each job at its owning entry. The loop condition skips an entry whose job array is
	 * null.
	 */
	private void calcJobParent(JobBaseEntry je) {
		for (int i = 0; je.getScheduledJob() != null
				&& i < je.getScheduledJob().length; i++) {
			ScheduledJob job = je.getScheduledJob()[i];
			job.setParent(je);
		}
	}

	public void removeJob(String entryid) throws ScheduledException {
		try {
			scheduleQueue.remove(entryid);
			this.restart();
		} catch (Exception e) {
			String errorMessage = "删除计划错误 " + entryid;
			log.error(errorMessage, e);
			throw new ScheduledException(errorMessage, e);
		}
	}

	public void updateJob(JobBaseEntry je) throws ScheduledException {
		try {
			// Unlike addJob, job parents are not set again here.
			je.calcRunTime();
			scheduleQueue.modify(je);
			this.restart();
		} catch (Exception e) {
			String errorMessage = "修改计划错误 " + je.getEntryName();
			log.error(errorMessage, e);
			throw new ScheduledException(errorMessage, e);
		}
	}

	public List listJobs() {
		return scheduleQueue.list();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public synchronized void startScheduler() {
		setEnabled(true);
		this.restart();
	}

	/**
	 * The interrupt ends the wait in nextJob, which then returns null; MainLoop then checks
	 * enabled, which this method clears.
	 */
	public synchronized void stopScheduler() {
		log.info("Stopping job scheduler");
		Thread thread = getThread();
		if (thread != null) {
			thread.interrupt();
		}
		enabled = false;
	}

	public synchronized MainLoop getThread() {
		return mainLoop;
	}

	private synchronized void clearThread() {
		mainLoop = null;
	}

	/**
	 * Also the wake-up path after each queue change. It does nothing while disabled, and creates a
	 * thread only when none exists.
	 */
	public synchronized void restart() {
		if (!enabled)
			return;
		log.info("Starting job scheduler");
		notifyAll(); // 唤醒nextJob的等待, 让新加入或改动的计划被看到
		if (mainLoop == null) {
			mainLoop = new MainLoop(SERVICE_NAME);
			mainLoop.setDaemon(true);
			mainLoop.start();
		}
		// The event thread is started once. With no listeners it only warns, and a later restart
		// tries again.
		if (eventListenerThread == null) {
			if (listenerList != null && listenerList.size() > 0) {
			eventListenerThread = new Thread(this.eventListenerLoop,
					SERVICE_NAME_EVENT);
			eventListenerThread.setDaemon(true);
			eventListenerThread.start();
			}else{
				log.warn("没有设置事件监听器");
			}
		}
	}

	/**
	 * Runs on MainLoop while holding this service's monitor. wait releases the monitor, so restart
	 * and the other synchronized methods can enter.
	 */
	private synchronized JobBaseEntry nextJob() throws ScheduledException {
		try {
			while (!Thread.interrupted()) {
				JobBaseEntry je = (JobBaseEntry) scheduleQueue.getNext();
				if (je == null) {
					this.wait();
				} else {
					long now = System.currentTimeMillis();
					long when = je.getNextRuntime();

					// If the next run is 5000 ms away, this waits up to 5 s, or less when restart
					// notifies, then reads the queue again.
					if (when <= now) {
						// 将下次执行时间加入队列
						scheduleQueue.updateQueue(je);
						return je;
					}
					this.wait(when - now);
				}
			}
		} catch (InterruptedException ex) {
			log.error(ex.getMessage(), ex);
		}
		return null;
	}

	protected class MainLoop extends Thread {

		public MainLoop(String name) {
			super(name);
		}

		public void run() {
			JobBaseEntry je;

			String taskName = null;

			try {
				while (enabled) {
					je = nextJob();

					// An entry still active from its previous run is skipped for this due time,
					// because updateQueue has already moved it to its next time.
					if ((je != null) && (je.isEnabled()) && (!je.isActive())) {

						taskName = je.getEntryName();
						// Each run gets its own thread, so the loop goes straight back to waiting.
						Thread helper = new WorkerThreadMonitor(je,
								entryThreadList, jobThreadList, eventQueue);
						helper.start();
					}
				}
			} catch (Exception e) {
				log.error("发生错误 " + taskName, e);
				// Any error stops scheduling. startScheduler can turn it back on.
				enabled = false;
			} finally {
				// Clearing mainLoop lets the next restart create a fresh loop thread.
				clearThread();
			}
		}
	}

	/**
	 * A field initializer runs before the constructor body, so this list exists when init hands it
	 * to the listener loop.
	 */
	private List listenerList = new ArrayList();

	public void addEventListener(JobEventListener listener) {
		this.listenerList.add(listener);
	}

	/**
	 * 中止原子任务 crtl+c
	 */
	public void abortEntry(String entryRunid) {
		// The run id must still be in the map; monitors remove it when the entry run finishes.
		WorkerThreadMonitor wtm = (WorkerThreadMonitor) this.entryThreadList
				.get(entryRunid);
		wtm.abortEntry();
	}

	/**
	 * 中止工作任务 crtl+c
	 */
	public void abortJob(String jobRunid) {
		WorkerThread wt = (WorkerThread) this.jobThreadList.get(jobRunid);
		wt.interrupt();
	}

	/**
	 * 杀死工作任务 slay
	 */
	public void killJob(String jobRunid) {
		WorkerThread wt = (WorkerThread) this.jobThreadList.get(jobRunid);
		// Thread.stop ends the worker thread without waiting for the job to respond to an
		// interrupt.
		wt.stop();
	}

	/**
	 * Only flips the job's flag. Unlike enableJob, it does not call updateJob or restart. A jobid
	 * with no match changes nothing.
	 */
	public void disableJob(String entryid, String jobid) {
		JobBaseEntry je = this.scheduleQueue.findByID(entryid);
		for (int i = 0; i < je.getScheduledJob().length; i++) {
			if (je.getScheduledJob()[i].getJobid().equals(jobid)) {
				je.getScheduledJob()[i].setEnabled(false);
			}
		}
	}

	public void addScheduleJob(String entryId, ScheduledJob job) {

		JobBaseEntry je = this.scheduleQueue.findByID(entryId);
		job.setParent(je);
		int size = je.getScheduledJob().length;
		// Copies into an array one longer. With 2 jobs, the new job lands at index 2.
		ScheduledJob test[] = new ScheduledJob[size + 1];

		for (int i = 0; i <= size - 1; i++) {
			test[i] = je.getScheduledJob()[i];
		}
		test[size] = job;

		je.setScheduledJob(test);

	}

	public void removeScheduleJob(String entryid, ScheduledJob job) {
		JobBaseEntry je = this.scheduleQueue.findByID(entryid);
		int size = je.getScheduledJob().length;
		if (size == 0)
			return;
		// Sized for removing exactly one job.
		ScheduledJob test[] = new ScheduledJob[size - 1];

		int index = 0;
		for (int i = 0; i <= size - 1; i++) {
			// Matched by jobid, as in disableJob. Three jobs with the second removed gives [first,
			// third]; a job the entry does not hold leaves it unchanged.
			if (!je.getScheduledJob()[i].getJobid().equals(job.getJobid())) {
				if (index == size - 1)
					return;
				test[index] = je.getScheduledJob()[i];
				index++;
			}
		}

		je.setScheduledJob(test);

	}

	public Map getJobThreadList() {
		return jobThreadList;
	}

	public Map getEntryThreadList() {
		return entryThreadList;
	}

	public SnapshotListener getSnapshotListener() {
		return snapshotListener;
	}

	/**
	 * 启动一个计划
	 */
	public void enableSchduleEntry(String entryId) {
		this.scheduleQueue.enableSchduleEntry(entryId);
	}

	/**
	 * 暂停一个计划
	 */
	public void disableSchduleEntry(String entryId) {
		this.scheduleQueue.disableSchduleEntry(entryId);
	}

	/**
	 * 启动一个任务
	 */
	public void enableJob(String entryid, String jobid) {

		JobBaseEntry je = this.scheduleQueue.findByID(entryid);
		for (int i = 0; i < je.getScheduledJob().length; i++) {
			if (je.getScheduledJob()[i].getJobid().equals(jobid)) {
				je.getScheduledJob()[i].setEnabled(true);

			}
		}
		try {
			// Recomputes the entry's run time and wakes the main loop.
			this.updateJob(je);
		} catch (ScheduledException ex) {
			log.error(ex.getMessage(), ex);
		}

	}

	/**
	 * 修改计划
	 */
	public void updateSchduleEntry(String entryid, JobBaseEntry entry) {
		JobBaseEntry je = this.scheduleQueue.findByID(entryid);
		// Only these six timing properties are copied, read and written through bean getters and
		// setters by name.
		String[] properties = { "monthDay", "weekDay", "hour", "minute",
				"second", "time" };
		for (int i = 0; i < properties.length; i++) {
			Object object = null;
			try {
				object = PropertyUtils.getSimpleProperty(entry, properties[i]);
				PropertyUtils.setSimpleProperty(je, properties[i], object);
			} catch (final NoSuchMethodException ex) {
				// A property that fails is printed, and the remaining properties are still copied.
				ex.printStackTrace();
			} catch (final InvocationTargetException ex) {
				ex.printStackTrace();
			} catch (final IllegalAccessException ex) {
				ex.printStackTrace();
			}
		}
		try {
			// 重排队列并唤醒等待, 新的时间即刻生效
			this.updateJob(je);
		} catch (ScheduledException ex1) {

			log.error(ex1.getMessage(), ex1);
		}
	}

	public void updateScheduleJob(String entryid, String jobid,
			ScheduledJob job) {

		// get job entry
		JobBaseEntry je = this.scheduleQueue.findByID(entryid);

		ScheduledJob[] jobs = je.getScheduledJob();

		// Copied from the given job onto the first job whose jobid matches. This does not
		// recompute the run time or wake the loop.
		String[] properties = { "length", "second", "counter" };

		boolean find = false;
		for (int j = 0; j < jobs.length; j++) {
			ScheduledJob scheduledJob = jobs[j];

			if (scheduledJob.getJobid().equals(jobid)) {
				find = true;

				for (int i = 0; i < properties.length; i++) {
					Object object = null;
					try {
						object = PropertyUtils
								.getSimpleProperty(job, properties[i]);
						PropertyUtils.setSimpleProperty(scheduledJob,
								properties[i], object);
					} catch (final NoSuchMethodException ex) {
						log.error(ex.getMessage(), ex);
					} catch (final InvocationTargetException ex) {
						log.error(ex.getMessage(), ex);
					} catch (final IllegalAccessException ex) {
						log.error(ex.getMessage(), ex);
					}
				}
			}

			if (find)
				break;
		}

	}

}
