package com.selnetor.servicemgr.kernel.store;

import com.selnetor.servicemgr.kernel.EntryRunStatus;
import com.selnetor.servicemgr.kernel.JobRunStatus;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.jdo.PersistenceException;

public class JobHistoryCastorImpl extends JobHistory {
    private static Log log = LogFactory.getLog(JobHistoryCastorImpl.class.getName());
    public JobHistoryCastorImpl() {
    }

    public void updateJob(JobRunStatus history) {
        
    }

    public JobRunStatus loadLastestJobStatus(String jobid) {
       return null;
    }

    public EntryRunStatus loadLastestEntryStatus(String entryid) {
        return null;
    }

    public void updateEntry(EntryRunStatus history) {
    }
    
    public static void main(String args[]) throws ClassNotFoundException, IOException, PersistenceException{
        JobHistoryCastorImpl i = new JobHistoryCastorImpl();
        JobRunStatus js = i.loadLastestJobStatus("job-1");
        System.out.println(js);
        EntryRunStatus entryStatus = i.loadLastestEntryStatus("entry-3");
        System.out.println(entryStatus);
    }
}
