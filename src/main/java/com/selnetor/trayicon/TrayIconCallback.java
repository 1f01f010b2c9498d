/*
 * Takes an int and hands an int back; WindowsMessageCallback implements it.
 */
package com.selnetor.trayicon;

public interface TrayIconCallback
{
    public int callback(int param);
}
