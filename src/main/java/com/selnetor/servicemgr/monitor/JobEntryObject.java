/*
 * Tree user object for one job entry's status. toString supplies the entry id as the node label.
 * Each getDisplayPanel call builds a new panel showing the runtime id, start time and description
 * as they are at that moment.
 */
package com.selnetor.servicemgr.monitor;

import com.selnetor.servicemgr.kernel.EntryRunStatus;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/*package*/ class JobEntryObject{
    private EntryRunStatus entryStatus;
    public JobEntryObject(EntryRunStatus entryStatus) {
        this.entryStatus = entryStatus;
    }
    public String toString(){
        return entryStatus.getEntryId();    
    }
    
    public JPanel getDisplayPanel(){
        //取得状态数据订制
        BorderLayout borderLayout1 = new BorderLayout();
        JPanel dispPanel = new JPanel();
        dispPanel.setLayout(borderLayout1);
        JTextArea jTextArea1 = new JTextArea();
        // A disabled text area cannot be edited, and its text is drawn greyed.
        jTextArea1.setEnabled(false);
        jTextArea1.setText("运行标示:" + entryStatus.getJobEntryRuntimeId() + "\n开始时间:" 
                           + entryStatus.getStartDate() + "\n运行描述:" + entryStatus.getRuntimeDesc());
        
        dispPanel.add(jTextArea1,BorderLayout.CENTER);
        dispPanel.updateUI();
              
        return dispPanel;
    }
}
