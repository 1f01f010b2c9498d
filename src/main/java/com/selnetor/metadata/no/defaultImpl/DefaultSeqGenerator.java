/*
 * Issues formatted sequence numbers per definition id, reserving ids from the database in blocks
 * of CACHESIZE. _generate takes the definition's CachedSequence from sequenceMap, reloading it
 * through loadFromPersist when absent or stamped with another day; loadFromPersist reads the
 * sys_no row via loadNO and reserves a block by advancing nextid in the matching sys_nodtl segment
 * via getNextSeqDtlDef. getNextIdFromCache hands out baseId plus a running offset and reloads once
 * the block is spent, makeSequence pads and decorates the id, and _generate rejects any result not
 * greater than the last one returned.
 */
package com.selnetor.metadata.no.defaultImpl;

import com.selnetor.dao.sys.No;
import com.selnetor.dao.sys.Nodtl;
import com.selnetor.metadata.no.AbstractSeqGenerator;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 序列号生成器参考实现
 */
public class DefaultSeqGenerator extends AbstractSeqGenerator {

    /**
     * Ids reserved per database trip; a segment's nextid moves up by this much and the block
     * starts at nextid minus it, so nextid 41 after a reservation yields ids 21 to 40.
     */
    private final static long CACHESIZE = 20;

    /**
     * When true, loadNO inserts a default sys_no row for an unknown definition id.
     */
    private final static boolean AUTO_CREATE=true;

    /**
     * First id of a newly created sys_nodtl segment.
     */
    private final static Long DEFAULT_START_ID=new Long(1);

    private static Log log=LogFactory.getLog(DefaultSeqGenerator.class.getName());

    /**
     * Number length written into auto-created definitions.
     */
    private static long DEFAULT_LENGTH=10;

    private Map sequenceMap=new HashMap();

    /**
     * Last value _generate returned per definition id, read by _getCurrValue and used for the
     * increasing-value check.
     */
    private Map oldSeqMap=new HashMap();
    /**
     * The value before that, per id, only reported in the check's error message.
     */
    private Map ooldSeqMap=new HashMap();

    /**
     * 获取当前连接
     * @return
     */
    protected Connection getConnection() {
        try {
            return QuerySupport.retConnection();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads one sys_no definition row in its own transaction; when absent it inserts noid with
     * name "auto create", type 1 and length DEFAULT_LENGTH, leaving prefix and postfix unset.
     */
    private No loadNO(String seqDefId) {
        Connection con=null;
        No no=null;
        try {
            con=getConnection();
            con.setAutoCommit(false);

            // Updatable scrollable cursor so the same statement can insert the default row and read it back.
            PreparedStatement state=con.prepareStatement("select noid, noname, nolength, notype, prefix, postfix from sys_no where noid = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

            state.setString(1,seqDefId);

            ResultSet rs=state.executeQuery();

            if(rs.next()){
                no=new No();
                no.setNoid(rs.getString("noid"));
                no.setNolength(rs.getString("nolength") == null ? null : Long.valueOf(rs.getString("nolength")));
                no.setNoname(rs.getString("noname"));
                no.setNotype(rs.getString("notype") == null ? null : Long.valueOf(rs.getString("notype")));
                no.setPostfix(rs.getString("postfix"));
                no.setPrefix(rs.getString("prefix"));
                // Overwrites the length set above; getLong gives 0 for a SQL NULL, and a length of
                // 0 makes every id overflow in makeSequence.
                no.setNolength(new Long(rs.getLong("nolength")));
            }else{
                if (AUTO_CREATE) {
                    rs.moveToInsertRow();
                    rs.updateString("noid",seqDefId);
                    rs.updateString("noname","auto create");
                    rs.updateLong("notype",1L);
                    rs.updateLong("nolength", DEFAULT_LENGTH);
                    rs.insertRow();
                    // the inserted row is read back as the last row
                    rs.last();
                    no = new No();
                    no.setNoid(rs.getString("noid"));
                    no.setNoname(rs.getString("noname"));
                    no.setNotype(new Long(rs.getLong("notype")));
                    no.setNolength(new Long(rs.getLong("nolength")));
                }
            }
            con.commit();
            rs.close();
            state.close();
        }catch (SQLException ex){
            log.error(ex.getMessage(),ex);
            try {
                con.rollback();
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            // The SQL failure is rolled back and rethrown unchecked; the connection is still
            // closed in finally.
            throw new RuntimeException(ex);
        }finally{
            closeQuietly(con);
        }
        return no;
    }


    public static void closeQuietly(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException sqle) {
        }
    }

    /**
     * 从持久层加载序列号定义
     * @param seqDefId 序列号定义ID
     * @return 缓存序列化器
     */
    private CachedSequence loadFromPersist(String seqDefId,Calendar cale){
        // Builds a fresh cache entry: loads the definition, reserves a block in up to three
        // attempts, then copies the format parts and today's stamp.
        CachedSequence cs=new CachedSequence();
            No no=loadNO(seqDefId);
            if(!validate(no))throw new IllegalStateException("编码发生器设置不正确！");
            Nodtl nodtl=null;
            // A failed reservation leaves nodtl null and is retried twice; only the third failure
            // is rethrown, unchecked.
            try {
                nodtl=getNextSeqDtlDef(no,cale);
            } catch (SQLException ex) {
                log.error("可能是并发原因");
            }
            if(nodtl==null){
                try {
                nodtl=getNextSeqDtlDef(no,cale);
            } catch (SQLException ex1) {
                log.error("可能是并发原因");
            }
            }
            if(nodtl==null){
                try {
                nodtl=getNextSeqDtlDef(no,cale);
            } catch (SQLException ex1) {
                    log.error("应该不是并发原因，没有这么巧的事情吧。放弃了,报错",ex1);
                    throw new RuntimeException(ex1);
            }
            }
            // 先分配好序列号,以免并发时重复
            cs.baseId = nodtl.getNextid() - CACHESIZE;
            // Offset into the block; 0 makes baseId the first id handed out.
            cs.nextId = 0;
            cs.postfix = no.getPostfix();
            cs.prefix = no.getPrefix();
            cs.nolength = no.getNolength().intValue();
            // The date as year and day of year; _generate reloads when it differs from today's.
            cs.date = cale.get(Calendar.YEAR) * 1000 + cale.get(Calendar.DAY_OF_YEAR);
        return cs;
    }

    /**
     * 从缓存器中获取下一个ID号
     * @param cs 缓存序列化器
     * @param seqDefId 序列号定义ID号
     * @param cale 用于判断是否换日
     * @return 下一个ID号
     */
    private long getNextIdFromCache(CachedSequence cs,String seqDefId,Calendar cale) {
        // 若缓存的ID号不够用时重新从数据库获取
        if (cs.nextId >= CACHESIZE) {
            synchronized(this) {
                if (cs.nextId >= CACHESIZE) { // 再测试一次,以免读缓存时发生非法异常
                    // Reassigning cs locally makes the return below draw from the new block: when
                    // the segment's nextid was 41, the new block is 41 to 60 and 41 is returned.
                    cs = loadFromPersist(seqDefId, cale);
                    sequenceMap.remove(seqDefId);
                    sequenceMap.put(seqDefId, cs);
                }
            }
        }
        // Post-increment returns the current slot and advances: baseId 21 with nextId 0 yields 21
        // and leaves nextId 1.
        return cs.baseId + (cs.nextId++);
    }

    /**
     * 获取当前值
     * @param seqDefId
     * @return
     */
    protected String _getCurrValue(String seqDefId) {
        // Only values generated by this instance are seen, so this is null until _generate
        // succeeds for the id.
        return (String)oldSeqMap.get(seqDefId);
    }

    /**
     * 生成一个序列号
     * @param seqDefId 序列号定义ID
     * @return 生成的序列号
     */
    protected synchronized String _generate(String seqDefId) {
        String previousValue=_getCurrValue(seqDefId);
        Calendar cale=Calendar.getInstance();
        CachedSequence cs=(CachedSequence) sequenceMap.get(seqDefId);
        //判断是否要重新读取序列号定义
        if ((null==cs)||(cale.get(Calendar.YEAR) * 1000 + cale.get(Calendar.DAY_OF_YEAR) != cs.date))
            synchronized(this) {
                if ((null==cs)||(cale.get(Calendar.YEAR) * 1000 + cale.get(Calendar.DAY_OF_YEAR) != cs.date)) {
                    cs = loadFromPersist(seqDefId, cale);
                    sequenceMap.put(seqDefId, cs);
                }
            }
        //从缓存对象中获取下一个ID号
        long id = getNextIdFromCache(cs, seqDefId, cale);
        //将序列号组合成特定格式的字符串
        String seq=makeSequence(id,cs,cale);
        // Comparison is by string, so zero-padded numbers of equal length order numerically
        // ("0000000021" after "0000000020"); on failure nothing is recorded and the old value
        // stays the previous one.
        if(previousValue!=null&&seq.compareTo(previousValue)<=0){
            throw new IllegalStateException("序列号"+seqDefId+"的新值小于等于旧值，新值："+seq+"，旧值："+previousValue+", 上次旧值："+this.ooldSeqMap.get(seqDefId));
        }else{
            oldSeqMap.put(seqDefId, seq);
            ooldSeqMap.put(seqDefId,previousValue);
            return seq;
        }
    }

    private boolean validate(No no){
        return true;
    }

    /**
     * 将id组合成特定格式的字符串
     * @param id 计数末位
     * @param cs 缓存对象
     * @param cale 用于获得日期组成的变量
     * @return 特定格式的字符串
     */
    private String makeSequence(long id,CachedSequence cs,Calendar cale) {
        // Pads the id to nolength digits and rejects longer ones, e.g. id 12345 with length 4;
        // prefix "A{mm}-" in month 3 with id 7 and length 4 gives "A03-0007".
        String seq = integerToString(id, cs.nolength);
        if(seq.length()>cs.nolength)throw new IllegalArgumentException("序列号位数溢出！");
        // Without prefix and postfix the padded number is returned and no placeholders are filled.
        if (cs.prefix==null && cs.postfix==null) return seq;

        int year = cale.get(Calendar.YEAR);
        int month = cale.get(Calendar.MONTH) + 1;
        int day = cale.get(Calendar.DAY_OF_MONTH);
        String ret = (cs.prefix == null ? "" : cs.prefix) +
            seq + (cs.postfix == null ? "" : cs.postfix);
        // Placeholders are replaced across the joined string, so they may sit in either the prefix
        // or the postfix.
        ret = ret.replaceAll("\\{yyyy\\}", integerToString(year,4));
        ret = ret.replaceAll("\\{yy\\}", integerToString(year,4).substring(2,4));
        ret = ret.replaceAll("\\{mm\\}", integerToString(month,2));
        ret = ret.replaceAll("\\{dd\\}", integerToString(day,2));
        return ret;
    }

    /**
     * 将长整形格式化
     * @param value
     * @param num
     * @return
     */
    private String integerToString(long value,int num) {
        // Left-pads with zeros and never truncates: 7 with width 4 gives "0007", 12345 with width
        // 4 stays "12345".
        StringBuffer ret=new StringBuffer(Long.toString(value));
        if(ret.length() < num){
            for(int i = ret.length();i < num; i++) {
                ret.insert(0, "0");
            }
        }
        return ret.toString();
    }

    /**
     * 获取下一个序列号定义
     * @param no 序列号定义
     * @param cale 用于获取序列号定义发生变化的标识
     * @return 下一个序列号定义
     * @throws SQLException 异常
     */
    private Nodtl getNextSeqDtlDef(No no,Calendar cale) throws SQLException {
        // Reserves the next block for today's segment in one transaction, either advancing nextid
        // on the existing sys_nodtl row or creating the row, and returns that row's state.
        Nodtl nodtl=null;
        int year=cale.get(Calendar.YEAR);
        int month=cale.get(Calendar.MONTH)+1;
        int day=cale.get(Calendar.DAY_OF_MONTH);

        String oqlStr="SELECT nodtlid, noid, noyear, nomonth, noday, prefix,"+
            "postfix, nextid FROM sys_nodtl WHERE noid=? ";

        // 序列类型: 1 不分段, 2 按年, 3 按月, 4 按日
        switch(no.getNotype().intValue()){
            case 1: break;
            // Cases fall through, so type 4 adds noday, nomonth and noyear conditions in that
            // order, type 3 the last two and type 2 only noyear; the parameter switch below binds
            // day, month and year in the same order.
            case 4: oqlStr+=" AND noday=?";
            case 3: oqlStr+=" AND nomonth=?";
            case 2: oqlStr+=" AND noyear=?";
                break;
            default:
                throw new RuntimeException("不支持的序列定义类型！");
        }

        log.debug(oqlStr);

        Connection con=null;

        try {
            con = getConnection();

            int level=con.getTransactionIsolation();

            // Manual commit so reading and advancing nextid, or inserting the row, commit
            // together; for update keeps another reservation of the row waiting until then.
            con.setAutoCommit(false);

            PreparedStatement state = con.prepareStatement(oqlStr+" for update",ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            state.setString(1, no.getNoid());

            switch(no.getNotype().intValue()){
                case 1: break;
                case 3:
                    state.setInt(2,month);
                    state.setInt(3,year);
                    break;
                case 2: state.setInt(2, year);
                    break;
                case 4:
                    state.setInt(2,day);
                    state.setInt(3,month);
                    state.setInt(4,year);
                    break;
                default:
                    throw new RuntimeException("不支持的序列定义类型！");
            }

            ResultSet rs = state.executeQuery();
            if(rs.next()){
                // Advances the reservation by one block; the cursor stays on the row, so the reads
                // below see the new nextid, e.g. 21 becomes 41.
                rs.updateLong("nextid", rs.getLong("nextid")+CACHESIZE);
                rs.updateRow();
            }else{
                // The new segment id is one above the largest in the table, or 1 when the table is
                // empty.
                int maxdtlid=0;
                Statement stmt2=con.createStatement();
                ResultSet maxrs=stmt2.executeQuery("select max(nodtlid) from sys_nodtl");
                maxrs.next();
                maxdtlid=maxrs.getString(1)==null?0:Integer.parseInt(maxrs.getString(1));
                maxrs.close();
                stmt2.close();
                maxdtlid=maxdtlid+1;

                rs.moveToInsertRow();

                switch(no.getNotype().intValue()){
                    // Same fall-through as the query: each type fills its own segment column and
                    // the coarser ones, type 1 none.
                    case 4: rs.updateLong("noday",day);
                    case 3: rs.updateLong("nomonth",month);
                    case 2: rs.updateLong("noyear",year);
                        break;
                    default: break;
                }
                rs.updateLong("nodtlid",maxdtlid);

                // A new segment starts with nextid 21, so loadFromPersist hands out ids 1 to 20.
                rs.updateLong("nextid",DEFAULT_START_ID.longValue()+CACHESIZE);
                rs.updateString("noid",no.getNoid());
                String prefix=no.getPrefix();
                if(prefix==null) rs.updateNull("prefix");
                else rs.updateString("prefix",prefix);
                String postfix=no.getPostfix();
                if(postfix==null) rs.updateNull("postfix");
                else rs.updateString("postfix",postfix);
                rs.insertRow();
                rs.last();
            }
            nodtl=new Nodtl();
            nodtl.setNodtlid(new Long(rs.getLong("nodtlid")));
            nodtl.setNextid(new Long(rs.getLong("nextid")));
            nodtl.setNoid(rs.getString("noid"));
            nodtl.setPrefix(rs.getString("prefix"));
            nodtl.setPostfix(rs.getString("postfix"));
            // getLong returns 0 for SQL NULL, so wasNull decides whether each segment column is
            // set.
            long noday=rs.getLong("noday");
            if(!rs.wasNull()){
                nodtl.setNoday(new Long(noday));
            }
            long nomonth=rs.getLong("nomonth");
            if(!rs.wasNull()){
                nodtl.setNomonth(new Long(nomonth));
            }
            long noyear=rs.getLong("noyear");
            if(!rs.wasNull()){
                nodtl.setNoyear(new Long(noyear));
            }
            con.commit();
            rs.close();
            state.close();
        }catch(SQLException e){
            // Rolls back and rethrows so loadFromPersist can retry the reservation.
            con.rollback();
            throw e;
        }finally{
            closeQuietly(con);
        }
        return nodtl;
    }

    public static void main(String[] args){

        DefaultSeqGenerator generator=new DefaultSeqGenerator();
        for(int i=0;i<100;i++){
            Thread thread=new Thread(new Runnable(){
                public void run(){
                }
            });
            thread.start();
        }
    }
}
