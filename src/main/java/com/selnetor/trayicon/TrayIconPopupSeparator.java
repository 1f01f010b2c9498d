/*
 * Popup separator with no submenu levels that never handles a selection. It registers itself by
 * passing an empty label and type 1 to subPopup.
 */
package com.selnetor.trayicon;

/**
   Separator.
*/
public class TrayIconPopupSeparator
    implements TrayIconPopupItem
{
    public int getNbLevels()
    {
        return 0;
    }

    public boolean onSelected(int menuId)
    {
        return false;
    }

    public void setTrayIcon(WindowsTrayIcon trayicon, int id, int level)
    {
        WindowsTrayIcon.subPopup(id, level, "", 1, 0);
    }
}
