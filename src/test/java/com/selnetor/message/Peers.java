/*
 * Shared helpers for the message tests. listen installs a single tee that copies standard output
 * into a buffer, and printed searches that buffer, so listen must be called before printed.
 * mailbox reads and deletes POP3 mail, and xmpp registers an account if needed and then logs in.
 */
package com.selnetor.message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.commons.io.output.TeeOutputStream;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 测试用：本机对端（peers.sh）上的邮箱与 XMPP 帐号；标准输出的副本（BaseListener 打印收到的消息）
 */
public class Peers {

	private static ByteArrayOutputStream out;

	/** 从此记录标准输出 */
	public static synchronized void listen() {
		// Only the first call installs the tee; later calls keep the existing buffer.
		if (out == null) {
			out = new ByteArrayOutputStream();
			// Output still reaches the previous stdout as well as the buffer, and the stream
			// flushes automatically.
			System.setOut(new PrintStream(new TeeOutputStream(System.out, out), true));
		}
	}

	/** 等待标准输出中出现 text，最多 seconds 秒 */
	public static boolean printed(String text, int seconds) throws InterruptedException {
		// Checks every 100 ms, seconds × 10 times; with 0 seconds it checks just once.
		for (int i = 0; i < seconds * 10 && !out.toString().contains(text); i++)
			Thread.sleep(100);
		return out.toString().contains(text);
	}

	/** 取出并删除 GreenMail 上 address 邮箱（密码即地址）里的邮件，每封一行“主题 正文” */
	public static String mailbox(String address) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("pop3");
		// The login name and the password are both the address.
		store.connect("127.0.0.1", address, address);
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_WRITE);
		StringBuffer buf = new StringBuffer();
		Message[] messages = inbox.getMessages();
		for (int i = 0; i < messages.length; i++) {
			buf.append(messages[i].getSubject() + " " + messages[i].getContent() + "\n");
			messages[i].setFlag(Flags.Flag.DELETED, true);
		}
		// Closing with expunge removes the messages flagged as deleted.
		inbox.close(true);
		store.close();
		return buf.toString();
	}

	/** 在 XMPP 对端注册（已有则不变）并登录 */
	public static XMPPConnection xmpp(String user, String password, String domain) throws XMPPException {
		XMPPConnection con = new XMPPConnection("127.0.0.1", 5222, domain);
		try {
			// Registration fails when the account already exists, and that failure is ignored. A
			// failing login still throws.
			con.getAccountManager().createAccount(user, password);
		} catch (XMPPException ex) {
		}
		con.login(user, password);
		return con;
	}
}
