/*
 * Carries one FinishScheduleEvent to one listener on a thread of its own: run calls
 * onTaskFinished. EventListenerLoop starts and joins one such thread for each listener.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;

/**
 *
 * <p>Description: 执行终止Task事件处理线程thread
 *
 * </p>
 */

class RunFinishScheduleEventThread
    extends Thread {
 private FinishScheduleEvent se = null;
  private JobEventListener l = null;

  public RunFinishScheduleEventThread(FinishScheduleEvent se, JobEventListener l) {
    this.se = se;
    this.l = l;
  }

  public void run() {
    l.onTaskFinished(se);
  }

}
