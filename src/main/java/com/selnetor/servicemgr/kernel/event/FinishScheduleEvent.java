/*
 * Event whose source is the EntryRunStatus of a schedule run that has just finished;
 * getEntryRunStatus returns the source cast back to that type.
 */
package com.selnetor.servicemgr.kernel.event;

import com.selnetor.servicemgr.kernel.EntryRunStatus;

/**
 * 结束某计划的事件
 */
public class FinishScheduleEvent extends ScheduleEvent
{
    public FinishScheduleEvent(EntryRunStatus entrystatus)
    {
        super(entrystatus);
    }
    public EntryRunStatus getEntryRunStatus()
    {
        return (EntryRunStatus) this.getSource();
    }
}
