/*
 * Carries one StepJobEvent to one listener on a thread of its own: run calls onJobStep.
 * EventListenerLoop creates, starts and joins one such thread per listener.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.event.StepJobEvent;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;

/**
 *
 * <p>Description: 执行步骤Job事件处理线程thread
 *
 * </p>
 */

class RunStepJobEventThread
    extends Thread {
 private StepJobEvent se = null;
  private JobEventListener l = null;

  public RunStepJobEventThread(StepJobEvent se, JobEventListener l) {
    this.se = se;
    this.l = l;
  }

  public void run() {
    l.onJobStep(se);
  }

}
