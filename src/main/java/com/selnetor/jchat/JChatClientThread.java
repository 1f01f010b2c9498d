/*
 * Serves one accepted socket by reading a minimal HTTP request by hand. It accepts only POST:
 * header lines are read up to the blank line, picking up Content-Length, and that many characters
 * of body are then read. The body is URL-decoded as UTF-8 and parsed as JSON, and the socket,
 * resource path and JSON go to JChatEngine. Non-POST requests and any exception are answered with
 * JChatUtils.errorHandle and code 1.
 */
package com.selnetor.jchat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 处理客户端的请求
 */
public class JChatClientThread extends Thread {
	private static Log log = LogFactory.getLog(JChatClientThread.class.getName());
	private Socket socket;

	public JChatClientThread(Socket s) {
		this.socket = s;
	}

	public void run() {
		try {
			InputStream is = this.socket.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line = "";
			line = in.readLine();
			log.debug(line);
			
			if (line.startsWith("POST")) {// 以POST方式发送请求
				// The end index drops " HTTP": in "POST /login HTTP/1.1" the slashes sit at 5 and
				// 16, so substring(5, 11) gives "/login".
				String resource = line.substring(line.indexOf('/'), line.lastIndexOf('/') - 5);
				int contentLength = 0;
				while((line = in.readLine())!=null) {
					log.debug(line);
					if (line.startsWith("Content-Length")) {
						try{
						// An unparsable length is logged and stays 0, so the body is read as
						// empty.
						contentLength = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
						}catch(Exception ex){
							log.error(ex.getMessage(),ex);
						}
					}
					if (line.equals(""))
						break;
				}
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				
				// This reads characters from the reader, not bytes, and stops early if the stream
				// ends.
				for(int i =0;i<contentLength;i++){
					int c = in.read();
					if (c == -1)
						break;
					buf.write((byte)c);
				}
				
				String data = URLDecoder.decode(new String(buf.toByteArray()),"UTF-8");
				JSONObject json = JSONObject.fromObject(data);
				//开始解析
				JChatEngine.newInstance().process(this.socket,resource,json);
			} else {
				// 非POST方式，错误信息
				JChatUtils.errorHandle(this.socket, 1, "不是POST方式的http调用，系统不支持！");
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			JChatUtils.errorHandle(this.socket, 1, ex.getMessage());
		}
	}

}
