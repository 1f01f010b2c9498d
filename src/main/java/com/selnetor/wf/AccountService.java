/*
 * Looks up accounts and roles for the workflow engine over JDBC. Each public query opens its own
 * connection through QuerySupport.retConnection, turns auto-commit off, commits after reading and
 * closes the connection in finally. On SQLException it prints the error, rolls back and returns
 * null instead of throwing. The two-argument listAccount runs on a caller's connection and leaves
 * commit and closing to the caller; the one-argument form wraps it in the open-commit-close cycle.
 * newInstance creates one shared instance on first call and returns it afterwards.
 */
package com.selnetor.wf;

import com.selnetor.dao.sys.Account;
import com.selnetor.dao.sys.Role;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import org.apache.commons.collections.HashBag;
import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: open</p>
 * <p>Description: 工作流引擎所需账户信息服务</p>
 *
 */
public class AccountService
{
    private static AccountService accountService = null;

    private static Log log = LogFactory.getLog( AccountService.class );

    public static AccountService newInstance()
    {
        if( accountService == null )
        {
            accountService = new AccountService();
        }
        return accountService;
    }

    /**
     * Any failure is logged, printed to standard output and turned into a null return.
     */
    private Connection getConnection()
    {
        try
        {
          return QuerySupport.retConnection();
        } catch (Exception e)
        {
          System.out.println("fail to get a connection from the database");
          log.error(e.getMessage(), e);
          return null;
        }

    }

    /**
     * 根据账户ID查找账户
     * @param id String
     * @return Account
     */
    public Account findAccount( String id )
    {
        Connection conn = null;

        // sql语句
        String sql = "select * from sys_account_person_view  where account_id = ?";
        // 需要提交的参数值
        String params = id;
        try
        {   // 创建连接（Connection）资源，尽可能将该资源的声明放到try语句块中。
            conn = getConnection();
            // 数据库操作缺省是自动提交，禁用自动提交
            conn.setAutoCommit(false);
            // 创建操作数据库的QueryRunner对象。
            QueryRunner run = new QueryRunner();
            // 根据需要创建结果集转换对象ResultSetHandler
            ResultSetHandler rsh =  new BeanHandler(Account.class);
            // 执行操作。
            Object obj = run.query(conn,sql, params, rsh);
            // BeanHandler maps the first row's columns onto Account properties by name and yields
            // null when no row matches, so an unknown id returns null.
            Account account = (Account) obj;
            //提交事务，QueryRunner中的方法不会提交事务。
            conn.commit();
            // 返回查询结果。
            return account;
        }
        catch (SQLException ex) {
            try
            {
                // Ends the open transaction before the connection is closed in finally.
                conn.rollback();
            } catch (SQLException ex1) {
                ex1.printStackTrace();
            }
            ex.printStackTrace();
            return null;
        }
        // clean up
        finally
        {   // 该方法会自动处理相关的异常。也可用try ...catch处理.
            // closeQuietly accepts a null connection and swallows close errors, so cleanup itself
            // never throws.
            DbUtils.closeQuietly(conn);
        }
    }

    public Role findRoleByName(String rolename )
    {
        Connection conn = null;

        // sql语句
        String sql = "select role_name, role_desc from sys_role where role_name = ?";
        // 需要提交的参数值
        String params = rolename;
        try
        {
            conn = getConnection();
            conn.setAutoCommit(false);
            QueryRunner run = new QueryRunner();
            ResultSetHandler rsh =  new BeanHandler(Role.class);
            Object obj = run.query(conn,sql, params, rsh);
            // Only role_name and role_desc are selected, so other Role properties keep their
            // defaults.
            Role role = (Role) obj;
            //提交事务，QueryRunner中的方法不会提交事务。
            conn.commit();
            // 返回查询结果。
            return role;
        }
        catch (SQLException ex) {
            try
            {
                conn.rollback();
            } catch (SQLException ex1) {
                ex1.printStackTrace();
            }
            ex.printStackTrace();
            return null;
        }
        // clean up
        finally
        {   // 该方法会自动处理相关的异常。也可用try ...catch处理.
            DbUtils.closeQuietly(conn);
        }
    }


    /**
     * 列出属于指定角色名称的账户
     * @param rolename String
     * @return Iterator
     */
    public Iterator listAccount( String rolename )
    {
        Connection conn = null;
        try
        {
            conn = getConnection();
            conn.setAutoCommit(false);
            // The iterator walks a bag already filled in memory, so it stays usable after the
            // connection closes.
            Iterator it = this.listAccount(conn, rolename );
            conn.commit();
            return it;
        }
        catch( SQLException ex )
        {
            ex.printStackTrace();
            try
            {
                conn.rollback();
                return null;
            }
            catch( SQLException ex1 )
            {
                ex1.printStackTrace();
                return null;
            }
        }
        finally
        {
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Joins sys_account to sys_role through sys_accountrole and fills each Account with id, name
     * and person id only. A HashBag keeps duplicate entries but has no ordering, so iteration
     * order need not match row order.
     */
    public Iterator listAccount(Connection conn, String rolename ) throws SQLException
    {
      ResultSet rs = null;
      PreparedStatement prestmt = null;

      try
      {
        StringBuffer sql = new StringBuffer();
        sql.append("select sys_account.account_id, sys_account.account_name,");
        sql.append(" sys_account.personid ");
        sql.append(" from   sys_account, sys_accountrole, sys_role");
        sql.append(" where  sys_role.role_id = sys_accountrole.role_id");
        sql.append("  and sys_accountrole.account_id = sys_account.account_id");
        sql.append("  and sys_role.role_name = ?");

        String params = rolename;
        HashBag bag = new HashBag();
        prestmt = conn.prepareStatement(sql.toString());
        prestmt.setString(1, params);
        rs = prestmt.executeQuery();
        while (rs.next()) {
          Account account = new Account();
          account.setAccountId(rs.getString("account_id"));
          account.setAccountName(rs.getString("account_name") );
          // getLong returns 0 for a NULL personid, so such accounts get person id 0 rather than
          // null.
          account.setPersonId( new Long(rs.getLong("personid")));
          bag.add(account);
        }
        return bag.iterator();
      }

      // clean up
      finally
      {
        // With a null connection argument only the statement and result set are closed, and the
        // caller's connection stays open.
        DbUtils.closeQuietly(null, prestmt, rs);
      }

    }

}
