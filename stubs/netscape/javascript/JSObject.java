package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser plug-in's JSObject (the window of the page that holds an applet). There is no page
 * and no script engine: it records each script the applet asks the page to run by printing it.
 * JDK 17's module jdk.jsobject owns this package: the sources compile with --release 8, and the JVM that hosts
 * the applet runs with --limit-modules java.se so that this class is the one loaded.
 */
public class JSObject {

	private Applet applet;

	private JSObject(Applet applet) {
		this.applet = applet;
	}

	public static JSObject getWindow(Applet applet) {
		return new JSObject(applet);
	}

	public Object eval(String script) {
		System.out.println("page of " + applet.getClass().getName() + " runs: " + script);
		return null;
	}
}
