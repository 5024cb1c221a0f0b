/*
 * Process-wide mutable string fields that hold current setting values. They all start empty, and
 * no code here sets them.
 */
package com.welvero.jds.util;

public class SettingUtil {
	
	/**
	 * 睡眠
	 */
	public static String Hcsleep="";
	/**
	 * 风向 
	 */
	public static String Hcairdoorleftright="";
	/**
	 * 静音
	 */
	public static String Hcmute="";
	/**
	 *双模式转换 
	 */
	public static String Hcdualmodeswitch="";
	/**
	 * 定时首页状态
	 */
	public static String dingshi="";
	public static String Hcairfresh="";
	/**
	 *节能
	 */
	public static String Hcjieneng="";

}
