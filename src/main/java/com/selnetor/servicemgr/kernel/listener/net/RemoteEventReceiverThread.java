/*
 * Reads serialized scheduling events from a socket and queues them for local dispatch. The
 * constructor opens the socket and an object stream that resolves only the listed classes. run
 * starts a daemon EventListenerLoop over the queue and the listener list. It then reads events
 * into the queue until the flag is cleared or a read fails, and finally closes the socket.
 */
package com.selnetor.servicemgr.kernel.listener.net;

import com.selnetor.servicemgr.kernel.EntryRunStatus;
import com.selnetor.servicemgr.kernel.EventListenerLoop;
import com.selnetor.servicemgr.kernel.EventQueue;
import com.selnetor.servicemgr.kernel.JobRunStatus;
import com.selnetor.servicemgr.kernel.config.Property;
import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;
import com.selnetor.servicemgr.kernel.event.ScheduleEvent;
import com.selnetor.servicemgr.kernel.job.ScheduledJob;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class RemoteEventReceiverThread extends Thread {

    //事件及其携带的状态、计划、任务只由这些类(及其子类)组成, 其余的类不接受
    private static final Class[] EVENT_CLASSES = { ScheduleEvent.class, EntryRunStatus.class, JobRunStatus.class,
            JobBaseEntry.class, ScheduledJob.class, Property.class, Date.class, ArrayList.class, String.class };

    private boolean enable = true;
    private ObjectInputStream ois = null;
    private EventQueue eventQueue = new EventQueue();
    private List listenerList = null;
    
    
    public RemoteEventReceiverThread(String host,int port,List listenerList) throws IOException, ClassNotFoundException, IOException{
        super();
        // The socket field is declared below. Opening it here makes connection failures reach the
        // caller's constructor.
        s = new Socket(host,port);
        ois = new ObjectInputStream(s.getInputStream()) {
            // Called for each class descriptor in the stream, nested field types included. A class
            // outside the list aborts the read with InvalidClassException before any instance of
            // it is built.
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class c = super.resolveClass(desc);
                // Example: a String[] descriptor yields component String, which is in the list, so
                // the array class is returned.
                Class t = c.isArray() ? c.getComponentType() : c;
                for (int i = 0; i < EVENT_CLASSES.length; i++) {
                    if (EVENT_CLASSES[i].isAssignableFrom(t))
                        return c;
                }
                throw new InvalidClassException(desc.getName(), "不是调度事件的类");
            }
        };
        this.listenerList = listenerList;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Kept as a field so that run's finally block can close the connection.
     */
    Socket s = null;
    public void run(){
        //同时启动本地的事件监听分发与其绑定(同本机执行模式)
        EventListenerLoop loop = new EventListenerLoop(eventQueue,listenerList);
         
        // Dispatching on its own daemon thread keeps slow listeners from holding up the socket
        // reads.
        Thread eventListenerThread = new Thread(loop);
        eventListenerThread.setDaemon(true);
        eventListenerThread.start();
        
        try{
            while(enable){
                // This call blocks until a full event arrives, so the enable check runs only
                // between events.
                ScheduleEvent event = (ScheduleEvent)ois.readUnshared();
                eventQueue.put(event); //将本次事件加入事件处理队列
            }
        }catch(ClassNotFoundException ex){
            // A rejected class, a closed connection or any other read failure ends the loop. The
            // socket is then closed in finally.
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
