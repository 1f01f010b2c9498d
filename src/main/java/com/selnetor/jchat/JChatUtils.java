/*
 * Converts Smack XMPP packets into string maps for the browser, sends replies as a single JSON
 * HTTP response on a raw socket, and keeps undelivered packets in one file per user. Every public
 * reply method goes through send, which writes headers and body and then closes the socket, so
 * each socket carries one response. Maps from packet2map are what sendPacket, sendPackets,
 * savePacket and loadPakcet carry. loadPakcet deletes the file after reading it, so stored packets
 * are handed out once.
 */
package com.selnetor.jchat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 浏览器聊天的应答和离线数据包。
 * <p>每个应答是一个完整的 http 应答（JSON），写完即关闭 socket：数据包带 PACKETTYPE；
 * 错误 {STATUS:"0",ERRCODE,ERRMSG}；长轮询没有新数据 {STATUS:"1"}；长轮询被新的请求取代 {STATUS:"2"}。</p>
 * <p>服务端推送的数据包：3 上线、4 下线、5 请求加为好友、6 同意、7 删除好友、8 已删除（Presence），9 消息。</p>
 * <p>用户退出或超时后未取走的数据包存放在目录 jchat.store（系统属性，默认 target/jchat）下，每个用户一个文件。</p>
 */
public class JChatUtils {
	private static Log log = LogFactory.getLog(JChatUtils.class.getName());
	private static final int XMPP_PORT = 5222;
	/**
	 * Order matters: a type's index plus 3 is its PACKETTYPE code, so AVAILABLE gives 3 and
	 * UNSUBSCRIBED gives 8.
	 */
	private static final Presence.Type[] PRESENCE_TYPES = { Presence.Type.AVAILABLE, Presence.Type.UNAVAILABLE,
			Presence.Type.SUBSCRIBE, Presence.Type.SUBSCRIBED, Presence.Type.UNSUBSCRIBE, Presence.Type.UNSUBSCRIBED };

	public static void errorHandle(Socket socket, int code, String msg) {
		Map packet = new HashMap();
		packet.put("STATUS", "0");
		packet.put("ERRCODE", String.valueOf(code));
		packet.put("ERRMSG", msg);
		send(socket, JSONObject.fromObject(packet).toString());
	}

	public static void resetHandle(Socket socket) {
		send(socket, "{\"STATUS\":\"2\"}");
	}

	public static void okHandle(Socket socket) {
		send(socket, "{\"STATUS\":\"1\"}");
	}

	public static void sendPacket(Socket socket, Map packet) {
		send(socket, JSONObject.fromObject(packet).toString());
	}

	public static void sendPackets(Socket socket, Map[] packets) {
		send(socket, JSONArray.fromObject(packets).toString());
	}

	/**
	 * Content-Length counts UTF-8 bytes, not characters: the reply {"STATUS":"1"} is 14 bytes, and
	 * each Chinese character in ERRMSG adds 3.
	 */
	private static void send(Socket socket, String json) {
		try {
			byte[] body = json.getBytes("UTF-8");
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
					+ body.length + "\r\nAccess-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(body);
			out.flush();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			try {
				socket.close();
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}

	public static XMPPConnection createConnection(String host) throws XMPPException {
		return new XMPPConnection(host, XMPP_PORT);
	}

	/**
	 * 收到的消息或状态转为给浏览器的数据包
	 */
	public static Map packet2map(Packet packet) {
		Map map = new HashMap();
		map.put("FROM", packet.getFrom());
		map.put("TO", packet.getTo());
		// Any packet that is not a Message is cast to Presence, so only these two kinds are
		// accepted.
		if (packet instanceof Message) {
			map.put("PACKETTYPE", "9");
			map.put("TEXT", ((Message) packet).getBody());
		} else {
			// Starts at 1, so a presence type missing from the table gives code 4. The loop has no
			// break, but the table holds no duplicates, so at most one index matches; SUBSCRIBE is
			// index 2 and gives "5".
			int type = 1;
			for (int i = 0; i < PRESENCE_TYPES.length; i++) {
				if (PRESENCE_TYPES[i] == ((Presence) packet).getType())
					type = i;
			}
			map.put("PACKETTYPE", String.valueOf(type + 3));
		}
		return map;
	}

	private static File store(String username) {
		// The property is read on every call, so a changed jchat.store applies to later saves and
		// loads.
		return new File(System.getProperty("jchat.store", "target/jchat"), username);
	}

	/**
	 * 取出保存的数据包（取出后删除）
	 */
	public static Map[] loadPakcet(String username) {
		File file = store(username);
		// No file means nothing was stored. An empty array is returned, as on any read error, and
		// in that case the file is kept.
		if (!file.exists())
			return new HashMap[0];
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Map[] packets = (Map[]) in.readObject();
			in.close();
			file.delete();
			return packets;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return new HashMap[0];
		}
	}

	public static void savePacket(String username, Map[] packets) {
		File file = store(username);
		try {
			file.getParentFile().mkdirs();
			// FileOutputStream truncates, so this replaces what an earlier save left for the same
			// user rather than adding to it.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(packets);
			out.close();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
}
