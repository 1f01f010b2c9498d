package com.selnetor.trayicon;

class WindowsMessageCallback implements TrayIconCallback {
	// called when another instance of this application sends a message to this one
	public int callback(int param) {
		System.out.println("Other instance started (parameter: " + param + ")");
		// The reply must differ from -1, which BaseTrayIcon.init reads as no other instance.
		return 4321;
	}
}
