/*
 * Writes each status's toString as one line to a text file opened at construction. If the file
 * cannot be opened, the writer stays null and every update does nothing. Both load methods throw
 * UnsupportedOperationException.
 */
package com.selnetor.servicemgr.kernel.store;

import com.selnetor.servicemgr.kernel.EntryRunStatus;
import com.selnetor.servicemgr.kernel.JobRunStatus;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobHistoryEasyImpl extends JobHistory {
    private static Log log = LogFactory.getLog(JobHistoryEasyImpl.class.getName());

    private BufferedWriter writer = null;

    public JobHistoryEasyImpl(String filename) {
        try {
            // Without the append flag, FileWriter truncates the file. Each new instance therefore
            // starts the history file empty.
            writer = new BufferedWriter(new FileWriter(filename));
        } catch (IOException ex) {
            log.error(ex, ex);
        }
    }

    public void updateEntry(EntryRunStatus status) {
        // A null writer means the constructor failed to open the file, so the update is skipped.
        if (writer != null) {
            try {
                writer.write(status.toString());
                writer.newLine();
                // Flushing after each line puts every status in the file right away rather than
                // leaving it in the buffer.
                writer.flush();
            } catch (IOException ex) {
                log.error(ex, ex);
            }
        }
    }

    public void updateJob(JobRunStatus status) {
        if (writer != null) {
            try {
                writer.write(status.toString());
                writer.newLine();
                writer.flush();
            } catch (IOException ex) {
                log.error(ex, ex);
            }
        }
    }

    /**
     * No other method closes the writer; it is closed only when the instance is finalized.
     */
    protected void finalize() throws Throwable {
        writer.close();
    }

    @Override
    public JobRunStatus loadLastestJobStatus(String jobid) {
        throw new UnsupportedOperationException(
                "Method loadLastestJobStatus() not yet implemented.");
    }

    @Override
    public EntryRunStatus loadLastestEntryStatus(String entryid) {
        throw new UnsupportedOperationException(
                "Method loadLastestEntryStatus() not yet implemented.");
    }
}
