package com.selnetor.ba;

import java.sql.SQLException;

public class ChangePasswordBA {

	public ChangePasswordBA() {
	}

	/**
	 *
	 * @param accountid String
	 * @param oldPassword String
	 * @param password String
	 */
	public static void changePsw(String accountid,
			String oldPassword, String password) throws SQLException{
		AccountBA.changePassword(accountid,oldPassword,password);
	}
}
