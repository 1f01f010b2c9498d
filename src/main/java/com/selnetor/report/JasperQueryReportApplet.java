/*
 * Applet that fetches a filled JasperPrint from the server and either prints it straight to the
 * printer or shows it in a JasperViewer. Each print or preview call builds the request URL from
 * the code base, the contextPath and printpersonid applet parameters, a report code and a
 * parameter string, then loads the object with JRLoader. The single CloseViewCallback gets that
 * report code and parameter string again on every call. callAfterPrintServlet decides whether that
 * callback runs after printing or acts as the viewer's callback. init must run first, since it
 * creates the PrinterJob that the print paths pass on.
 */
package com.selnetor.report;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.print.JRPrinterAWT;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.ICallback;
import net.sf.jasperreports.view.JasperViewer;

/***
 * 报表预览和打印的公共
 */
public class JasperQueryReportApplet extends JApplet {
	/**
	 * Names of applet parameters read through getParameter. PARAMETER_PRINTPERSONID is also the
	 * query key sent to both servlets, and it defaults to "0" when absent.
	 */
	public static final String PARAMETER_REPORTCODE = "reportCode";
	public static final String PARAMETER_CONTEXTPATH = "contextPath";
	public static final String PARAMETER_PRINTPERSONID = "printpersonid";
	/**
	 * Servlet paths appended to contextPath and resolved against the applet code base. SERVLET_URL
	 * serves reports and AFTERPRINT_URL receives CloseViewCallback's request.
	 */
	static final String SERVLET_URL = "/jasperQueryReport";
	static final String AFTERPRINT_URL = "/jasperAfterPrintServlet";

	/**
	 * Raw query string appended after reportCode by print(), print(String) and preview(String). It
	 * is not encoded, and a null value is appended as the text "null".
	 */
	public String params = null;
	/**
	 * Only read and written through the accessors. The print and preview methods use their own
	 * local report codes.
	 */
	private String reportCode = null;
	/**
	 * When it is 1, printing is followed by CloseViewCallback and previews use it as the viewer
	 * callback. Any other value skips it after printing and gives previews a DefaultCallback.
	 */
	private int callAfterPrintServlet = 0;
	/**
	 * Set to null at the start of each load so the later null check reflects only the current
	 * request. The print thread reads it from this field.
	 */
	private JasperPrint jasperPrint = null;
	private String contextPath = null;
	private PageFormat pageFormat = null;
	private PrinterJob printJob = null;
	/**
	 * One instance shared by all calls. Each print or preview overwrites its ids and reportcode,
	 * so a later call changes what an earlier open viewer sends.
	 */
	private CloseViewCallback callback;
	/**
	 * Viewer from the latest preview; each preview replaces it.
	 */
	public JasperViewer view = null;

	public JasperQueryReportApplet() {
		callback = new CloseViewCallback(this);
	}
    public void setCallAfterPrintServlet(int flag){
    	callAfterPrintServlet = flag;
    }

	/**
	 * Uses the page's reportCode applet parameter together with the params field.
	 */
	public void print() {
		String reportCode = getParameter(PARAMETER_REPORTCODE);
		print(reportCode);
	}

	public void print(String labelreport) {
		String reportCode = labelreport;
		String contextPath = getParameter(PARAMETER_CONTEXTPATH);
		String printpersonid = getParameter(PARAMETER_PRINTPERSONID);
		if (printpersonid == null) {
			printpersonid = "0";
		}
		URL url = null;
		try {
			// Example: contextPath "/app", no printpersonid, reportCode "R1" and params "id=5"
			// give "/app/jasperQueryReport?printpersonid=0&reportCode=R1&id=5" relative to the
			// code base.
			String p = "reportCode=" + reportCode + "&" + params;
			url = new URL(getCodeBase(), contextPath + SERVLET_URL + "?"
					+ PARAMETER_PRINTPERSONID + "=" + printpersonid + "&" + p);
			callback.ids = params;
			callback.reportcode = labelreport;
		} catch (MalformedURLException ex) {
			StringWriter swriter = new StringWriter();
			PrintWriter pwriter = new PrintWriter(swriter);
			ex.printStackTrace(pwriter);
			JOptionPane.showMessageDialog(this, swriter.toString());
		}
		jasperPrint = null;

		try {
			Object o = JRLoader.loadObject(url);
			// The server can answer with a serialized Exception instead of a report. Its trace is
			// then shown and jasperPrint stays null, so nothing prints.
			if (o instanceof java.lang.Exception) {
				Exception e = (Exception) o;
				StringWriter swriter = new StringWriter();
				PrintWriter pwriter = new PrintWriter(swriter);
				e.printStackTrace(pwriter);
				JOptionPane.showMessageDialog(this, swriter.toString());
			} else {
				jasperPrint = (JasperPrint) o;
			}
		} catch (Exception ex) {
			StringWriter swriter = new StringWriter();
			PrintWriter pwriter = new PrintWriter(swriter);
			ex.printStackTrace(pwriter);
			JOptionPane.showMessageDialog(this, swriter.toString());
		}
		if (jasperPrint != null) {
			// Printing runs on a separate thread, but the join below blocks the caller until
			// printing and any after-print callback finish.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {		
						// Appending the current millisecond count gives each print job a distinct
						// name.
						jasperPrint.setName(jasperPrint.getName() + System.currentTimeMillis());
						// Prints every page with no print dialog, using the PrinterJob created in
						// init.
						printReport(jasperPrint,false,pageFormat,printJob);
						// The server is told only after printReport returns without an exception.
						if(callAfterPrintServlet==1){
							callback.callback(new Properties());
						}
					} catch (Exception ex) {
						StringWriter swriter = new StringWriter();
						PrintWriter pwriter = new PrintWriter(swriter);
						ex.printStackTrace(pwriter);
						JOptionPane.showMessageDialog(null, swriter.toString());
					}
				}
			});
			thread.start();
			try
			{
				thread.join();
			} catch (InterruptedException ex1) {
				StringWriter swriter = new StringWriter();
				PrintWriter pwriter = new PrintWriter(swriter);
				ex1.printStackTrace(pwriter);
				JOptionPane.showMessageDialog(null, swriter.toString());
			}
		}
	}

	/**
	 * Same as print(String), except that labelparams replaces the params field both in the URL and
	 * in the callback.
	 */
	public void print(String labelreport, String labelparams) {

		String reportCode = labelreport;
		String contextPath = getParameter(PARAMETER_CONTEXTPATH);
		String printpersonid = getParameter(PARAMETER_PRINTPERSONID);
		if (printpersonid == null) {
			printpersonid = "0";
		}
		URL url = null;
		try {
			String p = "reportCode=" + reportCode + "&" + labelparams;
			url = new URL(getCodeBase(), contextPath + SERVLET_URL + "?"
					+ PARAMETER_PRINTPERSONID + "=" + printpersonid + "&" + p);

			callback.ids = labelparams;
			callback.reportcode = labelreport;
		} catch (MalformedURLException ex) {
			StringWriter swriter = new StringWriter();
			PrintWriter pwriter = new PrintWriter(swriter);
			ex.printStackTrace(pwriter);
			JOptionPane.showMessageDialog(this, swriter.toString());
		}
		jasperPrint = null;

		try {
			Object o = JRLoader.loadObject(url);
			if (o instanceof java.lang.Exception) {
				Exception e = (Exception) o;
				StringWriter swriter = new StringWriter();
				PrintWriter pwriter = new PrintWriter(swriter);
				e.printStackTrace(pwriter);
				JOptionPane.showMessageDialog(this, swriter.toString());
			} else {
				jasperPrint = (JasperPrint) o;
			}
		} catch (Exception ex) {
			StringWriter swriter = new StringWriter();
			PrintWriter pwriter = new PrintWriter(swriter);
			ex.printStackTrace(pwriter);
			JOptionPane.showMessageDialog(this, swriter.toString());
		}
		if (jasperPrint != null) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {		
						jasperPrint.setName(jasperPrint.getName() + System.currentTimeMillis());
						printReport(jasperPrint, false,pageFormat,printJob);
						if(callAfterPrintServlet==1){
							callback.callback(new Properties());
						}
					} catch (Exception ex) {
						StringWriter swriter = new StringWriter();
						PrintWriter pwriter = new PrintWriter(swriter);
						ex.printStackTrace(pwriter);
						JOptionPane.showMessageDialog(null, swriter.toString());
					}
				}
			});
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException ex1) {
				JOptionPane.showMessageDialog(null, ex1.toString());
			}
		}
	}

	/**
	 * Loads the report as print(String) does but shows it in a JasperViewer created with false, so
	 * closing the viewer does not exit the JVM. The call returns once the viewer is shown.
	 */
	public void preview(String labelreport) {

		String reportCode = labelreport;
		String contextPath = getParameter(PARAMETER_CONTEXTPATH);
		String printpersonid = getParameter(PARAMETER_PRINTPERSONID);
		if (printpersonid == null) {
			printpersonid = "0";
		}
		URL url = null;
		try {
			String p = "reportCode=" + reportCode + "&" + params;
			url = new URL(getCodeBase(), contextPath + SERVLET_URL + "?"
					+ PARAMETER_PRINTPERSONID + "=" + printpersonid + "&" + p);
			callback.ids = params;
			callback.reportcode = labelreport;
		} catch (MalformedURLException ex) {
			StringWriter swriter = new StringWriter();
			PrintWriter pwriter = new PrintWriter(swriter);
			ex.printStackTrace(pwriter);
			JOptionPane.showMessageDialog(this, swriter.toString());
		}
		jasperPrint = null;

		try {
			Object o = JRLoader.loadObject(url);
			if (o instanceof java.lang.Exception) {
				Exception e = (Exception) o;
				StringWriter swriter = new StringWriter();
				PrintWriter pwriter = new PrintWriter(swriter);
				e.printStackTrace(pwriter);
				JOptionPane.showMessageDialog(this, swriter.toString());
			} else {
				jasperPrint = (JasperPrint) o;
			}
		} catch (Exception ex) {
			StringWriter swriter = new StringWriter();
			PrintWriter pwriter = new PrintWriter(swriter);
			ex.printStackTrace(pwriter);
			JOptionPane.showMessageDialog(this, swriter.toString());
		}
		if (jasperPrint != null) {
			try {
				jasperPrint.setName(jasperPrint.getName()
						+ System.currentTimeMillis());
				view = new JasperViewer(jasperPrint, false);
				// CloseViewCallback and DefaultCallback both receive the viewer so they can hide
				// it when invoked.
				if (callAfterPrintServlet == 1) {					
					callback.setJasperViewer(view);
					view.setCallback(callback);
				} else {
					ICallback cb = new DefaultCallback(this);
					cb.setJasperViewer(view);
					view.setCallback(cb);
				}
				view.setVisible(true);

			} catch (Exception ex) {
				StringWriter swriter = new StringWriter();
				PrintWriter pwriter = new PrintWriter(swriter);
				ex.printStackTrace(pwriter);
				JOptionPane.showMessageDialog(null, swriter.toString());
			}
		}

	}

	/**
	 * Same as preview(String), with labelparams in place of the params field.
	 */
	public void preview(String labelreport, String labelparams) {

		String reportCode = labelreport;
		String contextPath = getParameter(PARAMETER_CONTEXTPATH);
		String printpersonid = getParameter(PARAMETER_PRINTPERSONID);
		if (printpersonid == null) {
			printpersonid = "0";
		}
		URL url = null;
		try {
			String p = "reportCode=" + reportCode + "&" + labelparams;
			url = new URL(getCodeBase(), contextPath + SERVLET_URL + "?"
					+ PARAMETER_PRINTPERSONID + "=" + printpersonid + "&" + p);

			callback.ids = labelparams;

			callback.reportcode = labelreport;
		} catch (MalformedURLException ex) {
			StringWriter swriter = new StringWriter();
			PrintWriter pwriter = new PrintWriter(swriter);
			ex.printStackTrace(pwriter);
			JOptionPane.showMessageDialog(this, swriter.toString());
		}
		jasperPrint = null;
		try {
			Object o = JRLoader.loadObject(url);
			if (o instanceof java.lang.Exception) {
				Exception e = (Exception) o;
				StringWriter swriter = new StringWriter();
				PrintWriter pwriter = new PrintWriter(swriter);
				e.printStackTrace(pwriter);
				JOptionPane.showMessageDialog(this, swriter.toString());
			} else {
				jasperPrint = (JasperPrint) o;
			}
		} catch (Exception ex) {
			StringWriter swriter = new StringWriter();
			PrintWriter pwriter = new PrintWriter(swriter);
			ex.printStackTrace(pwriter);
			JOptionPane.showMessageDialog(this, swriter.toString());
		}
		if (jasperPrint != null) {
			try {

				jasperPrint.setName(jasperPrint.getName()
						+ System.currentTimeMillis());
				view = new JasperViewer(jasperPrint, false);
				if (callAfterPrintServlet == 1) {					
					callback.setJasperViewer(view);
					view.setCallback(callback);
				} else {
					ICallback cb = new DefaultCallback(this);
					cb.setJasperViewer(view);
					view.setCallback(cb);
				}
				view.setVisible(true);
			} catch (Exception ex) {
				StringWriter swriter = new StringWriter();
				PrintWriter pwriter = new PrintWriter(swriter);
				ex.printStackTrace(pwriter);
				JOptionPane.showMessageDialog(null, swriter.toString());
			}
		}

	}

	public String getReportCode() {
		return reportCode;
	}

	public void setReportCode(String reportCode) {
		this.reportCode = reportCode;
	}

	public static boolean printReport(JasperPrint jasperPrint,
			boolean withPrintDialog,PageFormat pageFormat,PrinterJob printJob) throws JRException {
		// Covers all pages, index 0 through size - 1.
		return printPages(jasperPrint, 0, jasperPrint.getPages().size() - 1,
				withPrintDialog,pageFormat,printJob);
	}

	public static boolean printPages(JasperPrint jrPrint, int firstPageIndex,
			int lastPageIndex, boolean withPrintDialog,PageFormat pageFormat,PrinterJob printJob)
			throws JRException {
		// Wraps the report in JRPrinterAWT and hands it the caller's PrinterJob.
		JRPrinterAWT printer = new JRPrinterAWT(jrPrint);
		return printer.printPages(firstPageIndex, lastPageIndex,
				withPrintDialog,printJob);
	}
	
	@Override
	public void init(){
		super.init();
		// Creates the PrinterJob that the print methods pass along; a print before init would pass
		// null.
		printJob = PrinterJob.getPrinterJob();
		System.out.println("print applet init");
	}
}
