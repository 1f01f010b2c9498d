package com.selnetor.ba.exception;

/**
 * User-facing texts for an unknown account, a wrong password, an expired account and an account
 * without a person.
 */
public class BAExceptionConst {
	public static String ACCOUNT_LOAD_ERROR = "不存在此账号";
	public static String ACCOUNT_PSW_ERROR = "密码不匹配";
	public static String ACCOUNT_INVALIDDATE_ERROR = "账号已过期";
	public static String ACCOUNT_PERSON_ERROR = "账号没有对应的人员";
}
