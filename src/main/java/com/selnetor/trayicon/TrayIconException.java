/*
 * Checked exception for tray icon failures, carrying only a message.
 */
package com.selnetor.trayicon;

public class TrayIconException
    extends Exception
{
    public TrayIconException(String message)
    {
        super(message);
    }
}
