/*
 * Wraps one file-backed scheduler service. startScheduleService builds it from a file name,
 * registers a history listener and a remote event dispatcher, and initialises it; the other
 * working methods delegate to that instance. Every delegating method needs a prior successful
 * start, because the field is null before then and again after a failed init. Adding and removing
 * entries report scheduler errors only as printed stack traces, so callers get no failure signal.
 */
package com.selnetor.servicemgr.monitor.web;

import com.selnetor.servicemgr.kernel.ScheduledException;
import com.selnetor.servicemgr.kernel.config.SchedulerServiceFileImpl;
import com.selnetor.servicemgr.kernel.config.ServiceConfig;
import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;
import com.selnetor.servicemgr.kernel.listener.HistoryInfoListener;
import com.selnetor.servicemgr.kernel.listener.net.RemoteEventDispcher;
import com.selnetor.servicemgr.kernel.store.JobHistoryFactory;
import com.selnetor.servicemgr.kernel.store.JobHistoryFactoryCastorImpl;
import com.selnetor.utils.SysPropertyUtils;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * 负责启停、配置定时任务服务
 */
public class ScheduleManager {
	private static Log log = LogFactory.getLog(ScheduleManager.class.getName());

	/**
	 * Null before start and after a failed init; calls that use it would then throw
	 * NullPointerException.
	 */
	private SchedulerServiceFileImpl ss = null;

	/**
	 * 服务配置信息
	 */
	public ServiceConfig getScheduleConfig() {
		return ss.getConfig();
	}

	/**
	 * 保存服务配置信息
	 */
	public void saveConfig() throws IOException, MarshalException, ValidationException, MappingException {
		ss.save();
	}

	/**
	 * 重新加载服务配置
	 */
	public void applyConfig() throws ScheduledException {
		ss.reload();
	}

	/**
	 * 列出工作
	 */
	public synchronized List getJobEntryList() {
		List l = ss.listJobs();
		return l;
	}

	/**
	 * 增加工作
	 */
	public synchronized void addJobEntry(JobBaseEntry je) {
		try {
			// A ScheduledException is printed and swallowed; the caller cannot tell whether the
			// entry was added.
			ss.addJob(je);
		} catch (ScheduledException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除工作
	 */
	public synchronized void removeJobEntry(String jeid) {
		try {
			ss.removeJob(jeid);
		} catch (ScheduledException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 停止定时任务服务
	 */
	public synchronized void stopScheduleService() {
		ss.stopScheduler();
	}

	/**
	 * 启动定时任务服务
	 */
	public synchronized void startScheduleService(String filename) throws ScheduledException {
		//指定任务历史的存储实现
		SysPropertyUtils.setProperty(JobHistoryFactory.DEFAULT_IMPL_KEY,
				JobHistoryFactoryCastorImpl.class.getName());

		ss = new SchedulerServiceFileImpl(filename);
		HistoryInfoListener his = new HistoryInfoListener();
		// Both listeners are registered before init, so they are in place for any events raised
		// once the service runs.
		ss.addEventListener(his);
		ss.addEventListener(new RemoteEventDispcher());
		try {
			ss.init();
			log.info("任务管理启动成功");
		} catch (ScheduledException ex1) {
			// On init failure the service is disabled, the field cleared and the failure passed on.
			log.error(ex1, ex1);
			if (ss != null) {
				ss.setEnabled(false);
			}
			ss = null;
			throw ex1;
		}

	}

	/**
	 * 定时器是否启动
	 */
	public synchronized void isScheduleServiceStarted() {

	}

	/**
	 * 增加jobentry里面的逻辑进程job组件
	 */
	public synchronized void addJob(String entryid, String jobid) {

	}

	//删除一个逻辑进程job
	public synchronized void removeJob(String entryid, String jobid) {

	}
}
