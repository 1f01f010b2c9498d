/*
 * Starts a schedule service from a configuration name and keeps its manager in a static field so
 * other web code can fetch it.
 */
package com.selnetor.servicemgr.monitor.web;

/**
 * 定时任务在WEB显示的初始化
 *
 */
public class InitSchedule {
	/**
	 * Null until init succeeds; if the start throws, the setter is skipped and the previous value
	 * stays.
	 */
	private static ScheduleManager scheduleManager = null;

	/**
	 * 按配置文件启动定时任务服务
	 */
	public void init(String conf) throws Exception {
		ScheduleManager sm = new ScheduleManager();
		sm.startScheduleService(conf);
		setScheduleManager(sm);
	}

	public static ScheduleManager getScheduleManager() {
		return scheduleManager;
	}

	public void setScheduleManager(ScheduleManager scheduleManager) {
		InitSchedule.scheduleManager = scheduleManager;
	}

}
