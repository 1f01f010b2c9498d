/*
 * Event whose source is the EntryRunStatus of a schedule run that is starting; getEntryRunStatus
 * casts the source back.
 */
package com.selnetor.servicemgr.kernel.event;

import com.selnetor.servicemgr.kernel.EntryRunStatus;

/**
 * 开始某计划的事件
 */
public class StartScheduleEvent extends ScheduleEvent
{
    public StartScheduleEvent(EntryRunStatus entrystatus)
    {
        super(entrystatus);
    }
    public EntryRunStatus getEntryRunStatus()
    {
        return (EntryRunStatus) this.getSource();
    }
}
