/*
 * Buffers operation log entries in one static in-memory FIFO list that every instance shares, and
 * persists or purges them in the sys_logger table. Producers call the public pushLog, which stamps
 * the entry with the current time and the session person's id and name, then appends it under the
 * list's monitor. A consumer thread calls popLog, which waits on the same monitor until an entry
 * exists. Because the list and its lock are static, any new EbigLoggerEngine() reaches the same
 * queue. delLogs deletes stored rows by age in a single transaction.
 */
package com.selnetor.log;

import com.selnetor.ba.SessionContext;
import com.selnetor.ba.dboper.TableOperHelper;
import com.selnetor.dao.sys.Logger;
import com.selnetor.utils.DateUtil;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EbigLoggerEngine {
    private static Log log = LogFactory.getLog(EbigLoggerEngine.class.getName());
    /**
     * Guarded by its own monitor in pushLog and popLog; holds entries in arrival order, with the
     * oldest at index 0.
     */
    private static List logList = new ArrayList();
    //内存缓冲最大容量为500
    private static int LOG_CACHE_SIZE = 500;
    //日志信息内容的最大长度是1000
    public static int CONTENT_MAX_LENGTH = 1000;

    /**
     * 把日志对象送入缓冲按先进先出规则放入队列中，等待由后台线程监听器模块进行日志提取并保存到数据库中
     * @param logger Logger
     */
    private void pushLog(Logger logger) {
        synchronized (this.logList) {
            int size = this.logList.size();
            // An entry is admitted while the list holds at most LOG_CACHE_SIZE entries, so the
            // list can reach 501; once it holds more, the else branch leaves the entry out and
            // only wakes a waiting consumer.
            if (size <= this.LOG_CACHE_SIZE) {
                this.logList.add(logger);
                this.logList.notify();
            } else {
                this.logList.notify();
            }
        }
    }

    /**
     * 外部程序调用的日志记录方法，该方法把日志信息放入缓冲队列里边
     * @param sc SessionContext
     * @param funcname String
     * @param operatype String
     * @param content String
     * @param moduleid String
     */
    public void pushLog(SessionContext sc, String funcname, String operatype,
                        String content, String moduleid) {
        Logger logger = new Logger();
        logger.setCredate(new Date());
        logger.setCremanid(sc.getPerson().getPersonId());
        logger.setCremanname(sc.getPerson().getPersonName());
        logger.setFuncname(funcname);
        logger.setOperatype(operatype);
        logger.setContent(content);
        logger.setModuleid(moduleid);
        this.pushLog(logger);
    }

    /**
     * 从缓冲队列里边提取日志信息
     * 该方法不要抛出线程终端异常,因此，不要修改这里的代码
     * @return Logger
     */
    public Logger popLog() { //no throws
        // Blocks while the queue is empty until pushLog adds an entry and notifies; an interrupt
        // or a spurious wake-up only waits again.
        synchronized (this.logList) {
            while (this.logList.size() == 0) {
                try {
                    this.logList.wait();
                } catch (InterruptedException ex) {
                    log.error(ex.getMessage(), ex);
                }
            }
            // Removing index 0 keeps first-in, first-out order.
            Logger logger = (Logger) this.logList.get(0);
            this.logList.remove(0);
            return logger;
        }
    }

    /**
     * 根据指定的月份数，删除日志表中的日志信息
     * @param timearea String
     * @param opera String
     */
    public void delLogs(String timearea, String opera) {
        Connection con = null;
        PreparedStatement pst = null;
        try {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);//设置不自动提交

            StringBuffer delsql = new StringBuffer();
            delsql.append(" delete from sys_logger where credate ");
            // The converted operator text is concatenated between credate and the placeholder, so
            // it decides whether rows before or after the cutoff are removed.
            opera = TableOperHelper.changeOperaValue(opera);
            delsql.append(opera);

            delsql.append(" ? ");
            pst = con.prepareStatement(delsql.toString());
            log.debug(delsql.toString());

            int months = Integer.parseInt(timearea);
            // The cutoff is now minus timearea months, e.g. "6" gives the moment six months ago; a
            // non-numeric timearea throws here and takes the rollback path.
            Date credate = DateUtil.addMonths(new Date(), -months);

            pst.setTimestamp(1, new Timestamp(credate.getTime()));
            pst.executeUpdate();

            con.commit();
        } catch (Exception ex) { //no throws
            log.error(ex.getMessage(), ex);
            try {
                DbUtils.rollback(con);
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            // Whatever the cause, every failure reaches callers as this one RuntimeException,
            // after it has been logged and rolled back.
            throw new RuntimeException("线程正在忙写日志，请等业务闲点再进行删除操作！");
        } finally {
            DbUtils.closeQuietly(con, pst, null);
        }
    }

    /**
     * Starts a consumer thread and pushes 30000 sample entries through fresh engine instances,
     * which all share the static queue; entries that arrive while more than 500 are waiting are
     * not kept.
     */
    public static void main(String[] args) { //no throws
        LogThreadListener listener = new LogThreadListener();
        listener.start();
        for (int i = 0; i < 30000; i++) {
            Logger logger = new Logger();
            logger.setContent("**************" + i);
            logger.setCredate(new Date());
            logger.setCremanid(new Long(1L));
            logger.setCremanname("测试人员" + i);
            logger.setFuncname("测试功能" + i);
            logger.setModuleid("测试模块ID" + i);
            logger.setOperatype("操作模式" + i);
            EbigLoggerEngine bb = new EbigLoggerEngine();
            bb.pushLog(logger);
        }
    }
}
