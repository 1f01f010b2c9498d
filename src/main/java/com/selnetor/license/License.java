/*
 * Holds the product identifier, application name and title as mutable static values.
 */
package com.selnetor.license;

public class License {
	public static String PRODUCT_ID = "A001";
	public static String appname = "base";
	public static String title = "基础系统";
	
}
