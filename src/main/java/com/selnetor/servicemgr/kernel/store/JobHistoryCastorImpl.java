/*
 * Appends each job or entry status as a Castor-marshalled XML fragment to his.xml. Both update
 * methods go through one synchronized write. Both load methods return null for every id. main
 * creates an instance and prints the two load results.
 */
package com.selnetor.servicemgr.kernel.store;

import com.selnetor.servicemgr.kernel.EntryRunStatus;
import com.selnetor.servicemgr.kernel.JobRunStatus;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.jdo.PersistenceException;
import org.exolab.castor.xml.Marshaller;

/**
 * 用Castor把每次运行状态作为一段XML追加到历史文件his.xml(相对当前目录)
 */
public class JobHistoryCastorImpl extends JobHistory {
    private static Log log = LogFactory.getLog(JobHistoryCastorImpl.class.getName());
    /**
     * A relative path, resolved against the process's working directory.
     */
    private static final String FILE = "his.xml";

    public JobHistoryCastorImpl() {
    }

    public void updateJob(JobRunStatus history) {
        write(history);
    }

    public JobRunStatus loadLastestJobStatus(String jobid) {
       return null;
    }

    public EntryRunStatus loadLastestEntryStatus(String entryid) {
        return null;
    }

    public void updateEntry(EntryRunStatus history) {
        write(history);
    }

    /**
     * Synchronized so that two updates on one instance cannot interleave their fragments. Each
     * call opens the file in append mode and closes it again.
     */
    private synchronized void write(Object status) {
        try {
            Writer w = new FileWriter(FILE, true);
            Marshaller m = new Marshaller(w);
            // Leaves out the XML declaration, so fragments can follow one another in the same
            // file.
            m.setMarshalAsDocument(false);
            m.marshal(status);
            w.write(System.getProperty("line.separator"));
            w.close();
        } catch (Exception ex) {
            // Any failure, marshalling included, is logged here, and the caller never sees it.
            log.error(ex, ex);
        }
    }
    
    public static void main(String args[]) throws ClassNotFoundException, IOException, PersistenceException{
        JobHistoryCastorImpl i = new JobHistoryCastorImpl();
        JobRunStatus js = i.loadLastestJobStatus("job-1");
        System.out.println(js);
        EntryRunStatus entryStatus = i.loadLastestEntryStatus("entry-3");
        System.out.println(entryStatus);
    }
}
