/*
 * Sets up one Windows tray icon for the application. init first sends a message to any running
 * instance, and only if none answers does it register the app, install the message callback, load
 * the icon image and show it with a one-item popup. The created icon is kept in the static
 * trayicon field, which destroy and CloseListener read.
 */
package com.selnetor.trayicon;

import com.selnetor.license.License;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseTrayIcon {
	private static Log log = LogFactory.getLog(BaseTrayIcon.class.getName());
	public static WindowsTrayIcon trayicon = null;

	public static void init() throws Exception {
		log.debug("托盘图标初始化.......");
		try {
			
			// A result other than -1 means another instance answered, so this one returns before
			// it can create a second icon.
			long result = WindowsTrayIcon.sendWindowsMessage(License.appname, 1234);
			if (result != -1) {
				// another instance already answered the message
				System.out.println("Already running other instance of "+License.appname +" (returns: " + result + ")");
				return;
			}
			WindowsTrayIcon.initTrayIcon(License.appname);
			WindowsTrayIcon.setWindowsMessageCallback(new WindowsMessageCallback());
			URL url = WindowsTrayIcon.class.getResource("/com/selnetor/trayicon/trayicon.gif");
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			trayicon = new WindowsTrayIcon(image, 42, 39);

			trayicon.setPopup(makePopup());

			trayicon.setToolTipText(License.title);
			trayicon.setVisible(true);
		} catch (Exception e) {
			// Failures are logged and not rethrown, so callers never see them, and the success
			// message below is still logged.
			log.error("初始化出现异常", e);
		}
		log.debug("托盘图标初始化成功");
	}

	public void destroy() {
		// trayicon stays null when init returned early or failed before creating the icon.
		if(trayicon!=null){
			trayicon.setVisible(false);
		}
		
	}

	/**
	 * trayicon popup with a single default "关闭" item.
	 */
	public static TrayIconPopup makePopup() {
		TrayIconPopup popup = new TrayIconPopup();
		TrayIconPopupSimpleItem item;

		
		item = new TrayIconPopupSimpleItem("关闭");
		item.setDefault(true);
		item.addActionListener(new CloseListener());
		popup.addMenuItem(item);

		return popup;
	}

	public static void main(String[] args) {
		try {
			BaseTrayIcon bti = new BaseTrayIcon();
			init();
			
			System.out.println("aaaaaaaaaaaaaaaaaaa");
			
			Thread.currentThread().sleep(10000000L);

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
}
