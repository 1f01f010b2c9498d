/*
 * Handles the popup's close item. It asks the user to confirm, and on yes it hides the shared tray
 * icon from BaseTrayIcon and ends the JVM.
 */
package com.selnetor.trayicon;

import com.selnetor.license.License;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class CloseListener implements ActionListener {
	private static Log log = LogFactory.getLog(CloseListener.class.getName());
	public CloseListener() {	}

	public void actionPerformed(ActionEvent evt) {

		int value = JOptionPane.showConfirmDialog(null, "是否要关闭'" + License.title + "'？", "关闭网站",
				JOptionPane.YES_NO_OPTION);
		// In JOptionPane, OK_OPTION has the same value as YES_OPTION, so this matches the Yes
		// button.
		if (value == JOptionPane.OK_OPTION) {
			
			System.out.println("关闭系统");
			try {
				BaseTrayIcon.trayicon.setVisible(false);
				System.exit(0);
			} catch (Exception ex) {
				log.error(ex.getMessage());
			}
		}

	}

}
