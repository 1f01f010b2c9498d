/*
 * Runs as an endless loop on its own thread. It polls the shared EventQueue and hands each event
 * to every registered JobEventListener, starting one new thread per listener. The event's concrete
 * type chooses the helper thread class, and with it the listener callback. Before fetching the
 * next event, it waits up to one second for each of those threads.
 */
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
  /**
   * The list is kept as passed in and indexed again for each event, so it is shared with the
   * caller.
   */
  private List listenerList = null;
  private EventQueue eventQueue = null;

  public EventListenerLoop(EventQueue eventQueue, List listenerList) {
    this.listenerList = listenerList;
    this.eventQueue = eventQueue;
  }

  public void run() {
    // A null or empty list ends run at once, and the queue is then never drained by this loop.
    if (listenerList == null || listenerList.size() == 0) {
      return;
    }
    ScheduleEvent te = null;
    while (true) {
      try {
        // The loop sleeps only when the last poll found nothing; a backlog of events is therefore
        // taken one after another without any pause.
        if (te == null) Thread.sleep(1000l);
      }
      catch (InterruptedException ex) {
        // The interrupt is printed and ignored, so interrupting this thread does not stop the
        // loop.
        ex.printStackTrace();
      }
      te = eventQueue.get();
      if (te == null) {
        continue;
      }

      // A slot stays null if the event matches none of the five types; the join loop skips null
      // slots.
      Thread[] threads = new Thread[listenerList.size()];
      for (int j = 0; j < threads.length; j++) {
        JobEventListener l = (JobEventListener) listenerList.get(j);
        if (te instanceof StartScheduleEvent) {
          StartScheduleEvent startScheduleEvent = (StartScheduleEvent) te;
          RunStartScheduleEventThread startScheduleThread = new RunStartScheduleEventThread(
              startScheduleEvent, l);
          startScheduleThread.start();
          threads[j] = startScheduleThread;
        }
        else if (te instanceof StartJobEvent) {
          StartJobEvent startJob = (StartJobEvent) te;
          RunStartJobEventThread startJobThread = new RunStartJobEventThread(
              startJob, l);
          startJobThread.start();
          threads[j] = startJobThread;
        }
        else if (te instanceof StepJobEvent) {
          StepJobEvent stepScheduleEvent = (StepJobEvent) te;
          RunStepJobEventThread stepJobEventThread = new RunStepJobEventThread(
              stepScheduleEvent, l);
          stepJobEventThread.start();
          threads[j] = stepJobEventThread;
        }
        else if (te instanceof FinishJobEvent) {
          FinishJobEvent finishJobEvent = (FinishJobEvent) te;
          RunFinishJobEventThread finishJobEventThread = new
              RunFinishJobEventThread(finishJobEvent, l);
          finishJobEventThread.start();
          threads[j] = finishJobEventThread;
        }
        else if (te instanceof FinishScheduleEvent) {
          FinishScheduleEvent finishScheduleEvent = (FinishScheduleEvent) te;
          RunFinishScheduleEventThread finishScheduleEventThread = new
              RunFinishScheduleEventThread(finishScheduleEvent, l);
          finishScheduleEventThread.start();
          threads[j] = finishScheduleEventThread;
        }

      }
      // 本事件的监听线程结束（至多一秒）后再分发下一个事件，事件按先后到达监听器
      for (int j = 0; j < threads.length; j++) {
        try {
          // Each join waits at most one second, so three stuck listeners hold the loop for about
          // three seconds, and timed-out threads keep running alongside the next event.
          if (threads[j] != null) threads[j].join(1000l);
        }
        catch (InterruptedException ex) {
          ex.printStackTrace();
        }
      }
    }
  }
}
