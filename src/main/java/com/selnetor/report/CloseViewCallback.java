/*
 * After-print hook for the report viewer. It sends the report code and id parameters to the
 * server's after-print servlet, then hides the viewer and calls the page's afterPrintRefresh
 * script function if one exists. JasperQueryReportApplet fills ids and reportcode before each use
 * and hands over the viewer through setJasperViewer.
 */
package com.selnetor.report;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JOptionPane;

import net.sf.jasperreports.view.ICallback;
import net.sf.jasperreports.view.JasperViewer;

import netscape.javascript.JSObject;

public class CloseViewCallback implements ICallback{
	public String ids;
	public String reportcode;
	JasperQueryReportApplet applet;
	JasperViewer viewer;
	public CloseViewCallback(JasperQueryReportApplet applet)
	{
		this.applet = applet;
	}
	public void callback(Properties params) {
		URL url = null;
		
		try
		{
			String p = "reportCode="+reportcode+"&"+ids;
			String contextPath = applet.getParameter(JasperQueryReportApplet.PARAMETER_CONTEXTPATH);
			String printpersonid = applet.getParameter(JasperQueryReportApplet.PARAMETER_PRINTPERSONID);
			if(printpersonid==null){
				printpersonid="0";
			}
			// With contextPath "/app", reportcode "R1" and ids "id=5", the request goes to
			// "/app/jasperAfterPrintServlet?printpersonid=0&reportCode=R1&id=5" relative to the
			// code base.
			url = new URL(applet.getCodeBase(),contextPath+JasperQueryReportApplet.AFTERPRINT_URL+"?"+JasperQueryReportApplet.PARAMETER_PRINTPERSONID+"="+printpersonid+"&"+p);
			
			// Opening and closing the stream is what sends the request, and the response body is
			// ignored. If the request fails, the catch shows the message, the viewer stays open
			// and no refresh is run.
			InputStream is = url.openStream();
			is.close();
			
			if(viewer!=null){
				viewer.setVisible(false);
			}
			JSObject jsObj = JSObject.getWindow(applet);
			jsObj.eval("if(typeof(afterPrintRefresh)=='function'){afterPrintRefresh();}");
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(null,ex.getMessage());
		}
	}
	public void setJasperViewer(JasperViewer viewer)
	{
		this.viewer = viewer;
	}
}
