package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.event.ScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StepJobEvent;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;

import java.util.List;

public class EventListenerLoop
    implements Runnable {
  private List listenerList = null;
  private EventQueue eventQueue = null;

  public EventListenerLoop(EventQueue eventQueue, List listenerList) {
    this.listenerList = listenerList;
    this.eventQueue = eventQueue;
  }

  public void run() {
    if (listenerList == null || listenerList.size() == 0) {
      return;
    }
    int count = 0;
    ScheduleEvent te = null;
    while (true) {
      try {
        if (te == null) Thread.sleep(1000l);
      }
      catch (InterruptedException ex) {
        ex.printStackTrace();
      }
      te = eventQueue.get();
      if (te == null) {
        continue;
      }

      for (int j = 0; j < listenerList.size(); j++) {
        JobEventListener l = (JobEventListener) listenerList.get(j);
        if (te instanceof StartScheduleEvent) {
          StartScheduleEvent startScheduleEvent = (StartScheduleEvent) te;
          RunStartScheduleEventThread startScheduleThread = new RunStartScheduleEventThread(
              startScheduleEvent, l);
          startScheduleThread.start();
        }
        else if (te instanceof StartJobEvent) {
          StartJobEvent startJob = (StartJobEvent) te;
          RunStartJobEventThread startJobThread = new RunStartJobEventThread(
              startJob, l);
          startJobThread.start();
        }
        else if (te instanceof StepJobEvent) {
          StepJobEvent stepScheduleEvent = (StepJobEvent) te;
          RunStepJobEventThread stepJobEventThread = new RunStepJobEventThread(
              stepScheduleEvent, l);
          stepJobEventThread.start();
        }
        else if (te instanceof FinishJobEvent) {
          FinishJobEvent finishJobEvent = (FinishJobEvent) te;
          RunFinishJobEventThread finishJobEventThread = new
              RunFinishJobEventThread(finishJobEvent, l);
          finishJobEventThread.start();
        }
        else if (te instanceof FinishScheduleEvent) {
          FinishScheduleEvent finishScheduleEvent = (FinishScheduleEvent) te;
          RunFinishScheduleEventThread finishScheduleEventThread = new
              RunFinishScheduleEventThread(finishScheduleEvent, l);
          finishScheduleEventThread.start();
        }

      }

    }
  }
}
