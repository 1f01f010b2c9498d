/*
 * Forwards every job and schedule event to each connected client. The constructor starts a daemon
 * RecieveServer thread and hands it the shared dispchers list. Each listener callback goes through
 * SendEvent, which writes the event to every DispcherHelper in the list. Helpers that are no
 * longer active, or whose write fails, are removed.
 */
package com.selnetor.servicemgr.kernel.listener.net;

import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.event.ScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StepJobEvent;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本类负责将任务执行事件发送给已经连接的客户端程序。任务调度管理器在执行过程中会将本类作为监听器绑定在 
 * JobEventListener容器中，每当任务执行过程中发生事件，容器就会调用本类的 SENDEVENT()方法，用来
 * 给所有已经连接的客户端发送数据。特别注意:由于做高客户端并发连接，所以如果某客户端连接已经失效将会被从传输的 
 * 队列中去除
 * 
 */
public class RemoteEventDispcher implements JobEventListener {
    
    
    private static Log log = LogFactory.getLog(RemoteEventDispcher.class.getName());
    
    /**
     * Shared with the RecieveServer thread from construction on. The synchronized wrapper makes
     * each single get, add or remove atomic.
     */
    private List dispchers = Collections.synchronizedList(new ArrayList());
    
    public RemoteEventDispcher(){
        RecieveServer s = new RecieveServer(dispchers);
        // Daemon, so the receiving thread does not keep the JVM running.
        s.setDaemon(true);
        s.start();
    }

    public synchronized void SendEvent(ScheduleEvent event) {
        DispcherHelper d = null;;
        // Walks from the end so that remove(i) only shifts entries already visited. With three
        // helpers, removing index 2 leaves indices 0 and 1 in place for the next steps.
        int i=dispchers.size()-1;
        for(;i>=0;i--){
            d = (DispcherHelper)dispchers.get(i);
            if (d.isActive()){
                try {
                    d.SendEvent(event);
                } catch (IOException e) {
                    // A failed write drops that client and logs the error. The loop goes on, so
                    // the other clients still get the event.
                    dispchers.remove(i);
                    log.error(e,e);
                    continue;
                }
            }else{
                dispchers.remove(i);
            }
        }
    }

    public void onTaskStart(StartScheduleEvent event) {
        SendEvent(event);
    }

    public void onJobStart(StartJobEvent event) {
        SendEvent(event);
    }

    public void onJobStep(StepJobEvent event) {
        SendEvent(event);
    }

    public void onJobFinish(FinishJobEvent event) {
        SendEvent(event);
    }

    public void onTaskFinished(FinishScheduleEvent event) {
        SendEvent(event);
    }

}
