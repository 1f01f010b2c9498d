package com.selnetor.trayicon;

public class TrayIconPopupCheckItem
    extends TrayIconPopupSimpleItem
{
    /**
     * Kept locally so the state can be set before the item is attached and is then passed on by
     * setTrayIcon.
     */
    protected boolean m_Selected;

    /**
       Create a check menu item.
       @param item menu item label.
    */
    public TrayIconPopupCheckItem(String item)
    {
        super(item);
    }

    /**
       If successfully set, this menu item will be checked.
       @param selected TRUE to be checked.
    */
    public void setCheck(boolean selected)
    {
        m_Selected = selected;
        // Until setTrayIcon runs, only the field changes.
        if(m_TrayIcon != null) {
            m_TrayIcon.modifyPopup(m_MenuId, 2, m_Selected);
        }
    }

    /**
       If item is checked.
       @return TRUE if check.
    */
    public boolean getCheck()
    {
        return m_Selected;
    }

    /**
       Do not use.
    */
    public boolean onSelected(int menuId)
    {
        if(menuId == m_MenuId) {
            // Toggles only for this item's own id; every id still reaches the parent handler.
            m_Selected = !m_Selected;
            m_TrayIcon.modifyPopup(m_MenuId, 2, m_Selected);
        }
        return super.onSelected(menuId);
    }

    /**
       Do not use.
       @param trayicon System tray icon associated.
     * @param level the level
    */
    public void setTrayIcon(WindowsTrayIcon trayicon, int id, int level)
    {
        // Bit 1 marks enabled and bit 2 checked; an enabled, checked item passes 3.
        int extra = 0;

        if(m_Enabled) {
            extra |= 1; // enable
        }
        if(m_Selected){
        	extra |= 2; // select
        }
        // Type 2 is used for check items, while separators use type 1.
        m_MenuId = WindowsTrayIcon.subPopup(id, level, m_Item, 2, extra);
        m_TrayIcon = trayicon;
    }
}
