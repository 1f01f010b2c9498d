/*
 * First-in, first-out queue shared by several threads. put and get synchronize on the queue
 * object, and get never waits, so a consumer must poll and handle null.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.event.ScheduleEvent;

import java.util.LinkedList;

/**
 * 事件队列: 工作线程、监视线程和远程接收线程放入事件, EventListenerLoop 按先后取出分发
 */
public class EventQueue {
	private LinkedList queue = new LinkedList();

	public EventQueue() {
	}

	public synchronized void put(ScheduleEvent event) {
		queue.addLast(event);
	}

	/**
	 * 不阻塞, 队列为空时返回null
	 */
	public synchronized ScheduleEvent get() {
		return queue.isEmpty() ? null : (ScheduleEvent) queue.removeFirst();
	}
}
