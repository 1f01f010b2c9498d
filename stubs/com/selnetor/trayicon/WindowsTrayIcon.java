/*
 * Keeps the icon, tooltip and the menu entries added through subPopup in fields. setVisible builds
 * an AWT popup menu from those entries, and choosing an entry passes its index to the
 * TrayIconPopup.
 */
package com.selnetor.trayicon;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Windows tray icon binding (a Win32 native library).
 * It keeps the icon, tooltip and popup; where the desktop has a system tray it shows them with
 * java.awt.SystemTray, else it only keeps them. No other instance ever answers a message.
 */
public class WindowsTrayIcon
{
    private static String appName;
    private static TrayIconCallback callback;
    // menu entries made by subPopup: {label, type, flags}, the menu id is the index
    private static List menus = new ArrayList();

    private Image image;
    private String toolTip;
    private TrayIconPopup popup;
    private TrayIcon awtIcon;

    public WindowsTrayIcon(Image image, int width, int height)
    {
        this.image = image;
    }

    public static long sendWindowsMessage(String app, int param)
    {
        return -1;
    }

    public static void initTrayIcon(String app)
    {
        appName = app;
    }

    public static void setWindowsMessageCallback(TrayIconCallback cb)
    {
        callback = cb;
    }

    public static synchronized int subPopup(int id, int level, String item, int type, int extraFlags)
    {
        menus.add(new Object[] { item, new Integer(type), new Integer(extraFlags) });
        return menus.size() - 1;
    }

    public void modifyPopup(int menuId, int what, boolean state)
    {
        Object[] menu = (Object[]) menus.get(menuId);
        int flags = ((Integer) menu[2]).intValue();
        menu[2] = new Integer(state ? flags | what : flags & ~what);
    }

    public void setPopup(TrayIconPopup popup)
    {
        this.popup = popup;
        popup.setTrayIcon(this, 0, -1);
    }

    public TrayIconPopup getPopup()
    {
        return popup;
    }

    public void setToolTipText(String tip)
    {
        toolTip = tip;
        if (awtIcon != null) {
            awtIcon.setToolTip(tip);
        }
    }

    public String getToolTipText()
    {
        return toolTip;
    }

    public void setVisible(boolean visible)
    {
        if (!SystemTray.isSupported()) {
            return;
        }
        try {
            if (visible && awtIcon == null) {
                awtIcon = new TrayIcon(image, toolTip, makeMenu());
                SystemTray.getSystemTray().add(awtIcon);
            } else if (!visible && awtIcon != null) {
                SystemTray.getSystemTray().remove(awtIcon);
                awtIcon = null;
            }
        } catch (AWTException ex) {
            throw new RuntimeException(ex);
        }
    }

    private PopupMenu makeMenu()
    {
        PopupMenu menu = new PopupMenu();
        for (int i = 0; i < menus.size(); i++) {
            Object[] m = (Object[]) menus.get(i);
            if (((Integer) m[1]).intValue() == 1) {
                menu.addSeparator();
                continue;
            }
            final int menuId = i;
            MenuItem item = new MenuItem((String) m[0]);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    popup.onSelected(menuId);
                }
            });
            menu.add(item);
        }
        return menu;
    }
}
