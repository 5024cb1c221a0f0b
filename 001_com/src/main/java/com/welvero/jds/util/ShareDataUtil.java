/*
 * Caches two SharedPreferences instances in static fields, one for the "sharedata" file and one
 * for "ShareConfig". Each is created on the first call to its getter, and every later call returns
 * the same cached instance.
 */
package com.welvero.jds.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareDataUtil {

	 private static SharedPreferences sharedpreferences=null;

	 private static SharedPreferences shareconfig=null;
   
    public static final SharedPreferences getInstans(Context context)
    {
    	// Only the first call's Context opens the file; later calls ignore their Context argument.
    	if(sharedpreferences==null)
    	{
    		sharedpreferences=  context.getSharedPreferences("sharedata", Context.MODE_PRIVATE);
    	}
    	
    	return sharedpreferences;
    }
    
    public static final SharedPreferences getShareConfigInstans(Context context)
    {
    	if(shareconfig ==null)
    	{
    		shareconfig=  context.getSharedPreferences("ShareConfig", Context.MODE_PRIVATE);
    	}
    	
    	return shareconfig;
    }
 
}
