/*
 * Client-side entry point. The constructor connects at once by building a
 * RemoteEventReceiverThread over the host, the port and the shared listener list. start launches
 * that thread, addEventListener appends to the list it was given, and stop clears its enable flag.
 */
package com.selnetor.servicemgr.kernel.listener.net;

import com.selnetor.servicemgr.kernel.listener.JobEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 运行于客户端的监视程序连接到远程调度中心数据窗口端口用来接受任务执行的各种事件
 * 为了避免网络问题阻塞主线程的运行，本类会建立于一个远程连接线程，负责与远程调度服务建立可靠通讯 
 * 并将接受到的数据转化为队列项目置入事件队列，本类的使用者应该在触发事件处理逻辑和相应的界面逻辑
 * 
 */
public class RemoteEventReceiver {
    
    private RemoteEventReceiverThread thread;
    private boolean enable;
    private List listeners = Collections.synchronizedList(new ArrayList());
    
    /**
     * Connection errors surface here, before start is ever called.
     */
    public RemoteEventReceiver(String host,int port) throws ClassNotFoundException, IOException{
        thread = new RemoteEventReceiverThread(host,port,listeners);
        thread.setDaemon(true); //此线程及其子线程均为精灵线程
    }
    
    /**
     * 开始监视器服务
     *
     */
    public void start(){
       thread.start();
    }
    
    /**
     * 停止监视器服务
     *
     */
    public void stop(){
        // The thread checks the flag only between reads. It therefore exits after the next event
        // arrives or the stream fails.
        thread.setEnable(false);
    }
    
    /**
     * 增加一个事件处理监听器，可以增加多个事件处理监听器
     * @param listener
     */
    public void addEventListener(JobEventListener listener){
        // The list instance is shared with the thread, so listeners added after start land in the
        // same list.
        this.listeners.add(listener);
    }
    

}
