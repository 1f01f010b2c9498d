/*
 * Thread that listens on the fixed port 2345 and adds a DispcherHelper for each accepted socket to
 * the list it was given.
 */
package com.selnetor.servicemgr.kernel.listener.net;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 在端口2345上接受监视客户端的连接, 每个连接作为一个DispcherHelper加入发送队列
 */
class RecieveServer extends Thread {
	private static Log log = LogFactory.getLog(RecieveServer.class.getName());
	private List dispchers;

	public RecieveServer(List dispchers) {
		this.dispchers = dispchers;
	}

	public void run() {
		try {
			ServerSocket server = new ServerSocket(2345);
			// Loops forever. The only way out is an exception, such as the port already being in
			// use, which is logged and ends the thread, after which no new clients are accepted.
			while (true) {
				Socket client = server.accept();
				log.debug("accept a connect from " + client.getInetAddress().getHostAddress());
				// The list is shared with the caller, and this thread only appends to it.
				dispchers.add(new DispcherHelper(client));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
}
