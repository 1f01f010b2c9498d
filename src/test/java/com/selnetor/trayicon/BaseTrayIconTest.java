/*
 * Runs each of the two tray-icon mains on a daemon thread, then checks the icon it publishes in
 * BaseTrayIcon.trayicon: its tooltip and the first popup item's label.
 */
package com.selnetor.trayicon;

import static org.junit.Assert.assertEquals;

import com.selnetor.trayicon.test.TestTrayIcon;

import org.junit.Test;

/**
 * 服务器进程的托盘图标（Windows 绑定的替代实现上）：提示文字与“关闭”菜单
 */
public class BaseTrayIconTest {

	@Test
	public void mainsShowTheIcon() throws Exception {
		String[][] mains = { { "TestTrayIcon" }, { "BaseTrayIcon" } };
		for (int i = 0; i < mains.length; i++) {
			// Cleared so that the wait below sees the icon of this run, not the one from the last.
			BaseTrayIcon.trayicon = null;
			final int n = i;
			Thread t = new Thread(() -> {
				if (n == 0)
					TestTrayIcon.main(null);
				else
					BaseTrayIcon.main(null);
			});
			t.setDaemon(true);
			t.start();
			// Waits at most 50 × 100 ms; if still null, the next line throws NullPointerException.
			for (int k = 0; k < 50 && BaseTrayIcon.trayicon == null; k++)
				Thread.sleep(100);
			assertEquals("基础系统", BaseTrayIcon.trayicon.getToolTipText());
			TrayIconPopupSimpleItem close = (TrayIconPopupSimpleItem) BaseTrayIcon.trayicon.getPopup().m_Items.get(0);
			assertEquals("关闭", close.m_Item);
		}
	}
}
