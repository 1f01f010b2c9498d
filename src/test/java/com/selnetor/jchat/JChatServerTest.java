/*
 * Drives the chat bridge over HTTP the way a browser does: every request is a POST whose body is
 * one URL-encoded JSON object, and PACKETTYPE selects the operation. Setup registers two accounts
 * on the XMPP peer and starts the bridge. post adds the token that chatLogin stored for the
 * sending user. poll and rosterEntry repeat requests until the pushed packet or roster state shows
 * up. chat runs login, messaging, subscription, renaming, offline delivery, logout and contact
 * removal in one sequence, because each step relies on the state the previous one left.
 */
package com.selnetor.jchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selnetor.DbTestSupport;
import com.selnetor.message.Peers;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 聊天桥：JChatServer 由 main 启动（端口 1616），对端是 peers.sh 启动的 prosody；请求同浏览器：POST，正文是 URL 编码的 JSON 对象
 */
public class JChatServerTest extends DbTestSupport {

	private static final String URL = "http://127.0.0.1:1616/jchat";

	private static final String ZS = "zhangsan@localhost", LS = "lisi@localhost";

	@BeforeClass
	public static void start() throws Exception {
		// Registering and logging in once makes sure both accounts exist, so the bridge's own
		// logins can succeed. The connections are closed straight away.
		Peers.xmpp("zhangsan", "zhangsan", "localhost").close();
		Peers.xmpp("lisi", "lisi", "localhost").close();
		// send retries on refused connections, so the listener does not need to be accepting yet
		// when this call returns.
		JChatServer.main(new String[0]);
	}

	private static String send(String body) throws Exception {
		// Only ConnectException is retried, up to 51 attempts 100 ms apart (about 5 s). Any other
		// I/O error propagates at once.
		for (int i = 0;; i++) {
			HttpURLConnection con = (HttpURLConnection) new URL(URL).openConnection();
			// The 70 s read timeout keeps long-poll requests (type 10) from being cut off while
			// the server holds them open.
			con.setReadTimeout(70000);
			try {
				// With a null body nothing is written and the connection stays a GET. errorAnswers
				// relies on this to provoke the non-POST error.
				if (body != null) {
					con.setDoOutput(true);
					con.getOutputStream().write(body.getBytes("UTF-8"));
				}
				return IOUtils.toString(con.getInputStream(), "UTF-8");
			} catch (ConnectException ex) { // 服务线程还没开始监听
				if (i == 50)
					throw ex;
				Thread.sleep(100);
			}
		}
	}

	/** 登录应答的令牌，按用户；post 给没带 TOKEN 的请求加上 */
	private static final Map tokens = new HashMap();

	private static String post(String... keyValues) throws Exception {
		JSONObject json = new JSONObject();
		// Arguments come in key/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2)
			json.put(keyValues[i], keyValues[i + 1]);
		// A TOKEN given explicitly wins over the stored one, which lets tests send a bad token on
		// purpose.
		if (!json.containsKey("TOKEN") && tokens.containsKey(json.get("FROM")))
			json.put("TOKEN", tokens.get(json.get("FROM")));
		// The whole JSON text is the body, URL-encoded, with no form field name around it.
		return send(URLEncoder.encode(json.toString(), "UTF-8"));
	}

	/** 登录，记下令牌，返回去掉令牌的应答 */
	private static String chatLogin(String user, String password) throws Exception {
		JSONObject answer = JSONObject.fromObject(post("PACKETTYPE", "1", "FROM", user, "PSW", password));
		// The token is removed before comparing, so login answers can be checked against ok("1")
		// whatever the token value is.
		tokens.put(user, answer.remove("TOKEN"));
		return answer.toString();
	}

	/**
	 * For example, ok("5") gives {"STATUS":"1","PACKETTYPE":"5"}. Callers compare whole strings,
	 * so the server must use this exact key order.
	 */
	private static String ok(String packetType) {
		return "{\"STATUS\":\"1\",\"PACKETTYPE\":\"" + packetType + "\"}";
	}

	/** 长轮询直到推来类型为 type、key 为 value 的数据包 */
	private static JSONObject poll(String user, String type, String key, String value) throws Exception {
		// Makes at most 20 long polls. Packets that don't match are dropped, and null is returned
		// if none matches.
		for (int i = 0; i < 20; i++) {
			JSONObject packet = JSONObject.fromObject(post("PACKETTYPE", "10", "FROM", user));
			if (type.equals(packet.optString("PACKETTYPE")) && value.equals(packet.optString(key)))
				return packet;
		}
		return null;
	}

	/** 花名册里 contact 的条目，等到它的昵称是 nickname（null：等到条目删除），花名册由服务器推回 */
	private static JSONObject rosterEntry(String user, String contact, String nickname) throws Exception {
		JSONObject entry = null;
		// Tries up to 50 times, 100 ms apart. If the wait runs out, it returns the last entry
		// seen, so the caller's assertion shows the actual state.
		for (int n = 0; n < 50; n++) {
			JSONArray roster = JSONArray.fromObject(post("PACKETTYPE", "2", "FROM", user));
			entry = null;
			for (int i = 0; i < roster.size(); i++) {
				if (contact.equals(roster.getJSONObject(i).getString("FROM")))
					entry = roster.getJSONObject(i);
			}
			// A null nickname waits until the entry is gone. Otherwise the entry must exist and
			// its NICKNAME must equal the one given.
			if (entry == null ? nickname == null : entry.get("NICKNAME").equals(nickname))
				break;
			Thread.sleep(100);
		}
		return entry;
	}

	private static String error(String answer) {
		JSONObject error = JSONObject.fromObject(answer);
		// Formats an error as "STATUS ERRCODE ERRMSG", for example "0 2 还没有登陆，请先登录！".
		return error.get("STATUS") + " " + error.get("ERRCODE") + " " + error.get("ERRMSG");
	}

	@Test
	public void chat() throws Exception {
		String text = "你好 " + System.currentTimeMillis();
		assertEquals(ok("1"), chatLogin(ZS, "zhangsan"));
		assertEquals(ok("1"), chatLogin(LS, "lisi"));
		// 只有登录时的令牌才能以李四的名义收发；不在花名册里的人发来的消息以地址为昵称
		assertEquals("0 2 还没有登陆，请先登录！", error(post("PACKETTYPE", "9", "FROM", LS, "TOKEN", "x", "TO", ZS, "TEXT", text)));
		// This user is not in LS's roster, so its message should arrive with its address as the
		// nickname.
		XMPPConnection stranger = Peers.xmpp("stranger", "stranger", "localhost");
		stranger.createChat(LS).sendMessage("陌生人" + text);
		assertEquals("stranger@localhost", poll(LS, "9", "TEXT", "陌生人" + text).get("NICKNAME"));
		stranger.close();
		// Type 5 asks to subscribe to ZS under the nickname 张三.
		assertEquals(ok("5"), post("PACKETTYPE", "5", "FROM", LS, "TO", ZS, "NICKNAME", "张三"));
		assertEquals(LS, poll(LS, "3", "FROM", ZS).get("TO")); // 张三同意后推来他的上线状态
		assertEquals(ok("9"), post("PACKETTYPE", "9", "FROM", ZS, "TO", LS, "TEXT", text));
		JSONObject m = poll(LS, "9", "TEXT", text);
		assertEquals(ZS + " " + LS + " 张三", m.get("FROM") + " " + m.get("TO") + " " + m.get("NICKNAME"));
		JSONObject entry = rosterEntry(LS, ZS, "张三");
		assertEquals("张三 1 1", entry.get("NICKNAME") + " " + entry.get("SUBSCRIBE") + " " + entry.get("PRESENCE"));
		// 张三回订李四；李四自动同意（张三收到 subscribed）后按人员表重建条目（昵称 张三），等它结束再改名
		poll(ZS, "6", "FROM", LS);
		Thread.sleep(1000);
		// The rename request is type 12, but the server answers with PACKETTYPE 5.
		assertEquals(ok("5"), post("PACKETTYPE", "12", "FROM", LS, "TO", ZS, "NICKNAME", "老张"));
		assertEquals("老张", rosterEntry(LS, ZS, "老张").get("NICKNAME"));
		// 没取走的消息在退出时保存，下次登录时送到
		assertEquals(ok("9"), post("PACKETTYPE", "9", "FROM", ZS, "TO", LS, "TEXT", "离线" + text));
		// The pause lets the message reach the bridge before LS logs out, so it is stored as
		// undelivered.
		Thread.sleep(1000);
		assertEquals(ok("11"), post("PACKETTYPE", "11", "FROM", LS));
		assertEquals(ok("1"), chatLogin(LS, "lisi"));
		assertEquals("老张", poll(LS, "9", "TEXT", "离线" + text).get("NICKNAME"));
		assertEquals(ok("11"), post("PACKETTYPE", "11", "FROM", ZS));
		// After ZS logs out, LS receives a type 4 packet from ZS, following the type 3 packet seen
		// earlier.
		assertEquals(LS, poll(LS, "4", "FROM", ZS).get("TO"));
		// Type 7 removes ZS from LS's roster. rosterEntry with a null nickname then waits for the
		// entry to disappear.
		assertEquals(ok("7"), post("PACKETTYPE", "7", "FROM", LS, "TO", ZS));
		assertEquals(null, rosterEntry(LS, ZS, null));
		assertEquals(ok("11"), post("PACKETTYPE", "11", "FROM", LS));
	}

	@Test
	public void errorAnswers() throws Exception {
		// A GET request is refused with error code 1.
		assertEquals("0 1 不是POST方式的http调用，系统不支持！", error(send(null)));
		// A body that is not JSON is refused with code 1, and the parser's own message is passed
		// through.
		assertEquals("0 1 A JSONObject text must begin with '{' at character 1 of not json", error(send("not json")));
		assertEquals("0 2 还没有登陆，请先登录！", error(post("PACKETTYPE", "10", "FROM", "nobody@localhost")));
		assertEquals("0 2 用户名不正确，格式为 username@domain.com！", error(post("PACKETTYPE", "1", "FROM", "lisi", "PSW", "lisi")));
		// A wrong password is answered with an error that contains the IM-server login failure
		// text.
		assertFalse(error(post("PACKETTYPE", "1", "FROM", LS, "PSW", "wrong")).indexOf("0 2 登陆IM服务器错误") < 0);
	}
}
