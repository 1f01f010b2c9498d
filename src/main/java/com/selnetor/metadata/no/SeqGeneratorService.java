/*
 * Static wrappers over AbstractSeqGenerator.generate that log any failure and rethrow it
 * unchecked, returning the value either as a Long or as the formatted string.
 */
package com.selnetor.metadata.no;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SeqGeneratorService {
    private static Log log = LogFactory.getLog(SeqGeneratorService.class.getName());

    public SeqGeneratorService() {
    }

    public static Long getSeqid(String seqname) {
        try {
            String value = AbstractSeqGenerator.generate(seqname);
            // Parsing fails when the definition adds a prefix or postfix; the
            // NumberFormatException is then logged and wrapped below.
            return new Long(value);
        } catch (Exception ex) {
            log.error(ex);
            throw new RuntimeException(ex);
        }
    }

    public static String getSeqno(String seqname) {
        try {
            return AbstractSeqGenerator.generate(seqname);
        } catch (Exception ex) {
            log.error(ex);
            throw new RuntimeException(ex);
        }
    }


    public static void main(String[] args) {
        SeqGeneratorService service = new SeqGeneratorService();
    }
}
