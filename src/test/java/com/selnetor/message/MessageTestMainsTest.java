/*
 * Runs four demo mains against the local peers. Standard output is copied through Peers.listen,
 * and the SMS spool file is emptied first. The GSM modem main returns, so it runs inline; the
 * three engine mains keep waiting, so each runs in a daemon thread. Each test then polls the
 * spool, the mailbox or an XMPP packet collector for the expected text.
 */
package com.selnetor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.message.test.TestEmailEngine;
import com.selnetor.message.test.TestGsmModem;
import com.selnetor.message.test.TestJabberEngine;
import com.selnetor.message.test.TestSMSEngine;

import java.io.File;

import javax.mail.AuthenticationFailedException;

import org.apache.commons.io.FileUtils;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * message/test 下的四个 main，对端是 peers.sh 启动的 GreenMail、prosody 和短信猫替身；三个引擎的 main 发送后一直等待，放在后台线程
 */
public class MessageTestMainsTest {

	private static final File SPOOL = new File("target/sms-spool.txt");

	@BeforeClass
	public static void listen() throws Exception {
		Peers.listen();
		// Truncating the spool makes spooled see only lines written during this run.
		FileUtils.writeStringToFile(SPOOL, "", "UTF-8");
	}

	/**
	 * Invokes the class's static main by reflection in a daemon thread, so the waiting main cannot
	 * keep the JVM alive. Exceptions are only printed.
	 */
	private static void background(final Class main) {
		Thread t = new Thread() {
			public void run() {
				try {
					// The cast to Object makes the String array the single argument instead of
					// being spread as varargs.
					main.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static boolean spooled(String line) throws Exception {
		// Rereads the spool every 100 ms, for up to 10 s.
		for (int i = 0; i < 100 && !FileUtils.readFileToString(SPOOL, "UTF-8").contains(line); i++)
			Thread.sleep(100);
		return FileUtils.readFileToString(SPOOL, "UTF-8").contains(line);
	}

	@Test
	public void testGsmModem() throws Exception {
		FileUtils.writeStringToFile(new File("target/sms-inbox.txt"), "13900000009\t模块收到\n", "UTF-8", true);
		TestGsmModem.main(new String[0]);
		assertTrue(Peers.printed("号码：13900000009 消息：模块收到", 0));
		assertTrue(spooled("13900000000\t测试信息\n"));
	}

	@Test
	public void testSMSEngine() throws Exception {
		// exec:java 先在依赖中找类：依赖里自带 javax.xml.parsers 的 jar（xml-apis）使 Castor 找不到解析器
		assertEquals(1, java.util.Collections.list(ClassLoader.getSystemClassLoader()
				.getResources("javax/xml/parsers/SAXParserFactory.class")).size());
		background(TestSMSEngine.class);
		assertTrue(spooled("13900000000\t你好我市TestJabberEngine\n"));
	}

	@Test
	public void testEmailEngine() throws Exception {
		// Peers.mailbox deletes what it reads, so this call clears out old mail before the main
		// sends.
		mailbox("");
		background(TestEmailEngine.class);
		String mail = "";
		// Reads are accumulated because each read removes the mail it returns. Polling runs for up
		// to 10 s.
		for (int i = 0; i < 100 && mail.indexOf("测试邮件 你好我市TestJabberEngine") < 0; i++) {
			Thread.sleep(100);
			mail = mailbox(mail);
		}
		assertTrue(mail.startsWith("测试邮件 你好我市TestJabberEngine"));
	}

	/** read 加上 user@mail.example 邮箱里的新邮件；这个邮箱在第一封邮件到达时才有 */
	private static String mailbox(String read) throws Exception {
		try {
			return read + Peers.mailbox("user@mail.example");
		} catch (AuthenticationFailedException ex) {
			return read;
		}
	}

	@Test
	public void testJabberEngine() throws Exception {
		XMPPConnection admin = Peers.xmpp("admin", "admin", "jabber.example");
		// The collector is created before the main starts, so its message cannot arrive unseen.
		PacketCollector im = admin.createPacketCollector(new PacketTypeFilter(Message.class));
		background(TestJabberEngine.class);
		Message m = (Message) im.nextResult(10000);
		assertEquals("sysmsg@localhost/Smack test 你好我市TestJabberEngine", m.getFrom() + " " + m.getSubject() + " " + m.getBody());
		admin.close();
	}
}
