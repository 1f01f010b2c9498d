/*
 * Runs as a consumer thread that drains the shared log queue in EbigLoggerEngine forever, writing
 * each entry as one row of sys_logger. popLog blocks while the queue is empty, so the loop idles
 * rather than spinning. Each insert uses its own connection and commit.
 */
package com.selnetor.log;

import com.selnetor.dao.sys.Logger;
import com.selnetor.metadata.no.SeqGeneratorService;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogThreadListener extends Thread {
    private static Log log = LogFactory.getLog(LogThreadListener.class.getName());
    public LogThreadListener() {
    }

    public void run() {
        while (true) {
            // A new engine instance is enough because the queue it reads is static.
            Logger logger = new EbigLoggerEngine().popLog();
            writeToBD(logger);
        }
    }

    /**
     * 将提取的业务日志保存到数据库
     * @param logger Logger
     */
    private void writeToBD(Logger logger) {
        Connection con = null;
        PreparedStatement pst = null;
        try {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);
            StringBuffer insertsql = new StringBuffer();
            insertsql.append(" insert into sys_logger(loggerid,cremanname,cremanid,credate, ");
            insertsql.append(" funcname,operatype,content,moduleid) values(");
            insertsql.append(" ?,?,?,?,?,?,?,?) ");
            pst = con.prepareStatement(insertsql.toString());
            // The row id comes from the SYS_LOGGER_SEQ sequence service, not from the entry.
            Long loggerid = SeqGeneratorService.getSeqid("SYS_LOGGER_SEQ");
            pst.setLong(1, loggerid.longValue());
            pst.setString(2, logger.getCremanname());
            pst.setLong(3, logger.getCremanid().longValue());
            pst.setTimestamp(4, new Timestamp(logger.getCredate().getTime()));
            pst.setString(5, logger.getFuncname());
            pst.setString(6, logger.getOperatype());
            pst.setString(7, logger.getContent());
            pst.setString(8, logger.getModuleid());
            pst.executeUpdate();
            con.commit();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            try {
                DbUtils.rollback(con);
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
        }finally{
            DbUtils.closeQuietly(con, pst, null);
        }
    }

}
