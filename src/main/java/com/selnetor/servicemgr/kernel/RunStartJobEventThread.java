/*
 * Carries one StartJobEvent to one listener on a thread of its own: run calls onJobStart.
 * EventListenerLoop creates, starts and joins one such thread per listener.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;

/**
 *
 * <p>Description: 把StartJobEvent事件交给监听线程
 *
 * </p>
 */

class RunStartJobEventThread
    extends Thread {
  private StartJobEvent se = null;
  private JobEventListener l = null;

  public RunStartJobEventThread(StartJobEvent se, JobEventListener l) {
    this.se = se;
    this.l = l;
  }

  public void run() {
    l.onJobStart(se);
  }

}
