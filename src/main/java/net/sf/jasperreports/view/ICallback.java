/*
 * Callback contract that is given a JasperViewer and invoked with Properties parameters.
 */
package net.sf.jasperreports.view;

import java.util.Properties;

public interface ICallback {

	
	void setJasperViewer(JasperViewer jasperViewer);
	
	public void callback(Properties params);
}
