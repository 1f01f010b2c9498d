/*
 * Viewer callback used when no after-print notification is wanted. It hides the viewer if one was
 * set and runs the page's afterPrintRefresh function when the page defines one.
 */
package com.selnetor.report;

import java.util.Properties;

import net.sf.jasperreports.view.ICallback;
import net.sf.jasperreports.view.JasperViewer;

import netscape.javascript.JSObject;

public class DefaultCallback implements ICallback{
	JasperQueryReportApplet applet;
	JasperViewer viewer;
	public DefaultCallback(JasperQueryReportApplet applet)
	{
		this.applet = applet;
	}
	public void callback(Properties params) {
		if(viewer!=null){
			viewer.setVisible(false);
		}
		JSObject jsObj = JSObject.getWindow(applet);
		jsObj.eval("if(typeof(afterPrintRefresh)=='function'){afterPrintRefresh();}");
	}
	public void setJasperViewer(JasperViewer viewer){
		this.viewer = viewer;
	}
}
