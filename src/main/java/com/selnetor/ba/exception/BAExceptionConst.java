package com.selnetor.ba.exception;

/**
 * User-facing texts for an unknown account, a wrong password and an expired account.
 */
public class BAExceptionConst {
	public static String ACCOUNT_LOAD_ERROR = "不存在此账号";
	public static String ACCOUNT_PSW_ERROR = "密码不匹配";
	public static String ACCOUNT_INVALIDDATE_ERROR = "账号已过期";
}
