/*
 * Holds one user's chat state and a first-in, first-out queue of packet maps. load appends the
 * stored packets fetched for username, and savePacket queues a new one. save hands the queue to
 * JChatUtils only if it is non-empty, then clears it. hasMore and next consume from the front.
 * username must be set before load or save, and nothing here is synchronized.
 */
package com.selnetor.jchat;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

public class JChatSession{
	private String username; // 用户名
	private Socket socket; // 服务端socket
	private Date lasttime; // 上次操作时间
	private XMPPConnection xmppcon = null; // 用户smack连接
	private String token; // 登录时应答的令牌，其后的请求须带上
	private List list = new ArrayList();//数据列表
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public Date getLasttime() {
		return lasttime;
	}

	public void setLasttime(Date lasttime) {
		this.lasttime = lasttime;
	}

	public XMPPConnection getXmppcon() {
		return xmppcon;
	}

	public void setXmppcon(XMPPConnection xmppcon) {
		this.xmppcon = xmppcon;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public void savePacket(Map packet){
		list.add(packet);
	}
	
	/**
	 * 加载服务端的数据到内存中
	 */
	public void load(){		
		Map[] packets = JChatUtils.loadPakcet(this.username);		
		for(int i=0;i<packets.length;i++){
			list.add(packets[i]);
		}
	}
	
	public void save(){
		// Because the target is a HashMap array, a queued packet that is not a HashMap makes
		// toArray throw ArrayStoreException.
		Map[] packets = new HashMap[list.size()];
		list.toArray(packets);
		if(packets.length>0){
			JChatUtils.savePacket(this.username,packets);
		}
		list.clear();
	}
	
	public boolean hasMore(){
		if(list.size()>0){
			return true;
		}
		return false;
	}
	
	public Map next(){
		// Callers must check hasMore first, since on an empty list get(0) throws
		// IndexOutOfBoundsException.
		Map packet = (Map)list.get(0);
		list.remove(0);
		return packet;
	}
}
