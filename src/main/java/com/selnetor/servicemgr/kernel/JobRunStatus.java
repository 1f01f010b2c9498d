/*
 * Tracks one job inside an entry run. The constructor picks the job at the given position in the
 * parent entry's scheduled-job array, stamps the start time and builds a run id from the entry id,
 * the job id and the start second. Percent, finish mode and finish time are set afterwards through
 * setters.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.job.ScheduledJob;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Description: 执行实例中的执行工作状态
 * </p>
 */
public class JobRunStatus
    implements Serializable {
  /**
   * Job的运行中的标识ID，由Job的静态部份加上（runtime）时间组成
   */
  private String jobRunid;
  /**
   * Job开始时间
   */
  private Date jobStartDate;
  /**
   * Job完成时间，包括成功完成和失败完成
   */
  private Date jobFinishDate = null;
  /**
   * Job定义
   */
  private ScheduledJob job;
  /**
   * Job运行完成的百分比
   */
  private float percent = 0;
  /**
   * Job运行完成状态
   * 0,1,2,3,4,5,6
   */
  private int finishMode;

  /**
   * The parent must be non-null and wrap an entry before the second constructor runs; the
   * no-argument constructor leaves both parent and job null.
   */
  private EntryRunStatus parent;

  public ScheduledJob getJob() {
    return this.job;
  }

  public float getPercent() {
    return percent;
  }

  public void setPercent(float percent) {
    this.percent = percent;
  }

  public Date getJobStartDate() {
    return jobStartDate;
  }

  public void setJobStartDate(Date jobStartDate) {
    this.jobStartDate = jobStartDate;
  }

  public String getJobRunid() {
    return jobRunid;
  }

  public void setJobRunid(String jobRunid) {
    this.jobRunid = jobRunid;
  }

  public EntryRunStatus getParent() {
    return parent;
  }

  public void setParent(EntryRunStatus parent) {
    this.parent = parent;
  }

  public int getFinishMode() {
    return finishMode;
  }

  public void setFinishMode(int finishMode) {
    this.finishMode = finishMode;
  }

  public Date getJobFinishDate() {
    return jobFinishDate;
  }

  public void setJobFinishDate(Date jobFinishDate) {
    this.jobFinishDate = jobFinishDate;
  }

  public String getJobId() {
    return this.job.getJobid();
  }

  public JobRunStatus() {
  }

  public JobRunStatus(EntryRunStatus entryRunStatus, int order) {
    this.parent = entryRunStatus;
    // order must be a valid index into the entry's job array, or an ArrayIndexOutOfBoundsException
    // is thrown.
    this.job = parent.getJeBaseEntry().getScheduledJob()[order];
    this.jobStartDate = new java.util.Date();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
    // For example, entry E1 and job J2 started at 14:05:09 give E1-J2-<yyyyMMdd>-140509.
    jobRunid = parent.getJeBaseEntry().getEntryId() + "-" + job.getJobid() +
        "-" + formatter.format(jobStartDate);
  }

  public String getRuntimeAsString() {
    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return s.format(jobStartDate);
  }

  public String getFinishModeAsString() {
    // The codes map to: 1 finished successfully, 2 finished with errors, 3 finished with warnings,
    // 4 error, 5 normal abort and 6 forced abort; 0 and any unknown value share the label for
    // empty.
    switch (this.finishMode) {
      case 0:
        return "空";
      case 1:
        return "成功完成";
      case 2:
        return "完成但有错误";
      case 3:
        return "完成但有警告";
      case 4:
        return "错误";
      case 5:
        return "正常中止";
      case 6:
        return "强行中止";
      default:
        return "空";
    }
  }

  public String toString() {
    // Unlike EntryRunStatus, this uses Object's class-and-hash text followed by the percent, not
    // the run id.
    return super.toString() + ":" + "[percent" + this.percent + "]";
  }
}
