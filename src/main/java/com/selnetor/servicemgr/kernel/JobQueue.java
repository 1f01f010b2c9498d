package com.selnetor.servicemgr.kernel;

import com.selnetor.servicemgr.kernel.entry.JobBaseEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * <p>Description: 任务调度的执行的队列管理
 * </p>
 */
public class JobQueue {
  private Vector queue = null;

  public JobQueue() {
    queue = new Vector(10);
  }

  /**
   * 获取下一个JobEntry
   *
   */
  public JobBaseEntry getNext() {
    if (queue.size() > 0) {
      return (JobBaseEntry) queue.elementAt(0);
    }
    else {
      return null;
    }
  }

  /**
   * 获取顺序的一个指定JobEntry
   *
   */
  public JobBaseEntry getJob(JobBaseEntry je) {
    int index = -1;
    if (je != null) {
      index = queue.indexOf(je);
    }
    if (index < 0) {
      return null;
    }
    else {
      return (JobBaseEntry) queue.elementAt(index);
    }
  }

  /**
   * @return 当前的Job列表的一个拷贝
   */
  public Vector list() {
    if ( (queue != null) && (queue.size() > 0)) {
      return (Vector) queue.clone();
    }
    else {
      return null;
    }
  }

  /**
   *添加JobEntry到执行队列
   * @param je JobEntry
   */
  public synchronized void add(JobBaseEntry je) {
    queue.addElement(je);

    sortQueue();
  }

  /**
   * 批量加载执行队列
   *
   * @param jobEntries List
   */
  public synchronized void batchLoad(List jobEntries) {
    if (jobEntries != null) {
      queue.addAll(jobEntries);
      sortQueue();
    }
  }

  /**
   * Removes a schedule from the queue, given its id. If the schedule does not
   * exist, it will not be present in the queue, and nothing should happen.
   *
   * @param entryid String
   */
  public synchronized void remove(String entryid) {
    JobBaseEntry te = findByID(entryid);
    queue.removeElement(te);
    sortQueue();
  }

  /**
   * Modifies a schedule in the queue.
   *
   * @param je JobBaseEntry
   */
  public synchronized void modify(JobBaseEntry je) throws ScheduledException {
    remove(je.getEntryId());
    je.calcRunTime();
    add(je);
    sortQueue();
  }

  /**
   * 更新，可能当前时间发生变化
   *
   * @param je JobEntry
   */
  public synchronized void updateQueue(JobBaseEntry je) throws ScheduledException {
      je.calcRunTime();
   sortQueue();
  }

  /**
   * 队列排序
   */
    private void sortQueue(){
    Comparator aComparator=new Comparator() {
			public int compare(Object o1, Object o2) {
				Long time1=new Long(((JobBaseEntry) o1).getNextRuntime());
				Long time2=new Long(((JobBaseEntry) o2).getNextRuntime());
				return time1.compareTo(time2);
			}};
    Collections.sort(queue,aComparator);
    }

  /**
   * Finds an entry in the queue given its unique entry identifier
   *
   * @param entryid String
   * @return JobBaseEntry
   */
	public JobBaseEntry findByID(String entryid) {
		for (int i = 0; i < queue.size(); i++) {
			JobBaseEntry je = (JobBaseEntry) queue.get(i);
			if (je.getEntryId().equals(entryid)) {
				return je;
			}
		}
		return null;
	}

  /**
   * 清整个调度队列
   */
  public void removeAll() {
    queue.removeAllElements();
  }

  /**
   * 允许调度执行实例的运行
   *
   * @param entryId String
   */
  public void enableSchduleEntry(String entryId) {
    JobBaseEntry je = findByID(entryId);
    if (je != null) {
      je.setEnabled(true);
    }
  }

  /**
   * 不允许调度的运行
   *
   * @param entryId String
   */
  public void disableSchduleEntry(String entryId) {
    JobBaseEntry je = findByID(entryId);
    if (je != null) {
      je.setEnabled(false);
    }
  }
}
