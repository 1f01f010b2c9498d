/*
 * Carries one FinishJobEvent to one listener on a thread of its own: run calls onJobFinish.
 * EventListenerLoop creates, starts and joins one such thread per listener.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;

/**
 *
 * <p>Description:执行终止Job事件处理线程thread
 *
 * </p>
 */

class RunFinishJobEventThread
    extends Thread {
  private FinishJobEvent se = null;
  private JobEventListener l = null;

  public RunFinishJobEventThread(FinishJobEvent se, JobEventListener l) {
    this.se = se;
    this.l = l;
  }

  public void run() {
    l.onJobFinish(se);
  }

}
