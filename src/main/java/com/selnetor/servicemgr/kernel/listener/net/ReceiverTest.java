package com.selnetor.servicemgr.kernel.listener.net;

import com.selnetor.servicemgr.kernel.listener.SimpleListener;

import java.io.IOException;

public class ReceiverTest {
	public ReceiverTest() {
	}
	
	public static void main(String[] args) throws IOException,
	ClassNotFoundException {
		RemoteEventReceiver r = new RemoteEventReceiver(System.getProperty("servicemgr.host", "127.0.0.1"), 2345);
		SimpleListener l = new SimpleListener();
		r.addEventListener(l);
		r.start();
		try {
			// The receiver's threads are daemons, so main must stay alive or the JVM would exit at
			// once.
			Thread.sleep(10000000);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			r.stop();
		}
	}
	
}
