/*
 * Manual launcher that shows the tray icon through BaseTrayIcon, then keeps the main thread asleep
 * so the icon stays up.
 */
package com.selnetor.trayicon.test;

import com.selnetor.trayicon.BaseTrayIcon;

public class TestTrayIcon {

	public static void show() throws Exception {
		
		BaseTrayIcon bti = new BaseTrayIcon();
		bti.init();
		
	}

	public static void main(String[] args) {
		try {
			
			show();
			
			System.out.println("aaaaaaaaaaaaaaaaaaa");
			Thread.currentThread().sleep(10000000L);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
