package com.selnetor.report;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the browser that ran the report applet: it hosts JasperQueryReportApplet through an AppletStub
 * (the applet's parameters, code base = the running server) and calls it as the page script did.
 * Arguments: codeBase contextPath printpersonid reportCode preview|print [params], e.g.
 * http://127.0.0.1:8080/ /ebig 1 R_ORDER print orderid=1
 * The browser sent its session cookie with the applet's requests: -Djsessionid=<the logged-in session's id>.
 * The JVM runs with --limit-modules java.se (see netscape.javascript.JSObject) and needs a display.
 */
public class ReportAppletBrowser implements AppletStub {

	private URL codeBase;

	private Map parameters = new HashMap();

	public static void main(String[] args) throws Exception {
		ReportAppletBrowser browser = new ReportAppletBrowser();
		browser.codeBase = new URL(args[0]);
		final String cookie = "JSESSIONID=" + System.getProperty("jsessionid");
		CookieHandler.setDefault(new CookieHandler() {
			public Map get(URI uri, Map headers) {
				return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
			}

			public void put(URI uri, Map headers) {
			}
		});
		browser.parameters.put(JasperQueryReportApplet.PARAMETER_CONTEXTPATH, args[1]);
		browser.parameters.put(JasperQueryReportApplet.PARAMETER_PRINTPERSONID, args[2]);
		browser.parameters.put(JasperQueryReportApplet.PARAMETER_REPORTCODE, args[3]);
		JasperQueryReportApplet applet = new JasperQueryReportApplet();
		applet.setStub(browser);
		applet.init();
		applet.start();
		applet.setCallAfterPrintServlet(1);
		applet.params = args.length > 5 ? args[5] : "";
		if ("print".equals(args[4])) {
			applet.print();
			System.exit(0);
		}
		applet.preview(args[3]);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
