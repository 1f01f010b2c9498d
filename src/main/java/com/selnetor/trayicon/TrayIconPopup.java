package com.selnetor.trayicon;

import java.util.Vector;

/**
 * Popup menu of a tray icon: the items in the order they were added.
 */
public class TrayIconPopup
{
    protected Vector m_Items = new Vector();

    public TrayIconPopup()
    {
    }

    public void addMenuItem(TrayIconPopupItem item)
    {
        m_Items.addElement(item);
    }

    /**
     * Offers a selected menu id to every item.
     */
    public boolean onSelected(int menuId)
    {
        boolean selected = false;
        for (int i = 0; i < m_Items.size(); i++) {
            selected |= ((TrayIconPopupItem) m_Items.elementAt(i)).onSelected(menuId);
        }
        return selected;
    }

    public void setTrayIcon(WindowsTrayIcon trayicon, int id, int level)
    {
        for (int i = 0; i < m_Items.size(); i++) {
            ((TrayIconPopupItem) m_Items.elementAt(i)).setTrayIcon(trayicon, id, level + 1);
        }
    }
}
