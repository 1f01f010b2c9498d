/*
 * Keeps two static caches. One maps a ToolButton to its ButtonAdapter, created on first request.
 * The other maps a data dictionary key to its ordered id-to-value entries, read from
 * sys_datadictionary over a QuerySupport connection. Both caches check the map outside a lock and
 * again inside it before storing.
 */
package com.selnetor.metadata;

import com.selnetor.metadata.toolbar.ButtonAdapter;
import com.selnetor.metadata.toolbar.ToolButton;
import com.selnetor.utils.CachedMap;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OperatorPool {
	
	private static Log log = LogFactory.getLog(OperatorPool.class.getName());
	/**
	 * Keyed by the ToolButton object itself, so hits depend on ToolButton's equals and hashCode.
	 */
	private static Map pool = new HashMap();
	
	public static ButtonAdapter retButtonAdapter(ToolButton tb){
		ButtonAdapter result = null;
		// ButtonAdapter.create runs before the lock is taken, so two threads may each create one.
		// The re-check stores only the first, and every caller gets the stored adapter.
		if ( pool.get(tb) == null ) {
			result = ButtonAdapter.create(tb);
			synchronized ( pool ) {
				if ( pool.get(tb) == null ) {
					pool.put(tb, result);
				}
			}
		}
		return (ButtonAdapter)pool.get(tb);
	}
	
	private static Map di = new CachedMap();
	
	/**
	 * The cache key is only key, so the sequence passed on the first call for a key sets the order
	 * every later caller sees.
	 */
	public static Map retDtDictionary(String key,String sequence){
		Map value = null;
		if ( di.get(key) == null ) {
			synchronized ( di ) {
				if ( di.get(key) == null ) {
					// If the query fails, putInfoBuffer throws, nothing is stored, and the next
					// call queries again.
					value = putInfoBuffer(key,sequence);
					di.put(key, value );
				}
			}
		}
			
		return (Map)di.get(key);
	}
	

    /**
     * 从数据字典表读取指定key的条目
     * @param key 字典key
     * @param sequence 排序方向
     * @return 条目id到显示值的有序映射
     */
    private static Map putInfoBuffer(String key,String sequence) {
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;

        Map itemsMap = new LinkedHashMap();
        try {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);
            StringBuffer sql = new StringBuffer();
            sql.append("select dd_id, dd_value from sys_datadictionary where dd_key =?");
            sql.append(" order by dd_id ");
            // Only asc or desc, in any case and trimmed, is appended right after "order by dd_id
            // ". For example, " DESC " gives "order by dd_id DESC". Any other value keeps SQL's
            // default ascending order.
            if (sequence!= null && !"".equals(sequence)) {
                // 只允许排序方向拼接到SQL中
                String direction = sequence.trim();
                if ("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction)) {
                    sql.append(direction);
                }
            }
            
            pst = con.prepareStatement(sql.toString());
            pst.setString(1, key);
            rs = pst.executeQuery();
            while (rs.next()) {
                String keyValue = rs.getString("dd_id");
                String dispColValue = rs.getString("dd_value");
                // Null display values become empty strings. A repeated dd_id overwrites its value
                // but keeps its first position in the LinkedHashMap.
                if (dispColValue == null)
                    dispColValue = "";
                itemsMap.put(keyValue, dispColValue);
            }
            con.commit();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            try
            {
                if (con != null)
                    con.rollback();
            }
            catch (SQLException e)
            {
                log.error(e.getMessage(),e);
            }
            // The cause is logged, the transaction is rolled back when a connection exists, and
            // the cause is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(ex);
        } finally {
        	// closeQuietly closes all three resources and tolerates nulls, for example when
        	// getting the connection failed.
        	DbUtils.closeQuietly(con,pst,rs);
        }
        return itemsMap;
    }

}
