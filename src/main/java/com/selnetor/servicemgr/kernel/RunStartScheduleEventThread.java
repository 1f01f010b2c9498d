/*
 * Carries one StartScheduleEvent to one listener on a thread of its own: run calls onTaskStart.
 * EventListenerLoop starts and joins one such thread for each listener.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;

/**
 *
 * <p>Description: 把StartScheduleEvent事件交给监听线程
 *
 * </p>
 */

class RunStartScheduleEventThread
    extends Thread {
  private StartScheduleEvent se = null;
  private JobEventListener l = null;

  public RunStartScheduleEventThread(StartScheduleEvent se, JobEventListener l) {
    this.se = se;
    this.l = l;
  }

  public void run() {
    l.onTaskStart(se);
  }

}
