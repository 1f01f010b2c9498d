/*
 * Keeps an in-memory view of what is running, built only from events. Job start adds the run to
 * runningJobStatus by run id and to its entry's job map by job id; job finish removes it from
 * both. Schedule start indexes the EntryRunStatus by entry run id and by entry id, and creates a
 * new job map for the entry. Schedule finish removes the run-id entry, and clears the entry-id
 * maps only if this run is still the entry's latest. The getters expose these maps for status
 * queries.
 */
package com.selnetor.servicemgr.kernel.listener;

import com.selnetor.servicemgr.kernel.EntryRunStatus;
import com.selnetor.servicemgr.kernel.JobRunStatus;
import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StepJobEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 主要是一个缓存的运行的Job的状态
 * 这个是不持久化的,只保存在内存中
 * 这里不设置过期时间，如果任务没有执行完就始终会在map中保留的
 *
 */
public class SnapshotListener implements JobEventListener {
    private static Log log = LogFactory.getLog(SnapshotListener.class.getName());
    
    /**
     * 本地状态 非持久化
     * 记录job运行日志 线程安全
     * key=jobrunid
     * value jobrunstatus
     */
    private Map runningJobStatus=Collections.synchronizedMap(new HashMap());
    
    /**
     * 记录计划运行日志 线程安全
     * key= entryrunid
     * value entryrunstatus
     */
    private Map runningEntryStatus=Collections.synchronizedMap(new HashMap());
    
    /**
     * 记录跟计划记录相关的job的运行情况
     * key = entryid
     * value = map
     *          key = jobid
     *          value = jobrunstatus
     */
    private Map runningEntry=Collections.synchronizedMap(new HashMap());
    
    /**
     * 方便计算用的
     * key = entryid
     * value = entryrunstatus
     */
    private Map runningEntryid=Collections.synchronizedMap(new HashMap());

    public SnapshotListener() {
    }

    public void onTaskStart(StartScheduleEvent event) {
    	EntryRunStatus status=event.getEntryRunStatus();
    	// Keyed by run id, so overlapping runs of one entry each keep their own row in
    	// getRunningEntry().
    	runningEntryStatus.put(status.getJobEntryRuntimeId(), status);
        String entryid=status.getEntryId();
        // Replaces any job map left by an earlier run of the same entry, so getRunningJob then
        // sees only jobs started after this point.
        runningEntry .put(entryid, Collections.synchronizedMap(new HashMap()));
        // Records this status as the entry's latest run; onTaskFinished compares against it by
        // reference.
        runningEntryid.put(entryid, status);
    	log.info("************计划ID:" + status.getEntryId()
                        + "计划名称:" + status.getEntryName()
                        + "************START************");
    }

    public void onTaskFinished(FinishScheduleEvent event) {
        EntryRunStatus status=event.getEntryRunStatus();
    	log.info("************计划ID:" + status.getEntryId()
                        + "计划名称:" + status.getEntryName()
                        + "************FINISH************");
    	//正常完成时删除 记录 
        runningEntryStatus.remove(status.getJobEntryRuntimeId());
        String entryid=status.getEntryId();
        // Cleared by entry id only when this run is the entry's latest start, so the job map of a
        // later overlapping run of the same entry stays.
        if (runningEntryid.get(entryid) == status) {
            // For example, if runs A and then B of entry E start, A finishing leaves E's maps
            // alone because runningEntryid holds B; B finishing removes them.
            runningEntry.remove(entryid);
            runningEntryid.remove(entryid);
        }
    }

    public void onJobStep(StepJobEvent event) {
        //尚未记录的job在此补上
        JobRunStatus status = (JobRunStatus) 
                        this.runningJobStatus.get(event.getJobRunStatus().getJobRunid());
        // Steps add only to runningJobStatus, not to the entry's job map, so a run first seen here
        // is absent from getRunningJob.
        if (status == null) {
            status = event.getJobRunStatus();
            this.runningJobStatus.put(status.getJobRunid(), status);
        }
    }

    public void onJobStart(StartJobEvent event) {
        JobRunStatus status = event.getJobRunStatus();
        runningJobStatus.put(status.getJobRunid(), status);
        // The entry is found through the job's parent, so setParent must have been called and the
        // entry must have started for its job map to exist.
        String runningEntryid=status.getJob().getParent().getEntryId();
        //处理 entry的数据
        Map map = (Map)runningEntry.get(runningEntryid);
        String jobid = status.getJobId();
        // Keyed by job id, not run id, so a second concurrent run of the same job within one entry
        // replaces the first in this map.
        map.put(jobid, status);        
    }

    public void onJobFinish(FinishJobEvent event) {
        JobRunStatus status = event.getJobRunStatus();
        this.runningJobStatus.remove(event.getJobRunStatus().getJobRunid());
    
        String entryid=status.getJob().getParent().getEntryId();
        //处理 entry的数据
        Map map = (Map)runningEntry.get(entryid);
        String jobid = status.getJobId();
        // Removes by job id, so if two runs of one job overlap, the first to finish removes the
        // single map entry they share.
        map.remove(jobid);
    }

    /**
     * 获取所有的Job的运行状态
     */
    public Map getRunning() {
        // Returns the live synchronized map, not a copy; Collections.synchronizedMap requires
        // iteration over it to hold the map's lock.
        return this.runningJobStatus;
    }
    
    /**
     * 获取所有的运行计划的状态
     * @return
     */
    public Map getRunningEntry(){
        return this.runningEntryStatus;
    }
    /**
     * 获取某一个计划运行job的状态
     * @param entryid
     * @return
     */
    public JobRunStatus getRunningJob(String entryid , String jobid){
        Map map = (Map) this.runningEntry.get(entryid);
        if( map != null ){
            return (JobRunStatus)map.get(jobid);
        }
        return null;
    }
    
    public EntryRunStatus getRunningEntry(String entryid){
       // Returns the entry's most recently started run, or null if that run has finished or the
       // entry never started.
       return (EntryRunStatus) this.runningEntryid.get(entryid);
    }
    
    public JobRunStatus returnStatus(String runid) {
        // Same lookup as getRunning().get(runid): null once the run has finished or if it was
        // never recorded.
        JobRunStatus status = (JobRunStatus) this.runningJobStatus.get(runid);
        return status;
    }
}
