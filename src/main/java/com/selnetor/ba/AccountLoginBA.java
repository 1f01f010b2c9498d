/*
 * Authenticates an account and builds the SessionContext for its session, and renders the
 * top-level menu folders that account may see as a script block. login checks the account through
 * AccountBA. It then reads the linked sys_person row, resolves the login IP to an area and records
 * the last login date, IP and area, all in one transaction, before filling the context.
 * initMenuTree later reads that context's account and locale.
 */
package com.selnetor.ba;

import com.selnetor.ba.exception.BAExceptionConst;
import com.selnetor.dao.sys.Account;
import com.selnetor.dao.sys.Module;
import com.selnetor.dao.sys.Person;
import com.selnetor.grid.SQLDataFilter;
import com.selnetor.utils.ImportIPToDBBA;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountLoginBA {

	private static Log log = LogFactory.getLog(AccountLoginBA.class.getName());

	/**
	 * 登录方法,成功登录后，返回一个SessionContext对象
	 *
	 * @param accountId
	 *            Account对象帐号的主键String
	 * @param pswdInput
	 *            帐号登录密码String
	 * @param locale
	 *            语言类型 String
	 * @param ip
	 *            ip地址 String
	 */
	public static SessionContext login(String accountId,
			String pswdInput, String locale, String ip){

		// The checks run in a fixed order, and each failure throws a RuntimeException whose
		// message is a BAExceptionConst code. A missing account is reported before a wrong
		// password, and an expired account only after the password matches.
		Account account = AccountBA.getAccount(accountId);
		if (account == null)
			throw new RuntimeException(BAExceptionConst.ACCOUNT_LOAD_ERROR);

		if (!AccountBA.isPasswordRight(null, account,
				pswdInput))
			throw new RuntimeException(BAExceptionConst.ACCOUNT_PSW_ERROR);

		if (!AccountBA.isAccountValid(null, account))
			throw new RuntimeException(
					BAExceptionConst.ACCOUNT_INVALIDDATE_ERROR);

		// Login requires a linked person, and the query below binds this id with setLong.
		if (account.getPersonId() == null)
			throw new RuntimeException(BAExceptionConst.ACCOUNT_PERSON_ERROR);

		// The context is returned only after the transaction commits; any failure below rethrows
		// rather than returning a partly filled context.
		SessionContext sc = new SessionContext();
		Person p = null;
		if (account.getPersonId() != null) {
			Connection con = null;
            PreparedStatement st = null;
            ResultSet rs = null;
            try {
                con = QuerySupport.retConnection();
                // Auto-commit is off, so the person read, the IP lookup and the last-login update
                // are committed or rolled back together.
                con.setAutoCommit(false);
				p = new Person();

				p.setPersonId(account.getPersonId());

				StringBuffer hhsl_sql = new StringBuffer();
	            hhsl_sql.append(" select personname,opcode,deptid,deptname,entryid,imuser,");
	            hhsl_sql.append(" impsw,posid,posname from sys_person where personid= ?");

                st = con.prepareStatement(hhsl_sql.toString());

                st.setLong(1, account.getPersonId());

                rs = st.executeQuery();
                // If no person row matches, p keeps only its id, no attribute map is set, and the
                // entry id passed to the context is null.
                if (rs.next()) {
                	p.setPersonName(rs.getString("personname"));
                	String deptid=rs.getString("deptid");
                	// Numeric columns are read as strings and converted only when non-empty. A
                	// non-numeric value throws NumberFormatException, which the catch below turns
                	// into a rollback and a RuntimeException.
                	if(deptid!=null&&!"".equals(deptid)){
						p.setDeptid(new Long(rs.getString("deptid")));
                	}
					p.setDeptname(rs.getString("deptname"));
					String entryid=rs.getString("entryid");
					if(entryid!=null&&!"".equals(entryid)){
						p.setEntryid(new Long(rs.getString("entryid")));
					}

					p.setImuser(rs.getString("imuser"));
					p.setImpsw(rs.getString("impsw"));

					String opcode = rs.getString("opcode");
					p.setOpcode(opcode);
					String posid =rs.getString("posid");
					if(posid!=null&&!"".equals(posid)){
						p.setPosid(new Long(rs.getString("posid")));
					}
					p.setPosname(rs.getString("posname"));
					// The map keeps the raw string ids, so it can hold null or empty values where
					// the Long fields above stayed unset. It becomes the context attribute used
					// for department-level data permissions.
					Map attr = new HashMap();
					attr.put("deptid", deptid);
					attr.put("deptname", rs.getString("deptname"));
					attr.put("entryid", entryid);
					//设置部门级别数据权限
					sc.setAttribute(attr);
                }
                rs.close();
                st.close();

                //初始化登录IP所对应的地区
                String area = "";
                String hhsl_getArea = "select iparea from sys_addressip where ipstart <= ? and ipend >= ?";
                st = con.prepareStatement(hhsl_getArea);
                // The IP is normalised once. That form is both compared as a string against
                // ipstart/ipend and stored in last_login_ip, so the lookup and the stored value
                // share one format.
                ip = ImportIPToDBBA.formatIp(ip);
                st.setString(1, ip);
                st.setString(2, ip);
                rs = st.executeQuery();
                if (rs.next()) {
                    area = rs.getString("iparea");
                } else {
                    // When no range contains the IP, a fixed fallback label is stored as the area.
                    area = "未知区域";
                }
                st.close();
                //设置最后登录时间
                Date loginDate = new Date();

                StringBuffer hhsl_updateAccount = new StringBuffer();
                hhsl_updateAccount.append(" update sys_account set last_login_date = ?,");
                hhsl_updateAccount.append(" last_login_ip = ? , last_login_area = ? ");
                hhsl_updateAccount.append(" where account_id = ? ");
                st = con.prepareStatement(hhsl_updateAccount.toString());

                st.setTimestamp(1, new Timestamp(loginDate.getTime()));
                st.setString(2, ip);
                st.setString(3, area);
                st.setString(4, accountId);

                // Zero matched rows is not treated as an error; the in-memory account below is
                // updated either way.
                st.executeUpdate();

                //设置帐号的对象属性
                account.setLastLoginIp(ip);
                // The loaded Account is made to match the row just written, so the context carries
                // the new login data without a reload.
                account.setLastLoginArea(area);
                account.setLastLoginDate(loginDate);
            	//设置SessionContext
    			sc.setAccount(account);
    			sc.setPerson(p);
    			sc.setLocale(locale);
    			sc.setEntryid(p.getEntryid());

                // Commit happens before SQLDataFilter.init. If that init throws, the last-login
                // update stays committed while the caller still gets a RuntimeException.
                con.commit();
                // 初始化数据权限
            	SQLDataFilter.init(account.getAccountId());
            } catch (Exception ex) {
            	log.error(ex.getMessage(), ex);
                try {
                    con.rollback();
                } catch (SQLException se) {
                	log.error(se.getMessage(), se);
                }
                // Every failure inside the transaction reaches the caller as an unchecked
                // exception that wraps the original and keeps its message.
                throw new RuntimeException(ex.getMessage(), ex);
            } finally {
                // Closes the connection plus whichever statement and result set the variables last
                // point to.
                DbUtils.closeQuietly(con, st, rs);
            }

		}

		return sc;
	}

	/**
	 * 初始化菜单树节点
	 *
	 * @param context
	 *            SessionContext 参数
	 * @查询用户拥有权限的模块，返回顶级模块文件夹的script串
	 * @return String script串
	 */
	public static String initMenuTree(SessionContext context) {

		Account account = context.getAccount();
		// Only modules the account holds are considered, in the order AccountBA returns them.
		List modules = AccountBA.getAccountModulesList(context,
				account);
		StringBuffer buf = new StringBuffer();
		buf.append("<script> var folders = new Array();");
		int size = modules.size();
		for (int i = 0; i < size; i++) {
			Module module = (Module) modules.get(i);
			// A top-level folder has a null or empty parent id and the folder type; function
			// modules and nested folders are skipped. Each match appends one object with its id
			// and localized name to the JavaScript folders array.
			if ((module.getPmoduleId() == null || ""
					.equals(module.getPmoduleId()))&& module.getModuleType().longValue()==Module.MODULETYPE_FOLDER) {
				buf.append(" var folder = {};");
				buf.append(" folder['id'] = '");
				buf.append(escapeJsString(module.getModuleId()));
				buf.append("';");
				buf.append(" folder['name'] = '");
				// The stored module name is used as a message key, resolved with the session's
				// locale string taken as a language code.
				buf.append(escapeJsString(QuerySupport.retMsg(module.getModuleName(),new Locale(context.getLocale()))));
				buf.append("';");
				buf.append(" folders.push(folder);");
			}
		}

		// With no matching modules, the result is just the script tags around an empty folders
		// array.
		buf.append("</script>");
		return buf.toString();

	}

	/**
	 * Escapes a value for a single-quoted JavaScript literal inside an HTML script element.
	 * Quotes, backslash, CR and LF get short escapes. Other control characters, angle brackets,
	 * ampersand, slash, U+2028 and U+2029 become four-digit unicode escapes. Example: '<' is 0x3c,
	 * so hex "3c" is padded to 003c, and a name containing a closing script tag cannot end the
	 * block.
	 */
	private static String escapeJsString(Object value) {
		// String.valueOf turns null into the text null instead of failing.
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '\'':
				out.append("\\'");
				break;
			case '"':
				out.append("\\\"");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '/'
						|| c == '\u2028' || c == '\u2029') {
					String hex = Integer.toHexString(c);
					out.append("\\u");
					// Left-pads the hex digits to four; for example, a control character 0x1 gives
					// hex "1" and is written as 0001 after the u.
					for (int j = hex.length(); j < 4; j++) {
						out.append('0');
					}
					out.append(hex);
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	public static void main(String args[]) {
		AccountLoginBA login = new AccountLoginBA();

	}
}
