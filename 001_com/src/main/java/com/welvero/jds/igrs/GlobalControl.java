/*
 * Declares shared int message codes, a debug flag and one mutable index. The codes are hex
 * literals, so 0X000A is 10 and 0X00C8 is 200. They only matter to code that compares against
 * them.
 */
package com.welvero.jds.igrs;

/**
 * Holds shared message codes and flags.
 */
public  class GlobalControl {
	public static final boolean PROGRAM_DEBUG = false;
	public static final int SERVICE_CONNECT_FAILURE = 0X000A;
	public static final int SERVICE_CONNECT_SUCCESS = 0X0014;
	public static final int RESOURCE_FRIENDLY_UPDATE = 0X000B;
	public static final int LOCAL_DEVICE_LIST_REFRESH = 0X0016;
	public static final int File_JINGLE_RECEIVE = 0X0017;
	public static final int LOCAL_ADDRESS_BACK_RCV = 0X0019;
	public static final int FULL_ADDRESS_PATH = 0X0015;
	public static final int SEND_CONTROL_CMD_RCV = 0X0018;
	
	public static final int EPG_CHANNEL_RESPONSE = 0X00C8;
	public static final int EPG_DETAIL_RESPONSE = 0X00C9;
	public static final int EPG_CHANNEL_LIST_RESPONSE = 0X00CA;
	
	/**
	 * These two codes are plain decimal, unlike the hex codes above.
	 */
	public final static int USER_REG_CODE = 2000;
	public final static int USER_LOGIN_CODE = 2001;
	/**
	 * volatile makes a write on one thread visible to reads on other threads, but an increment is
	 * still not atomic.
	 */
	public volatile static int opertor_index = 0;
	

}
