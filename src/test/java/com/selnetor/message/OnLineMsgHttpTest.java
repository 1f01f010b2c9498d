/*
 * Exercises the online message service that the web app starts. sendMsg goes through
 * BACreatorServlet for each service id (email, sms, jabber), and each peer is checked for the
 * text. The receive path is tested by sending mail, an XMPP message and an SMS inbox line, then
 * waiting for the listener's printed text in the stdout copy. Other tests cover creating a Jabber
 * ID with its roster, the scheduled IM-account job, and PersonMgrListener filling the IM account
 * on insert.
 */
package com.selnetor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;
import com.selnetor.message.engine.EmailEngine;
import com.selnetor.message.engine.JabberEngine;
import com.selnetor.servicemgr.kernel.config.Property;
import com.selnetor.servicemgr.monitor.web.InitSchedule;
import com.selnetor.servicemgr.monitor.web.ScheduleManager;

import java.io.File;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 在线消息服务随 web 应用启动（WEB-INF/conf/online-msg.xml），对端是 peers.sh 启动的 GreenMail、prosody 和短信猫替身
 */
public class OnLineMsgHttpTest extends WebTestSupport {

	/**
	 * Fixed once per class run: BeforeClass writes it into the SMS inbox, and the last check in
	 * enginesReceiveIntoListener looks for it.
	 */
	private static final String SMS_TEXT = "短信回复 " + System.currentTimeMillis();

	@BeforeClass
	public static void listen() throws Exception {
		Peers.listen();
		// 短信猫替身的收件箱：SMSThread 每 30 秒读一次
		FileUtils.writeStringToFile(new File("target/sms-inbox.txt"), "13800000003\t" + SMS_TEXT + "\n", "UTF-8", true);
	}

	private static String call(String cls, String method, String params) throws Exception {
		// Each call logs in again and uses the new session cookie.
		return http("/servlet/BACreatorServlet", login("supervisor", "supervisor"), "moduleid=all&className=com.selnetor."
				+ cls + "&methodName=" + method + params);
	}

	private static String sendMsg(String svcid, String personId, String text) throws Exception {
		// The three String parameters are read from fields s, p and t.
		return call("message.OnLineMsgSVC", "sendMsg", "&paramsLength=3&ajaxParams_0=String:s&ajaxParams_1=String:p"
				+ "&ajaxParams_2=String:t&s=" + svcid + "&p=" + personId + "&t=" + text);
	}

	@Test
	public void sendByServiceToEachPeer() throws Exception {
		String text = "会议通知 " + System.currentTimeMillis();
		XMPPConnection zhangsan = Peers.xmpp("zhangsan", "zhangsan", "localhost");
		// The collector is created before sending, so the Jabber message cannot be missed.
		PacketCollector im = zhangsan.createPacketCollector(new PacketTypeFilter(Message.class));
		assertEquals("{\"data\":true}", sendMsg("email", "2", text));
		assertEquals("{\"data\":true}", sendMsg("sms", "2", text));
		assertEquals("{\"data\":true}", sendMsg("jabber", "2", text));
		assertTrue(Peers.mailbox("zhangsan@localhost").contains("系统消息 " + text));
		assertTrue(FileUtils.readFileToString(new File("target/sms-spool.txt"), "UTF-8").contains("13800000002\t" + text + "\n"));
		Message m = (Message) im.nextResult(5000);
		assertEquals("sysmsg@localhost/Smack 系统消息 " + text, m.getFrom() + " " + m.getSubject() + " " + m.getBody());
		zhangsan.close();
		// Person 999 has no email address recorded, so the error comes back in the JSON "error"
		// field.
		assertEquals("人员id=999没有维护相应的信息类型地址！", JSONObject.fromObject(sendMsg("email", "999", text)).getString("error"));
	}

	@Test
	public void enginesReceiveIntoListener() throws Exception {
		String text = "回复 " + System.currentTimeMillis();
		Session session = Session.getInstance(new Properties());
		MimeMessage mail = new MimeMessage(session);
		mail.setFrom(new InternetAddress("lisi@localhost"));
		mail.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress("sysmsg@localhost"));
		mail.setSubject("回复");
		mail.setText("邮件" + text, "UTF-8");
		Transport.send(mail);
		// The second mail replaces the body with text and HTML alternatives. The listener should
		// print only the plain-text part.
		MimeMultipart alternative = new MimeMultipart("alternative"); // 多部分邮件取纯文本部分
		MimeBodyPart plain = new MimeBodyPart(), html = new MimeBodyPart();
		plain.setText("多部分" + text, "UTF-8");
		html.setContent("<p>多部分</p>", "text/html; charset=UTF-8");
		alternative.addBodyPart(plain);
		alternative.addBodyPart(html);
		mail.setContent(alternative);
		Transport.send(mail);
		// EmailThread 每 INTERVALTIME 秒（至少 60）做的事
		((EmailEngine) MessageEngineFactory.newInstance(MessageEngine.MSGTYPE_EMAIL)).receive();
		assertTrue(Peers.printed("lisi@localhost邮件" + text, 1));
		assertTrue(Peers.printed("lisi@localhost多部分" + text, 1));
		// Jabber 引擎重新登录（维护线程所做）先关闭旧连接，之后照常收消息
		JabberEngine jabber = (JabberEngine) MessageEngineFactory.newInstance(MessageEngine.MSGTYPE_JABBER);
		XMPPConnection old = jabber.getXMPPConnection();
		// Reinitialising with the engine's own config and listener must close the previous
		// connection.
		jabber.init(jabber.getEngineConfig(), jabber.getListener());
		assertFalse(old.isConnected());
		XMPPConnection lisi = Peers.xmpp("lisi", "lisi", "localhost");
		lisi.createChat("sysmsg@localhost").sendMessage("即时" + text);
		assertTrue(Peers.printed("lisi@localhost即时" + text, 5));
		lisi.close();
		// Waits up to 40 s, which covers the SMS thread's 30 s reading interval.
		assertTrue(Peers.printed("13800000003" + SMS_TEXT, 40));
	}

	@Test
	public void createJabberIDWithRoster() throws Exception {
		assertEquals("{\"data\":\"wangwu@localhost\"}", call("message.OnLineMsgSVC", "createJabberID",
				"&paramsLength=2&ajaxParams_0=String:u&ajaxParams_1=String:p&u=wangwu&p=ww"));
		// A plain connection is used here, because createJabberID must already have created the
		// account with password ww.
		XMPPConnection wangwu = new XMPPConnection("127.0.0.1", 5222, "localhost");
		wangwu.login("wangwu", "ww");
		Roster roster = wangwu.getRoster();
		// The group name "Firends" must match exactly as it is written.
		assertEquals("服务器", roster.getGroup("Firends").getEntry("sysmsg@localhost").getName());
		assertEquals("张三", roster.getGroup("销售部").getEntry("zhangsan@localhost").getName());
		assertEquals("系统管理员", roster.getGroup("信息部").getEntry("supervisor@localhost").getName());
		wangwu.close();
	}

	@Test
	public void addAllPersonJobProvisionsActivePersons() throws Exception {
		// Clearing imuser makes the job provision every person. Deleting his.xml makes history
		// wait for entries from this run only.
		queryOne("update sys_person set imuser = null");
		new File("his.xml").delete();
		// web 应用启动的调度器（WEB-INF/conf/schedule-config.xml）：IM 账号计划改为每秒一次，运行一次后停止
		ScheduleManager sm = InitSchedule.getScheduleManager();
		((Property) sm.getScheduleConfig().findEntryByEntryid("im-account").getProperties().get(0)).setName("second");
		// The config is saved and then applied, so the per-second schedule takes effect.
		sm.saveConfig();
		sm.applyConfig();
		// The test waits for the job to start, stops the scheduler, then waits for the finished
		// status, so the database checks see completed work.
		history("<job-runid>im-account-addAllPerson-");
		sm.stopScheduleService();
		history("<entry-run-status finish-mode=\"1\">");
		// Every person with status 1 or 2 must end up with the lowercased opcode plus @localhost
		// as imuser.
		assertEquals(queryOne("select count(*) from sys_person where personstatus in (1, 2)"),
				queryOne("select count(*) from sys_person where imuser = concat(lower(opcode), '@localhost')"));
		XMPPConnection lisi = new XMPPConnection("127.0.0.1", 5222, "localhost");
		// The job generated the password, so it is read from sys_person.
		lisi.login("lisi", queryOne("select impsw from sys_person where personid = 3"));
		Roster roster = lisi.getRoster();
		assertEquals("服务器", roster.getEntry("sysmsg@localhost").getName());
		assertEquals("系统管理员", roster.getEntry("supervisor@localhost").getName());
		assertEquals("张三", roster.getEntry("zhangsan@localhost").getName());
		lisi.close();
	}

	/** 等到调度器的历史 his.xml 记下 text */
	private static void history(String text) throws Exception {
		File his = new File("his.xml");
		// Rereads his.xml every 100 ms, for up to 30 s. The file is read as GBK.
		for (int i = 0; i < 300 && !(his.exists() && FileUtils.readFileToString(his, "GBK").contains(text)); i++)
			Thread.sleep(100);
	}

	@Test
	public void personMgrListenerFillsImAccount() throws Exception {
		queryOne("delete from sys_person where personid = 702");
		// The fourth parameter names the listener class that doInsert notifies.
		call("ba.dboper.JdbcTableOperImpl", "doInsert", "&paramsLength=4&ajaxParams_0=String:t&ajaxParams_1=String:k"
				+ "&ajaxParams_2=Object:personid,a;personname,b;opcode,c&ajaxParams_3=String:l"
				+ "&t=sys_person&k=personid&a=702&b=赵六&c=ZhaoLiu&l=com.selnetor.ba.PersonMgrListener");
		// For opcode ZhaoLiu the expected imuser is zhaoliu@localhost. The trailing 1 means the
		// password is not just the lowercased opcode.
		assertEquals("zhaoliu@localhost 1", queryOne("select concat(imuser, ' ', impsw != lower(opcode)) from sys_person where personid = 702"));
		queryOne("delete from sys_person where personid = 702");
	}
}
