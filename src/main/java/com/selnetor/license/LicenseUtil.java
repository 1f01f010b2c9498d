/*
 * Writes license values through SystemParameter.putDefaultKey under a key made of a fixed prefix
 * and the product id, such as LICENSE_SN_ followed by the id.
 */
package com.selnetor.license;

import com.selnetor.sys.parameter.SystemParameter;

/**
 * 保存许可库认可后的注册码与试用码（系统参数）
 */
public class LicenseUtil {

	public static void setSN(String productId, String sn) {
		new SystemParameter().putDefaultKey("LICENSE_SN_" + productId, sn);
	}

	public static void setLimitdate(String productId, String tryoutSn) {
		new SystemParameter().putDefaultKey("LICENSE_LIMITDATE_" + productId, tryoutSn);
	}
}
