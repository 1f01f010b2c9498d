package com.selnetor.trayicon;

import java.util.EventObject;

/**
 * A balloon of a tray icon changed.
 */
public class TrayBalloonEvent extends EventObject
{
    public TrayBalloonEvent(Object source)
    {
        super(source);
    }
}
