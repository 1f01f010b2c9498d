/*
 * Mirrors schedule run events into a Swing tree: a fixed root holds one node per running entry,
 * and each entry node holds one node per job run. Two synchronized maps index those nodes by entry
 * runtime id and by job run id, so later events can find the node they update. When a job event
 * arrives before its parent node exists, the missing entry or job node is created then. Step
 * events set a job's progress bar from a fraction, a job finish sets it to 100, and a schedule
 * finish removes the entry node together with its job children.
 */
package com.selnetor.servicemgr.monitor;

import com.selnetor.servicemgr.kernel.EntryRunStatus;
import com.selnetor.servicemgr.kernel.JobRunStatus;
import com.selnetor.servicemgr.kernel.event.FinishJobEvent;
import com.selnetor.servicemgr.kernel.event.FinishScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StartJobEvent;
import com.selnetor.servicemgr.kernel.event.StartScheduleEvent;
import com.selnetor.servicemgr.kernel.event.StepJobEvent;
import com.selnetor.servicemgr.kernel.listener.JobEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class TreeViewManager implements JobEventListener {
	private JTree tree;
	private DefaultMutableTreeNode root;
	private DefaultTreeModel treemodule;

	/**
	 * Entry runtime id to entry tree node; filled in addEntryNode and cleared in onTaskFinished.
	 */
	private Map jobEntryMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Job run id to job tree node; filled in addJobNode.
	 */
	private Map jobMap = Collections.synchronizedMap(new HashMap());

	public TreeViewManager(JTree tree) {
		this.tree = tree;
		//设置树模型,显示树,树模型需要设置根节点
		treemodule = (DefaultTreeModel) this.tree.getModel();
		root = new DefaultMutableTreeNode("正在运行的计划");
		// Replaces whatever root the model held, so nodes already in the tree are discarded.
		treemodule.setRoot(root);
	}

	public void onTaskStart(StartScheduleEvent event) {
		EntryRunStatus entryStatus = event.getEntryRunStatus();
		addEntryNode(entryStatus);
	}

	private DefaultMutableTreeNode addEntryNode(EntryRunStatus entryStatus) {
		JobEntryObject object = new JobEntryObject(entryStatus);
		DefaultMutableTreeNode entryNode = new DefaultMutableTreeNode(object);
		// Inserting through the model rather than the node makes the model fire an insertion event
		// so the view refreshes; the new entry is appended as the last child.
		treemodule.insertNodeInto(entryNode, root, root.getChildCount());
		// A repeated runtime id overwrites the map value, leaving the earlier node in the tree.
		jobEntryMap.put(entryStatus.getJobEntryRuntimeId(), entryNode);
		//新加入的Entry节点默认折叠
		TreePath path = new TreePath(entryNode.getPath());
		tree.collapsePath(path);
		return entryNode;
	}

	public void onJobStart(StartJobEvent event) {
		JobRunStatus jobStatus = event.getJobRunStatus();
		addJobNode(jobStatus);
	}

	private DefaultMutableTreeNode addJobNode(JobRunStatus jobStatus) {
		//从mapping中取出Entry节点(DefaultMutableTreeNode),然后再在下面追加Job节点
		EntryRunStatus entryStatus = jobStatus.getParent();
		DefaultMutableTreeNode entryNode = (DefaultMutableTreeNode) jobEntryMap
				.get(entryStatus.getJobEntryRuntimeId());
		// Covers a job event that arrives before its schedule-start event.
		if (entryNode == null) {
			//Entry节点还没有加载,先补上
			entryNode = addEntryNode(entryStatus);
		}
		JobObject jobObject = new JobObject(jobStatus);
		DefaultMutableTreeNode jobNode = new DefaultMutableTreeNode(jobObject);
		treemodule.insertNodeInto(jobNode, entryNode, entryNode.getChildCount());
		//新加入的Job节点默认折叠
		TreePath path = new TreePath(jobNode.getPath());
		tree.collapsePath(path);
		jobMap.put(jobStatus.getJobRunid(), jobNode);

		return jobNode;
	}

	public void onJobStep(StepJobEvent event) {
		JobRunStatus jobStatus = event.getJobRunStatus();
		//设置当前job进度条的百分比
		//从mapping中取出Job节点(DefaultMutableTreeNode)
		DefaultMutableTreeNode jobNode = (DefaultMutableTreeNode) jobMap
				.get(jobStatus.getJobRunid());
		if (jobNode == null) {
			//job节点还没有加载,先补上
			jobNode = addJobNode(jobStatus);
		}
		JobObject jobObject = (JobObject) jobNode.getUserObject();
		// The percent is a fraction; for example 0.375 gives 37.5, which the int cast truncates to
		// 37.
		int value = (int) (jobStatus.getPercent() * 100);
		jobObject.getProgressBar().setValue(value);
		System.out.print(value + ",");

	}

	public void onJobFinish(FinishJobEvent event) {
		JobRunStatus jobStatus = event.getJobRunStatus();
		System.out.println("onJobFinish" + jobStatus.getJobRunid());
		//将当前job进度条设为完成
		DefaultMutableTreeNode jobNode = (DefaultMutableTreeNode) jobMap
				.get(jobStatus.getJobRunid());
		if (jobNode == null) {
			//job节点还没有加载,先补上
			jobNode = addJobNode(jobStatus);
		}
		JobObject jobObject = (JobObject) jobNode.getUserObject();
		jobObject.getProgressBar().setValue(100);
	}

	public void onTaskFinished(FinishScheduleEvent event) {
		EntryRunStatus entryStatus = event.getEntryRunStatus();
		System.out.println("onTaskFinished" + entryStatus.getJobEntryRuntimeId());
		String runid = entryStatus.getJobEntryRuntimeId();
		DefaultMutableTreeNode entryNode = (DefaultMutableTreeNode) jobEntryMap.get(runid);
		// An unknown id is ignored; removing the entry node also takes its job nodes out of the
		// tree.
		if (entryNode != null) {
			treemodule.removeNodeFromParent(entryNode);
			jobEntryMap.remove(runid);
		}
	}
}
