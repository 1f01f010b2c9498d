package com.selnetor.trayicon;

/**
 * Interface for all kind of tray icon items.
 * 
 */
interface TrayIconPopupItem
{
    public boolean onSelected(int menuId);
    /**
     * Separators report 0.
     */
    public int getNbLevels();
    public void setTrayIcon(WindowsTrayIcon trayicon, int id, int level);
}
