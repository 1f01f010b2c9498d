/*
 * Forwards each tree selection change to the monitor's package-private jobTree_valueChanged.
 */
package com.selnetor.servicemgr.monitor;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class ServiceMonitor_jobTree_treeSelectionAdapter implements TreeSelectionListener {
	ServiceMonitor adaptee;

	ServiceMonitor_jobTree_treeSelectionAdapter(ServiceMonitor adaptee) {
		this.adaptee = adaptee;
	}

	public void valueChanged(TreeSelectionEvent e) {
		adaptee.jobTree_valueChanged(e);
	}
}
