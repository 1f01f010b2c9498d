/*
 * Wraps one client socket in an object stream and writes scheduling events to it. The dispatcher
 * calls isActive to decide whether to keep the connection in its list.
 */
package com.selnetor.servicemgr.kernel.listener.net;

import com.selnetor.servicemgr.kernel.event.ScheduleEvent;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * 本类代表一个从调度任务管理器到客户端的连接,负责向客户端发送事件数据
 * 
 */
class DispcherHelper {

    private Socket request = null;
    private ObjectOutputStream oos = null; //为当前连接建立的对象流
    
    
    public DispcherHelper(Socket request) throws IOException{
        // The stream is built before the socket is stored. Building an ObjectOutputStream writes
        // the serialization header at once, and the client's ObjectInputStream constructor waits
        // to read it.
        oos = new ObjectOutputStream(request.getOutputStream());
        this.request = request;
    }
    
    public void SendEvent(ScheduleEvent event) throws IOException{
        // The event is written as a new object, not as a back-reference to an earlier write. The
        // flush sends it right away.
        oos.writeUnshared(event);
        oos.flush();
    }
    
    /*
     * 返回当前对象所依赖的连接是否有效
     */
    public boolean isActive(){
        // Only a local close is seen here. A peer that has gone away shows up as an IOException on
        // the next send.
        return request.isConnected() && !request.isClosed();
    }
}
