/*
 * Menu entry of a tray popup that gets its native menu id when it is attached to a tray icon. When
 * that id is later selected, it fires an ACTION_PERFORMED event to each registered listener, with
 * the item text as the command. setTrayIcon must run before onSelected can match a real id.
 */
package com.selnetor.trayicon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Menu item that notifies its action listeners when it is selected.
 */
public class TrayIconPopupSimpleItem
    implements TrayIconPopupItem
{
    protected String m_Item;
    protected int m_MenuId;
    protected boolean m_Enabled = true;
    protected boolean m_Default;
    protected WindowsTrayIcon m_TrayIcon;
    private Vector m_Listeners = new Vector();

    public TrayIconPopupSimpleItem(String item)
    {
        m_Item = item;
    }

    /**
     * The default item is shown in bold.
     */
    public void setDefault(boolean isDefault)
    {
        m_Default = isDefault;
    }

    public void addActionListener(ActionListener listener)
    {
        m_Listeners.addElement(listener);
    }

    public boolean onSelected(int menuId)
    {
        // Every item of a popup is offered every selection; returning false lets the popup go on
        // asking the other items.
        if (menuId != m_MenuId) {
            return false;
        }
        ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_Item);
        for (int i = 0; i < m_Listeners.size(); i++) {
            ((ActionListener) m_Listeners.elementAt(i)).actionPerformed(evt);
        }
        return true;
    }

    public int getNbLevels()
    {
        return 0;
    }

    public void setTrayIcon(WindowsTrayIcon trayicon, int id, int level)
    {
        // Bit 1 marks enabled and bit 4 default.
        int extra = 0;
        if (m_Enabled) {
            extra |= 1;
        }
        if (m_Default) {
            extra |= 4;
        }
        // The id returned here is what onSelected compares against; level arrives already
        // incremented by the owning popup.
        m_MenuId = WindowsTrayIcon.subPopup(id, level, m_Item, 0, extra);
        m_TrayIcon = trayicon;
    }
}
