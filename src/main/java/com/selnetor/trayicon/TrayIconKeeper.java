package com.selnetor.trayicon;

/**
 * Thread that waits until {@link #doNotify()} is called.
 */
public class TrayIconKeeper
    extends Thread
{
    /**
     * Wakes every thread blocked in doWait on this object.
     */
    public synchronized void doNotify()
    {
        notifyAll();
    }

    public synchronized void doWait() throws InterruptedException
    {
        wait();
    }

    public void run()
    {
        try {
            // The thread ends after doNotify or an interrupt; the interrupt is swallowed.
            doWait();
        } catch(InterruptedException e) {
        }
    }
}
