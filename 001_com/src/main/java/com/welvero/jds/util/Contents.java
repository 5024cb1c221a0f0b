/*
 * Static values shared by the whole process: mutable fields for the current device, its shared
 * state and a shared timestamp, plus fixed string and integer codes. Every field without final can
 * be reassigned from anywhere, and every reader then sees the new value. These fields start at
 * zero, false or an empty string until some code sets them. The fields holding values from 20 to
 * 90 each hold a different number, so no two of them compare equal.
 */
package com.welvero.jds.util;

public class Contents {

	public static String DEVICE_NAME = "";
	public static int DEVICE_ID = 0;

	public static long SHARED_TIME = 0;

	/**
	 * As strings, these two values keep their leading zero, so they must be compared as text, not
	 * parsed as numbers.
	 */
	public static final String AIROPEN="01";
	public static final String AIRCLOSE="00";
	
	public static  boolean ISWAN=false;
	public static int ERWEIMARESULT=90;
	public static final int  CITYRESULTCODE= 20;
	public static int HELPFORMAIN= 51;
	public static int SHAREDLISTANDSHARED= 28;
	public static int WINDUPDOWN= 27;
	public static int RESULTCUSTOM= 26;
	
	public static boolean IS_SHARED=false;
	public static int GUZHANG= 53;
	public static int MODE_TIME= 52;
	public static int DEVICEID=0;
	public static int SHARED_ID=0;
	public static int SHARED_POWER=0;
	public static int CODELOGIN= 29;
	public static int LOADING= 0;
	public static final int  RESULT_SMART= 30;
	public static final int  RESULT_DEVICELIST= 31;
	public static final int  RESULT_F_DEVICELIST= 32;
	public static final int        RESULT_SHARECONFIG= 33;

	
	public static final int       RESULT_SET_MODE= 34;
	public static final int	   RESULT_SET_SPLEED= 35;
	
	public static final int LAN_DECEIVE_RENAME = 37;
	public static final int WAN_DECEIVE_RENAME = 36;
	public static final int WAN_DECEIVE_BIND = 38;

	public static final int MADE_SET_MODE =39;
	public static final int MADE_SET_SPEED =40;
	public static final int MADE_SET_DEGREE =41;
	public static final int MADE_RESULT=42;
	
	public static final int MADE_SET_LEFTRIGHT=43;
	public static final int MADE_SET_HCMUTE=44;

}
