/*
 * Times two ways of reaching rows deep in a table and prints each elapsed time in milliseconds to
 * stderr. The first is a nested rownum query that numbers rows and filters past 80000. The second
 * is a scrollable result set moved with absolute(80000).
 */
package com.selnetor.grid;

import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.apache.commons.dbutils.DbUtils;

public class Untitled1 {
    public static void main(String[] args) {
        Connection con = null;
        PreparedStatement pst1 = null;
      PreparedStatement pst2 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try {
            con =
QuerySupport.retConnection("oracle.jdbc.driver.OracleDriver",
                                             "jdbc:oracle:thin:@localhost:1521:jwz",
                                             "db_user",
                                             "db_password");
            // The inner query numbers rows as rownum_, so the outer condition on rownum_ works on
            // that numbering, while the outer rownum counts only the rows the outer query returns.
            String sql = "select * from (select rownum rownum_, p.* from (select * from wms_storetranshist) p)  where rownum_ > 80000 and rownum <= 1000";
            pst1 = con.prepareStatement(sql);
            rs1 = pst1.executeQuery();
            // The start time is taken after executeQuery returns, so the figure covers only the
            // fetching of rs1.
            long start = (new Date()).getTime();
            int i = 0;
            while (rs1.next()) {
                i++;
            }
            long end = (new Date()).getTime();
            System.err.println(end - start);
            String sql2 = "select * from wms_storetranshist";
          Statement st =
              con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                  ResultSet.CONCUR_READ_ONLY);
          rs2 =st.executeQuery(sql2);
            start = (new Date()).getTime();
          // absolute(80000) places the cursor on row 80000, so the next call to next() reads row
          // 80001; with the i<=1 check the loop body runs at most twice.
          rs2.absolute(80000);
          i=0;
          while(rs2.next()&&i<=1){
                i++;
          }
           end = (new Date()).getTime();
            System.err.println(end - start);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the connection, the first statement and its result set without reporting
            // errors on close.
            DbUtils.closeQuietly(con, pst1, rs1);
        }
    }
}
