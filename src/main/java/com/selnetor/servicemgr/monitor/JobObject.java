/*
 * Tree user object for one job's run status. It owns a single progress bar that persists across
 * calls and is reachable through getProgressBar. Each getDisplayPanel call builds a new panel: the
 * job id label on the left, run id and start time on top, and that bar in the center.
 */
package com.selnetor.servicemgr.monitor;

import com.selnetor.servicemgr.kernel.JobRunStatus;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/*package*/ class JobObject{
    private JobRunStatus jobStatus;
    private JProgressBar progressBar = null;

    public JProgressBar getProgressBar() {
        return progressBar;
    }
    
    public JobObject(JobRunStatus jobStatus) {
        this.jobStatus = jobStatus;
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        // The minimum stays at its default of 0, so the value reads directly as a percentage;
        // setValue(40) shows 40%.
        progressBar.setMaximum(100);
    }    
    
    public JPanel getDisplayPanel(){
        //取得状态数据订制
        BorderLayout borderLayout1 = new BorderLayout();
        JPanel dispPanel = new JPanel();
        dispPanel.setLayout(borderLayout1);
        
        JLabel label = new JLabel();
        label.setText(jobStatus.getJobId());
        
        JTextArea jTextArea1 = new JTextArea();
        jTextArea1.setEnabled(false);
        jTextArea1.setText("运行标示:" + jobStatus.getJobRunid() + "\n开始时间:" 
               + jobStatus.getJobStartDate() );
        
        // The fixed 200-pixel width keeps the WEST column from resizing to each job id's length.
        label.setPreferredSize(new Dimension(200,16));
        dispPanel.add(label,BorderLayout.WEST);

        dispPanel.add(jTextArea1,BorderLayout.NORTH);
        // It is the same bar every call. A Swing component has only one parent, so adding it here
        // removes it from any earlier panel.
        dispPanel.add(getProgressBar(),BorderLayout.CENTER);
        getProgressBar().setPreferredSize(new Dimension(200,14));
        dispPanel.updateUI();
              
        return dispPanel;
    }
    public String toString(){
        return jobStatus.getJobId();
    }
}
