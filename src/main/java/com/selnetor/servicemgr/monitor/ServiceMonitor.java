/*
 * Split-pane panel with the job tree on the left and details for the selected node on the right.
 * The constructor runs jbInit, then builds a TreeViewManager over the tree as the JobEventListener
 * that callers fetch. Selecting a node whose user object is a JobObject or JobEntryObject swaps in
 * that object's display panel. Every collapse request is vetoed.
 */
package com.selnetor.servicemgr.monitor;

import com.selnetor.servicemgr.kernel.listener.JobEventListener;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class ServiceMonitor extends JPanel {

    /**
     * Set at the end of the constructor; it holds the TreeViewManager bound to jobTree.
     */
    JobEventListener jobEventListener = null;
    public JobEventListener getJobEventListener() {
        return jobEventListener;
    }

    public ServiceMonitor() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // The field initializers below run before this constructor body. jobTree is therefore
        // never null here, even if jbInit threw.
        jobEventListener = new TreeViewManager(jobTree);
    }

    //***************************可视化组件**********************************/
    JPanel jPanel1 = new JPanel();
    JPanel showProgressPanel = new JPanel();
    JTree jobTree = new JTree();
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    void jbInit() throws Exception {
        this.setLayout(borderLayout3);
        jPanel1.setLayout(borderLayout1);
        jobTree.addTreeSelectionListener(new ServiceMonitor_jobTree_treeSelectionAdapter(this));
        jobTree.addTreeWillExpandListener(new ServiceMonitor_jobTree_treeWillExpandAdapter(this));
        jobTree.setFont(new Font("Dialog", 0, 12));
        jPanel1.add(jobTree, BorderLayout.CENTER);
        // "left" and "right" are the constraint strings that JSplitPane uses for its two sides.
        jSplitPane1.add(jPanel1, "left");
        jSplitPane1.add(showProgressPanel, "right");
        this.add(jSplitPane1, BorderLayout.CENTER);

    }

    void jobTree_valueChanged(TreeSelectionEvent e) {
        TreePath path = jobTree.getSelectionPath();
        // The path is null when the selection is cleared; the right side is then left as it is.
        if (path == null) return;
        try{
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
            Object obj = selectedNode.getUserObject();
            if (obj instanceof JobObject){
                JobObject jobObject = (JobObject) obj;
                // Removed first so that only one detail panel is shown. Nodes of other types never
                // reach this, so they leave the right side unchanged.
                showProgressPanel.removeAll();
                JPanel dispPanel = jobObject.getDisplayPanel(); //显示出当前过程信息和面板
                // The null constraint works because a plain JPanel defaults to FlowLayout, which
                // ignores constraints.
                showProgressPanel.add(dispPanel,null);
                dispPanel.validate();
                showProgressPanel.validate();
                dispPanel.updateUI();
                showProgressPanel.updateUI();
            }else if (obj instanceof JobEntryObject){

                JobEntryObject jobEntryObject = (JobEntryObject) obj;
                showProgressPanel.removeAll();
                JPanel dispPanel = jobEntryObject.getDisplayPanel(); //显示出当前过程信息和面板
                showProgressPanel.add(dispPanel,null);
                dispPanel.validate();
                showProgressPanel.validate();
                dispPanel.updateUI();
                showProgressPanel.updateUI();
            }
        }catch(Exception ex){
            ex.printStackTrace();	
        }
    }

    /**
     * Because every collapse is vetoed, nodes stay expanded once opened.
     */
    void jobTree_treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
    	throw new ExpandVetoException(e) ;
    }
}
