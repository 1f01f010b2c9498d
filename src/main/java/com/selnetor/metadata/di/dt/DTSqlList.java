/*
 * Builds drop-down options by running SQL and mapping the first result column to the second.
 * retOptions takes the SQL from the data item; getSqlValueMap is public and static, so it can also
 * be called directly with its own parameters.
 */
package com.selnetor.metadata.di.dt;

import com.selnetor.metadata.di.DataItem;
import com.selnetor.utils.QueryUtil;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;

/**
 * sql下拉列表：选项取自数据项 querysql 的第一列（值）和第二列（显示）
 */
public class DTSqlList extends DTQueryList {
    public DTSqlList() {
    }

    protected Map retOptions(DataItem di) {
        // A null or empty querySql fails at once, with the data item's code in the message, before
        // any connection is taken.
        if (di.getQuerySql() == null || "".equals(di.getQuerySql()))
            throw new RuntimeException(di.getCode() + "没有配置querysql,请先配置");
        return getSqlValueMap(di.getQuerySql(), new HashMap());
    }

    public static Map getSqlValueMap(String sql, Map params) {
        Connection con = null;
        Statement st = null;
        ResultSet rs = null;
        // LinkedHashMap keeps rows in query order. A repeated value keeps its first position but
        // takes the later label, so rows (1,A),(2,B),(1,C) give {1=C, 2=B}.
        Map values = new LinkedHashMap();
        try {
            Properties p = new Properties();
            p.putAll(params);
            con = QuerySupport.retConnection();
            st = con.createStatement();
            rs = st.executeQuery(QueryUtil.parseSql(sql, p));
            while (rs.next()) {
                values.put(rs.getString(1), rs.getString(2));
            }
            return values;
        } catch (Exception ex) {
            // Any SQL or connection failure is rethrown unchecked with its cause attached, and the
            // finally block still closes the result set, statement and connection.
            throw new RuntimeException(ex);
        } finally {
            DbUtils.closeQuietly(con, st, rs);
        }
    }
}
