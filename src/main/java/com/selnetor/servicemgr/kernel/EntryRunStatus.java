/*
 * Holds the state of one run of a job entry. The entry-taking constructor stamps the start time
 * and builds the run id from the entry id and that second; the finish time and mode are set later
 * through setters. The entry id, name and runtime description are read from the wrapped entry, so
 * those getters need that constructor.
 */
package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Description: JobEntry运行状态
 * </p>
 */
public class EntryRunStatus
    implements Serializable {
  /**
   * 任务调度实例的运行Id
   */
  private String jobEntryRuntimeId;
  /**
   * 开始执行时间
   */
  private Date startDate;
  /**
   * 完成执行时间
   */
  private Date finishDate = null;
  /**
   * 执行结果
   */
  private int finishMode = 0;

  /**
   * Stays null after the no-argument constructor, and the getters that delegate to it then throw a
   * NullPointerException.
   */
  private JobBaseEntry jeBaseEntry;

  public String getJobEntryRuntimeId() {
    return this.jobEntryRuntimeId;
  }

  public int getFinishMode() {
    return finishMode;
  }

  public void setFinishMode(int finishMode) {
    this.finishMode = finishMode;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getFinishDate() {
    return finishDate;
  }

  public void setFinishDate(Date finishDate) {
    this.finishDate = finishDate;
  }

  public void setJobEntryRuntimeId(String jobEntryRuntimeId) {
    this.jobEntryRuntimeId = jobEntryRuntimeId;
  }

  public String getEntryId() {
    return jeBaseEntry.getEntryId();
  }

  public String getEntryName() {
    return jeBaseEntry.getEntryName();
  }

  /**
   *
   * @return String
   */
  public String getRuntimeDesc() {
    return this.jeBaseEntry.runtimeDesc();
  }

  public JobBaseEntry getJeBaseEntry() {
    return jeBaseEntry;
  }

  public EntryRunStatus() {
  }

  public EntryRunStatus(JobBaseEntry je) {
    jeBaseEntry = je;
    this.startDate = new java.util.Date();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
    // For example, entry E1 started at 14:05:09 gets E1-<yyyyMMdd>-140509; two runs of one entry
    // in the same second share an id.
    jobEntryRuntimeId = je.getEntryId() + "-" + formatter.format(startDate);
  }

  public String getRuntimeAsString() {
    SimpleDateFormat s = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    return s.format(startDate);
  }

  public String getFinishModeAsString() {
    // Code 1 means finished successfully and 2 means aborted; 0 and any unknown value share the
    // label for empty.
    switch (this.finishMode) {
      case 0:
        return "空";
      case 1:
        return "成功完成";
      case 2:
        return "中止";
      default:
        return "空";
    }
  }

  public String toString() {
    // Returns the run id, so it is what shows when the status is printed or concatenated.
    return jobEntryRuntimeId;
  }
}
