/*
 * Base event for the scheduler: it holds one source object, and subclasses pass their status
 * object in and cast it back out. It writes that source to the serialization stream itself.
 */
package com.selnetor.servicemgr.kernel.event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 通用的事件定义
 */
public class ScheduleEvent implements Serializable
{
    private Object source;
    
    public ScheduleEvent(Object source)
    {
        this.source = source;
    }
    public String toString()
    {
        return super.toString() + "[source:" + source + "]";
    }
    public Object getSource()
    {
        return source;
    }
    private void writeObject (ObjectOutputStream oostream) throws IOException
    {
        oostream.defaultWriteObject();
        // writeUnshared writes the source as a new object rather than as a back-reference to one
        // written earlier on the same stream.
        oostream.writeUnshared(source);
    }
    
    private void readObject (ObjectInputStream oistream) throws ClassNotFoundException, IOException
    {
        oistream.defaultReadObject();
        // Replaces the source that defaultReadObject restored with the unshared copy written after
        // the default fields, so the read order must match writeObject.
        source = oistream.readUnshared();
    }

}
