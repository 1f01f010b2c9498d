package com.selnetor.servicemgr.kernel.listener.net;

import com.selnetor.servicemgr.kernel.EventListenerLoop;
import com.selnetor.servicemgr.kernel.EventQueue;
import com.selnetor.servicemgr.kernel.event.ScheduleEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.List;

class RemoteEventReceiverThread extends Thread {

    private boolean enable = true;
    private ObjectInputStream ois = null;
    private EventQueue eventQueue = new EventQueue();
    private List listenerList = null;
    
    
    public RemoteEventReceiverThread(String host,int port,List listenerList) throws IOException, ClassNotFoundException, IOException{
        super();
        s = new Socket(host,port);
        ois = new ObjectInputStream(s.getInputStream());
        this.listenerList = listenerList;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    Socket s = null;
    public void run(){
        //同时启动本地的事件监听分发与其绑定(同本机执行模式)
        EventListenerLoop loop = new EventListenerLoop(eventQueue,listenerList);
         
        Thread eventListenerThread = new Thread(loop);
        eventListenerThread.setDaemon(true);
        eventListenerThread.start();
        
        try{
            while(enable){
                ScheduleEvent event = (ScheduleEvent)ois.readUnshared();
                eventQueue.put(event); //将本次事件加入事件处理队列
            }
        }catch(ClassNotFoundException ex){
            ex.printStackTrace();
        }catch(IOException ex){
            ex.printStackTrace();
        }finally{
            try{
                if(s != null) 
                    s.close();
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }
        
    }

 
    

}
