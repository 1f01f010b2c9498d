package net.sf.jasperreports.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.print.JRPrinterAWT;

/**
 * Stand-in for the patched JasperReports viewer window that the report applet was built against (it shadows the
 * library class of the same name): the library's JRViewer panel in a frame, plus setCallback(ICallback). The
 * panel's print button prints through JRPrinterAWT with the print dialog; after a print the callback is called.
 */
public class JasperViewer extends JFrame {

	protected JRViewer viewer;

	private ICallback callback;

	public JasperViewer(final JasperPrint jasperPrint, boolean isExitOnClose) {
		super("JasperViewer");
		viewer = new JRViewer(jasperPrint);
		ActionListener[] listeners = viewer.btnPrint.getActionListeners();
		for (int i = 0; i < listeners.length; i++)
			viewer.btnPrint.removeActionListener(listeners[i]);
		viewer.btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (new JRPrinterAWT(jasperPrint).printPages(0, jasperPrint.getPages().size() - 1, true,
							PrinterJob.getPrinterJob()) && callback != null)
						callback.callback(new Properties());
				} catch (JRException ex) {
					JOptionPane.showMessageDialog(JasperViewer.this, ex.getMessage());
				}
			}
		});
		getContentPane().add(viewer);
		setDefaultCloseOperation(isExitOnClose ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
		setSize(900, 700);
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}
}
