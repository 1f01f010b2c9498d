/*
 * Listens on a port and starts a new JChatClientThread for each accepted connection, so clients
 * are served in parallel. The accept loop ends only on an exception, which is logged, and this
 * ends the server thread.
 */
package com.selnetor.jchat;

import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JChatServer extends Thread {
	private static Log log = LogFactory.getLog(JChatServer.class.getName());
	private final static int HTTP_PORT = 8888;
	private ServerSocket server;
	/**
	 * Static, so every instance shares it, and the constructor overwrites it for all of them.
	 */
	public static int port;

	public JChatServer(int port) {
		JChatServer.port = port;
	}

	public void run() {
		try {
			this.server = new ServerSocket(JChatServer.port);
			log.debug("jchat server startup on " + JChatServer.port);
			while (true) {
				Socket client = this.server.accept();
				log.debug("accept a connect from "+client.getInetAddress().getHostAddress());
				JChatClientThread thread = new JChatClientThread(client);
				thread.start();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * 测试使用
	 */
	public static void main(String[] args) {
		JChatServer server = new JChatServer(1616);
		server.start();
	}
}
