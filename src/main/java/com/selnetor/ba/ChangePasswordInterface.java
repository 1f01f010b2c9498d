/*
 * Changes the password of the account logged into the current HTTP session: it takes the account
 * id from the SessionContext stored under session_context and passes it, with the old and new
 * passwords, to ChangePasswordBA.
 */
package com.selnetor.ba;

import com.selnetor.dao.sys.Account;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class ChangePasswordInterface {

	public ChangePasswordInterface() {
	}

	public void changePsw(HttpServletRequest request, String oldPassword, String password) throws SQLException{
		SessionContext sc = (SessionContext) request.getSession().getAttribute(
				"session_context");
		Account account = sc.getAccount();
		ChangePasswordBA.changePsw(account.getAccountId(), oldPassword, password);
	}

}
