/*
 * treeWillExpand is empty, so every expansion goes ahead. Collapse requests go to the monitor,
 * which rejects them with ExpandVetoException.
 */
package com.selnetor.servicemgr.monitor;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

class ServiceMonitor_jobTree_treeWillExpandAdapter implements TreeWillExpandListener {    
	ServiceMonitor adaptee;

	ServiceMonitor_jobTree_treeWillExpandAdapter(ServiceMonitor adaptee) {
		this.adaptee = adaptee;
	}

	public void treeWillExpand(TreeExpansionEvent e) {
	}

	public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
		adaptee.jobTree_treeWillCollapse(e);
	}
}
