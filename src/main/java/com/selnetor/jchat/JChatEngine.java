/*
 * Connects a JSON-over-socket client protocol to XMPP accounts through Smack. process reads the
 * numeric PACKETTYPE and hands the request to a handler. Each handler looks up the caller's
 * JChatSession in the static sessionMap, keyed by the lowercased JID, and accepts it only if it
 * carries the TOKEN issued at login, so login must come first. Login opens the XMPP connection and
 * registers message, presence and connection listeners. Incoming packets go straight to a socket
 * parked by a type 10 long-poll request, or are stored in the session until the next poll, while
 * MonitorThread releases stale polls and drops idle sessions.
 */
package com.selnetor.jchat;

import com.selnetor.utils.QuerySupport;

import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

public class JChatEngine {
	private static Log log = LogFactory.getLog(JChatEngine.class.getName());
	/**
	 * Lowercased JID to session; shared by all handlers, the listeners and the monitor, and its
	 * monitor is the lock they use to serialize session changes.
	 */
	private static Map sessionMap = new HashMap();
	/**
	 * Seconds; used both as the monitor's sleep interval and as the idle threshold a session must
	 * exceed.
	 */
	private static final int MONITOR_TIME = 60;
	private static JChatEngine engine = null;
	/**
	 * Returns the cached engine, building it on the first call; construction starts a
	 * MonitorThread.
	 */
	public static JChatEngine newInstance(){
		if(engine!=null){
			return engine;
		}
		synchronized (JChatEngine.class) {
			engine = new JChatEngine();
		}
		return engine;
	}
	private JChatEngine(){
		MonitorThread thread = new MonitorThread();
		thread.start();
	}
	/**
	 * PACKETTYPE arrives as text and is parsed, e.g. "9" goes to message and "11" to loginout;
	 * codes 3, 4 and any unlisted number do nothing, and a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public void process(Socket socket,String resource,JSONObject json){
		String packettype = json.get("PACKETTYPE").toString();
		switch(Integer.valueOf(packettype).intValue()){
			case 1:
				login(socket,resource,json);
				break;
			case 2:
				roster(socket,resource,json);
				break;
			case 5:
				subscribe(socket,resource,json);
				break;
			case 6:
				subscribed(socket,resource,json);
				break;
			case 7:
				unsubscribe(socket,resource,json);
				break;
			case 8:
				unsubscribed(socket,resource,json);
				break;
			case 9:
				message(socket,resource,json);
				break;
			case 10:
				listener(socket,resource,json);
				break;
			case 11:
				loginout(socket,resource,json);
				break;
			case 12:
				editroster(socket,resource,json);
				break;
		}
	}
	
	/**
	 * Runs entirely under the sessionMap lock, so it cannot interleave with polls or monitor
	 * sweeps for the same user.
	 */
	public void login(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			String jid = (String)json.get("FROM");
			String psw = (String)json.get("PSW");
			if(jid==null||psw==null){
				JChatUtils.errorHandle(socket,2,"用户名和密码不能为空值！");
				return;
			}
			XMPPConnection xmppcon = null;
			try {
				// A repeat login reuses the session object, so packets stored for it survive; its
				// parked socket is reset if the new request comes from the same IP, otherwise told
				// with code 3 that it was logged in elsewhere, and the old XMPP connection is
				// closed.
				JChatSession session = (JChatSession)sessionMap.get(jid.toLowerCase());
				if(session!=null){
					if(session.getSocket()!=null){
						Socket s = session.getSocket();
						String orgip = s.getInetAddress().getHostAddress();
						String newip = socket.getInetAddress().getHostAddress();
						if(newip.equals(orgip)){
							JChatUtils.resetHandle(s);
						}
						else{
							JChatUtils.errorHandle(s,3,"在别的地方登录了，你被迫下线！");
						}
						session.setSocket(null);
					}
					if(session.getXmppcon()!=null){
						session.getXmppcon().close();
						session.setXmppcon(null);
					}
				}
				int index = jid.indexOf("@");
				if(index<0){
					JChatUtils.errorHandle(socket,2,"用户名不正确，格式为 username@domain.com！");
					return;
				}
				String name = jid.substring(0,index);
				String host = jid.substring(index+1);
				log.info("connect jabber server ("+host+")......");
				xmppcon = JChatUtils.createConnection(host);
				xmppcon.login(name,psw);
				// Listeners are attached only after a successful login, so a failed login leaves
				// no listener behind.
				xmppcon.addPacketListener(new MessageListener(), new PacketTypeFilter(Message.class));
				xmppcon.addPacketListener(new PresenceListener(), new PacketTypeFilter(Presence.class));
				// The session is created and loaded only on the first successful login for this
				// JID; it is put in the map before load runs.
				if(session==null){
					session = new JChatSession();
					session.setUsername(jid.toLowerCase());
					sessionMap.put(jid.toLowerCase(),session);
					session.load();
				}
				session.setXmppcon(xmppcon);
				// A new random token each login makes getSession reject every request still
				// carrying the previous client's token.
				session.setToken(UUID.randomUUID().toString());
				session.setLasttime(new Date());
				xmppcon.addConnectionListener(new MyConnectionListener(session));
				Map packet = new HashMap();

				packet.put("STATUS",String.valueOf(1));
				packet.put("PACKETTYPE",String.valueOf(1));
				packet.put("TOKEN",session.getToken());
				JChatUtils.sendPacket(socket,packet);
			} catch (XMPPException ex) {
				if(xmppcon!=null){
					xmppcon.close();
				}
				JChatUtils.errorHandle(socket,2, "登陆IM服务器错误，错误信息："+ex.getMessage());
			} catch(Exception ex){
				if(xmppcon!=null){
					xmppcon.close();
				}
				JChatUtils.errorHandle(socket,2, "未知错误，错误信息："+ex.getMessage());
			}
		}
	}
	
	/**
	 * 按 FROM 取会话，TOKEN 须是登录时应答的令牌，否则当作没有登录
	 */
	private JChatSession getSession(String jid,JSONObject json){
		// The JID lookup ignores case; a null FROM throws here, and the calling handler's catch
		// only logs it.
		JChatSession session = (JChatSession)sessionMap.get(jid.toLowerCase());
		if(session!=null&&json.get("TOKEN")!=null&&json.get("TOKEN").equals(session.getToken())){
			return session;
		}
		return null;
	}
	
	/**
	 * Saves the session, closes its socket and connection and removes it; the success reply is
	 * sent even when the token did not match and nothing was removed.
	 */
	public void loginout(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			String jid = (String)json.get("FROM");
			if(jid==null){
				JChatUtils.errorHandle(socket,2,"用户名不能为空值！");
				return;
			}
			try{				
				JChatSession session = getSession(jid,json);
				if(session!=null){
					if(session.getSocket()!=null){
						Socket s = session.getSocket();
						JChatUtils.resetHandle(s);
						session.setSocket(null);
					}		
					if(session.getXmppcon()!=null){
						session.getXmppcon().close();
						session.setXmppcon(null);
					}
					session.save();
					sessionMap.remove(jid.toLowerCase());
				}
				Map packet = new HashMap();

				packet.put("STATUS",String.valueOf(1));
				packet.put("PACKETTYPE",String.valueOf(11));
				JChatUtils.sendPacket(socket,packet);
			}
			catch(Exception e){
				log.error(e.getMessage(),e);			
			}
		}
	}
	
	/**
	 * Long poll: any socket parked earlier is reset first, so a session holds at most one waiting
	 * socket.
	 */
	public void listener(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			try{			
				String jid = (String)json.get("FROM");
				JChatSession session = getSession(jid,json);
				if(session!=null){
					if(session.getSocket()!=null){
						Socket s = session.getSocket();
						JChatUtils.resetHandle(s);
						session.setSocket(null);		
					}
					// With stored packets, exactly one is returned at once and the socket is not
					// parked, e.g. three stored packets need three polls; otherwise the socket
					// waits for a listener push or the monitor.
					if(session.hasMore()){
						session.setSocket(null);								
						// Refreshing lasttime on every poll is what keeps an active session from
						// being dropped by the monitor.
						session.setLasttime(new Date());
						Map packet = session.next(); 
						JChatUtils.sendPacket(socket,packet);
					}
					else{
						session.setSocket(socket);								
						session.setLasttime(new Date());
					}
				}
				else{
					JChatUtils.errorHandle(socket,2,"还没有登陆，请先登录！");
				}
			}
			catch(Exception e){
				log.error(e.getMessage(),e);			
			}
		}
	}
	
	/**
	 * Sends one map per roster entry in a single batch; an empty roster sends an empty array.
	 */
	public void roster(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			try{			
				String jid = (String)json.get("FROM");
				JChatSession session = getSession(jid,json);
				if(session!=null){
					XMPPConnection xmppcon = session.getXmppcon();
					Roster roster = xmppcon.getRoster();
					Iterator iterator = roster.getEntries();
		          	List rosters = new ArrayList();
		          	while(iterator.hasNext()){
		          		RosterEntry entry = (RosterEntry)iterator.next();
		           		Map packet = new HashMap();		          		
		           		packet.put("FROM",entry.getUser());
		           		// NICKNAME falls back to the bare address when the entry has no name.
		           		if(entry.getName()!=null){
		           			packet.put("NICKNAME",entry.getName());
		           		}
		           		else{
		           			packet.put("NICKNAME",entry.getUser());
		           		}
		           		// SUBSCRIBE is 0 only while an unsubscription is pending; PRESENCE is 1
		           		// only for an AVAILABLE presence, so unknown presence counts as offline.
		           		if(entry.getStatus()==RosterPacket.ItemStatus.UNSUBCRIPTION_PENDING){
		           			packet.put("SUBSCRIBE",String.valueOf(0));
		           		}
		           		else{
		           			packet.put("SUBSCRIBE",String.valueOf(1));
		           		}
		          		Presence presence = roster.getPresence(entry.getUser());
		          		if(presence!=null&&presence.getType()==Presence.Type.AVAILABLE){
		          			packet.put("PRESENCE",String.valueOf(1));
		           		}
		           		else{
		           			packet.put("PRESENCE",String.valueOf(0));
		           		}
		           		rosters.add(packet);
		           	}
		          	Map[] packets = new HashMap[rosters.size()];
		          	rosters.toArray(packets);
					JChatUtils.sendPackets(socket,packets);
				}
				else{
					JChatUtils.errorHandle(socket,2,"还没有登陆，请先登录！");
				}
			}
			catch(Exception e){
				log.error(e.getMessage(),e);			
			}
		}
	}
	
	/**
	 * The type 9 reply confirms only that the message was handed to the XMPP connection, not that
	 * it was delivered.
	 */
	public void message(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			try{			
				String jid = (String)json.get("FROM");
				String to = (String)json.get("TO");
				String text = (String)json.get("TEXT");
				JChatSession session = getSession(jid,json);
				if(session!=null){
					XMPPConnection xmppcon = session.getXmppcon();
		           	Chat newChat = xmppcon.createChat(to);
		           	Message message = new Message();
		           	message.setType(Message.Type.NORMAL);
		           	message.setSubject("消息");
		           	message.setBody(text);
		           	newChat.sendMessage(message);
		           	Map packet = new HashMap();
				
					packet.put("STATUS",String.valueOf(1));
					packet.put("PACKETTYPE",String.valueOf(9));
					JChatUtils.sendPacket(socket,packet);
				}
				else{
					JChatUtils.errorHandle(socket,2,"还没有登陆，请先登录！");
				}
			}
			catch(Exception e){
				log.error(e.getMessage(),e);			
			}
		}
	}
	
	/**
	 * Adds TO to the roster in the "Firends" group before sending the SUBSCRIBE presence; the
	 * reply uses PACKETTYPE 5.
	 */
	public void subscribe(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			try{			
				String jid = (String)json.get("FROM");
				String to = (String)json.get("TO");
				String nickname = (String)json.get("NICKNAME");
				JChatSession session = getSession(jid,json);
				if(session!=null){
					XMPPConnection xmppcon = session.getXmppcon();
		           	Presence presence = new Presence(Presence.Type.SUBSCRIBE);
		           	presence.setFrom(jid);
		           	presence.setTo(to);
		           	Roster roster = xmppcon.getRoster();
		           	roster.createEntry(to, nickname, new String[]{"Firends"});
		           	xmppcon.sendPacket(presence);
		           	Map packet = new HashMap();
				
					packet.put("STATUS",String.valueOf(1));
					packet.put("PACKETTYPE",String.valueOf(5));
					JChatUtils.sendPacket(socket,packet);
				}
				else{
					JChatUtils.errorHandle(socket,2,"还没有登陆，请先登录！");
				}
			}
			catch(Exception e){
				log.error(e.getMessage(),e);			
			}
		}
	}
	
	/**
	 * Renames an existing roster entry; if TO is not on the roster, getEntry gives null and the
	 * resulting exception is only logged, so the client receives no reply. The success reply
	 * reuses PACKETTYPE 5.
	 */
	public void editroster(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			try{			
				String jid = (String)json.get("FROM");
				String to = (String)json.get("TO");
				String nickname = (String)json.get("NICKNAME");
				JChatSession session = getSession(jid,json);
				if(session!=null){
					XMPPConnection xmppcon = session.getXmppcon();
		           	Roster roster = xmppcon.getRoster();
		           	RosterEntry entry = roster.getEntry(to);
		           	entry.setName(nickname);
		           	Map packet = new HashMap();				
					packet.put("STATUS",String.valueOf(1));
					packet.put("PACKETTYPE",String.valueOf(5));
					JChatUtils.sendPacket(socket,packet);
				}
				else{
					JChatUtils.errorHandle(socket,2,"还没有登陆，请先登录！");
				}
			}
			catch(Exception e){
				log.error(e.getMessage(),e);			
			}
		}
	}
	
	/**
	 * Sends SUBSCRIBED to TO, granting a request that arrived from that address.
	 */
	public void subscribed(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			try{			
				String jid = (String)json.get("FROM");
				String to = (String)json.get("TO");
				JChatSession session = getSession(jid,json);
				if(session!=null){
					XMPPConnection xmppcon = session.getXmppcon();
		           	Presence presence = new Presence(Presence.Type.SUBSCRIBED);
		           	presence.setFrom(jid);
		           	presence.setTo(to);
		           	xmppcon.sendPacket(presence);
		           	Map packet = new HashMap();
				
					packet.put("STATUS",String.valueOf(1));
					packet.put("PACKETTYPE",String.valueOf(6));
					JChatUtils.sendPacket(socket,packet);
				}
				else{
					JChatUtils.errorHandle(socket,2,"还没有登陆，请先登录！");
				}
			}
			catch(Exception e){
				log.error(e.getMessage(),e);			
			}
		}
	}

	/**
	 * Sends UNSUBSCRIBE first and then removes TO from the roster; the reply uses PACKETTYPE 7.
	 */
	public void unsubscribe(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			try{			
				String jid = (String)json.get("FROM");
				String to = (String)json.get("TO");
				JChatSession session = getSession(jid,json);
				if(session!=null){
					XMPPConnection xmppcon = session.getXmppcon();
		           	Presence presence = new Presence(Presence.Type.UNSUBSCRIBE);
		           	presence.setFrom(jid);
		           	presence.setTo(to);
		           	xmppcon.sendPacket(presence);
		           	Roster roster = xmppcon.getRoster();
		           	RosterEntry entry = roster.getEntry(to);
		           	roster.removeEntry(entry);
		           	Map packet = new HashMap();
				
					packet.put("STATUS",String.valueOf(1));
					packet.put("PACKETTYPE",String.valueOf(7));
					JChatUtils.sendPacket(socket,packet);
				}
				else{
					JChatUtils.errorHandle(socket,2,"还没有登陆，请先登录！");
				}
			}
			catch(Exception e){
				log.error(e.getMessage(),e);			
			}
		}
	}

	/**
	 * Sends UNSUBSCRIBED to TO, refusing or revoking its subscription without touching the roster.
	 */
	public void unsubscribed(Socket socket,String resource,JSONObject json){
		synchronized (sessionMap) {	
			try{			
				String jid = (String)json.get("FROM");
				String to = (String)json.get("TO");
				JChatSession session = getSession(jid,json);
				if(session!=null){
					XMPPConnection xmppcon = session.getXmppcon();
		           	Presence presence = new Presence(Presence.Type.UNSUBSCRIBED);
		           	presence.setFrom(jid);
		           	presence.setTo(to);
		           	xmppcon.sendPacket(presence);
		           	Map packet = new HashMap();
				
					packet.put("STATUS",String.valueOf(1));
					packet.put("PACKETTYPE",String.valueOf(8));
					JChatUtils.sendPacket(socket,packet);
				}
				else{
					JChatUtils.errorHandle(socket,2,"还没有登陆，请先登录！");
				}
			}
			catch(Exception e){
				log.error(e.getMessage(),e);			
			}
		}
	}
	
	// Periodically releases idle long-poll sockets and drops sessions idle for a whole period.
	class MonitorThread extends Thread{
		public MonitorThread(){
		}
		/**
		 * Sleeps before each sweep, so the first check happens one period after start; any
		 * exception is logged and the loop continues.
		 */
		public void run(){
			while(true){
				try{
					Thread.sleep(MONITOR_TIME*1000L);
					synchronized(sessionMap){
						Iterator iterator = sessionMap.keySet().iterator();
						while(iterator.hasNext()){
							String key = (String)iterator.next();
							JChatSession session = (JChatSession)sessionMap.get(key.toLowerCase());
							Date lasttime = session.getLasttime();
							Date nowtime = new Date();
							// Removal takes two stages because lasttime is not refreshed when a
							// socket is released: e.g. parked at t=0, a sweep at t=61 sends
							// okHandle and unparks it; if no new poll arrives, the next sweep near
							// t=121 finds no socket and saves and drops the session.
							if(nowtime.getTime()-lasttime.getTime()>MONITOR_TIME*1000L){
								if(session.getSocket()!=null){
									JChatUtils.okHandle(session.getSocket());
									session.setSocket(null);
								}
								else{
									if(session.getXmppcon()!=null){
										XMPPConnection xmppcon = session.getXmppcon();
										session.setXmppcon(null);
										xmppcon.close();
									}
									session.save();
									// Removing through the iterator is required here; removing
									// from the map itself would break the ongoing iteration.
									iterator.remove();
									log.info("断开"+key+"与jabber服务器的连接!");
								}
							}
						}
					}
				}
				catch(Exception e){
					log.error(e.getMessage(),e);
				}
		  	}
		}
	}
	
	/**
	 * Runs on Smack's listener thread; both addresses are cut to their bare JID before the session
	 * lookup.
	 */
	class PresenceListener implements PacketListener{
		public void processPacket(Packet packet) {
			log.info("收到一个消息:"+packet.toXML());
			String to = packet.getTo();
			String from = packet.getFrom();
			if(to==null||from==null){
				return;
			}
			// E.g. "bob@host/Home" becomes "bob@host"; an address starting with "/" (index 0) is
			// left unchanged.
			int index = to.indexOf("/");
			if(index>0){
				to = to.substring(0,index);
				packet.setTo(to);
			}
			index = from.indexOf("/");
			if(index>0){
				from = from.substring(0,index);
				packet.setFrom(from);
			}
			Presence m = (Presence)packet;
			// Subscription requests are accepted automatically: SUBSCRIBED is sent back, then the
			// requester is added to the roster. This branch runs without the sessionMap lock.
			if(m.getType()==Presence.Type.SUBSCRIBE){
				JChatSession session = (JChatSession)sessionMap.get(to.toLowerCase());
				if(session!=null){
					Presence subscribed = new Presence(Presence.Type.SUBSCRIBED);
					subscribed.setFrom(to);
					subscribed.setTo(from);
					XMPPConnection xmpp = session.getXmppcon();
					xmpp.sendPacket(subscribed);
					Connection con = null;
					PreparedStatement st = null;
					try{
						con = QuerySupport.retConnection();
						// The sys_person row for the requester supplies the roster group and
						// display name; without a row the address is the name and a fixed default
						// group is used.
						st = con.prepareStatement("select deptname,personname from sys_person where imuser=?");
						st.setString(1,from);
						String personname = from;
						String deptname = null;
						ResultSet rs = st.executeQuery();
						if(rs.next()){
							deptname = rs.getString("deptname");
							personname = rs.getString("personname");
						}
						rs.close();
						if(deptname==null){
							deptname = "我的好友";
						}
						Roster roster = xmpp.getRoster();
						if(roster.getGroup(deptname)==null){
							roster.createGroup(deptname);
						}
						roster.createEntry(from,personname,new String[]{deptname});
					}
					catch(Exception ex){
						log.error(ex.getMessage(),ex);			
					}
					finally{
						// st or con may still be null if obtaining the connection failed; each
						// close error is only logged.
						try{st.close();}catch(Exception ex){log.error(ex.getMessage(),ex);}
						try{con.close();}catch(Exception ex){log.error(ex.getMessage(),ex);}
					}
				}
			}
			else{
				// Every other presence type is delivered to the parked poll socket, which is then
				// unparked, or stored with savePacket when no poll is waiting.
				synchronized(sessionMap){
					JChatSession session = (JChatSession)sessionMap.get(to.toLowerCase());
					Map jsonMap = JChatUtils.packet2map(packet);
					if(session!=null&&session.getSocket()!=null){
						RosterEntry entry = session.getXmppcon().getRoster().getEntry(from);
						// NICKNAME is set only when the sender is on the roster; otherwise the map
						// is sent without it.
						if(entry!=null){
							if(entry.getName()!=null){
				    			jsonMap.put("NICKNAME",entry.getName());
				    		}
				    		else{
				    			jsonMap.put("NICKNAME",from);
				    		}
				    	}
						if(jsonMap!=null){
							JChatUtils.sendPacket(session.getSocket(),jsonMap);
							session.setSocket(null);
						}
					}
					else if(session!=null&&jsonMap!=null){
						session.savePacket(jsonMap);
					}
				}
			}
	  	}
	}
	
	/**
	 * A message with no body or the literal body "null" is dropped before the lock is taken.
	 */
	class MessageListener implements PacketListener{
		public void processPacket(Packet packet) {
			log.info("收到一个消息:"+packet.toXML());
			Message m = (Message)packet;
			if(m.getBody()==null||m.getBody().equalsIgnoreCase("null")){
				log.info("丢去一个空的消息！");
				return;
			}
			synchronized(sessionMap){
				String to = packet.getTo();
				String from = packet.getFrom();
				if(to==null||from==null){
					return;
				}
				int index = to.indexOf("/");
				if(index>0){
					to = to.substring(0,index);
					packet.setTo(to);
				}
				index = from.indexOf("/");
				if(index>0){
					from = from.substring(0,index);
					packet.setFrom(from);
				}
				JChatSession session = (JChatSession)sessionMap.get(to.toLowerCase());
				Map jsonMap = JChatUtils.packet2map(packet);
				// Delivery matches presence: push to the parked socket and unpark it, or store the
				// packet for the next poll.
				if(session!=null&&session.getSocket()!=null){
					if(jsonMap!=null){
						XMPPConnection xmpp = session.getXmppcon();
						Roster roster = xmpp.getRoster();
						RosterEntry entry = roster.getEntry(from);
						String nickname = entry==null?from:entry.getName(); // 不在花名册里的发送人以地址为昵称
						// A roster entry without a name falls back to the entry's user address.
						if(nickname==null||nickname.equals("")){
							nickname = entry.getUser();
		    			}
		    			jsonMap.put("NICKNAME",nickname);
				    	JChatUtils.sendPacket(session.getSocket(),jsonMap);
				    	session.setSocket(null);
					}
				}
				else if(session!=null&&jsonMap!=null){
					XMPPConnection xmpp = session.getXmppcon();
					Roster roster = xmpp.getRoster();
					RosterEntry entry = roster.getEntry(from);
					String nickname = entry==null?from:entry.getName();
					if(nickname==null||nickname.equals("")){
						nickname = entry.getUser();
	    			}
	    			jsonMap.put("NICKNAME",nickname);
					session.savePacket(jsonMap);
				}
			}
		}
	}
	
	/**
	 * Bound to one session at login; connection-state changes are reported only to that session's
	 * parked socket.
	 */
	class MyConnectionListener implements ConnectionListener{
		JChatSession session = null;
		public MyConnectionListener(JChatSession session){
			this.session = session;
		}
		/**
		 * A parked client receives code 3 and is unparked; the session and its connection
		 * reference are left as they are.
		 */
		public void connectionClosed() {
			log.error("connectionClosed，连接关闭");
			if(session.getSocket()!=null){
				Socket socket = session.getSocket();
				JChatUtils.errorHandle(socket,3,"与Jabber服务器的连接被关闭了");
				session.setSocket(null);
			}
		}

		/**
		 * Besides notifying the parked client, closes and detaches the connection; the session
		 * stays in the map until the monitor drops it or a new login replaces the connection.
		 */
		public void connectionClosedOnError(Exception e){
			log.error("connectionClosedOnError，连接关闭，错误信息:"+e.getMessage());
			if(session.getSocket()!=null){
				Socket socket = session.getSocket();
				JChatUtils.errorHandle(socket,3,"与Jabber服务器的连接被关闭了,错误："+e.getMessage());
				session.setSocket(null);
			}
			if(session.getXmppcon()!=null){
				session.getXmppcon().close();
				session.setXmppcon(null);
			}
		}

		/**
		 * The reconnection callbacks only log; the session is not changed.
		 */
		public void reconnectingIn(int seconds){
			log.error("reconnectingIn，连接将在"+seconds+"秒之后重新连接");
		}

		public void reconnectionSuccessful(){
			log.error("reconnectionSuccessful，重新连接成功");
		}
		
		public void reconnectionFailed(Exception e){
			log.error("reconnectionFailed，重新连接失败，错误信息:"+e.getMessage());
		}

	}
}
