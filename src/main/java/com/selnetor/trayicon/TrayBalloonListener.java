/*
 * Gets notice when a tray icon's balloon changes.
 */
package com.selnetor.trayicon;

public interface TrayBalloonListener
{

	public void balloonChanged(TrayBalloonEvent event);

}
