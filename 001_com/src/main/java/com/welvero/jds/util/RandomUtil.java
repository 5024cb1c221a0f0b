/*
 * Time and string helpers. The timing methods first truncate the current time to the whole minute
 * and then compare it with a millisecond timestamp. timeCha returns the minutes until a time,
 * wrapping to the next day when the time is earlier. timeChaCreate and bijiao return a 1/0 flag
 * and differ only when the times are equal. open builds the next occurrence of a time of day and
 * relies on timeChaCreate to decide whether to roll it to tomorrow.
 */
package com.welvero.jds.util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class RandomUtil {

	/**
	 * The array holds 36 characters, the digits and a to z, which matches the bound nextInt(36) in
	 * getOneRandom, giving indexes 0 to 35.
	 */
	private static char[] A_Z = {'1','2','3','4','5','6','7','8','9',
		      '0','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r',
		      's','t','u','v','w','x','y','z' };
	/**
	 * 获取一个随机数
	 * @return
	 */
	public static String getOneRandom()
	{
		Random ran = new Random();
		return A_Z[ran.nextInt(36)]+"";
	}
	
	/**
	 * 获取时间
	 * @param date
	 * @param fmt
	 * @return
	 */
	public static String fotmatDate(Date date,String fmt)
	{
		// Formats using the default locale and time zone, and a new formatter is created on each
		// call.
		SimpleDateFormat  formatter = new SimpleDateFormat (fmt);
		return formatter.format(date);
	}
	
	/**
	 * 获取滞空时间
	 * @param times
	 * @return
	 */
	public static long timeCha(long times)
	{
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = mCalendar.get(Calendar.MINUTE);
		mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
		mCalendar.set(Calendar.MINUTE, mMinute);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		// 获取闹铃时间
		long nowtime = mCalendar.getTimeInMillis();
		// When the time is earlier than the current minute, 1440 minutes (one day) is added. For
		// example, with the time now 10:00 and times set to 09:30 today: -30 + 1440 = 1410. This
		// assumes times is less than a day in the past. Division truncates toward zero.
		if(nowtime-times>0)
		{
			return 1440+(times - nowtime ) / (60 * 1000) ;
		}else
		{
			// When times is at or after the current minute, this gives the whole minutes until it,
			// and 0 when they are equal.
			return (times - nowtime ) / (60 * 1000) ;
		}
		
	}
	
	/**
	 * 获取滞空时间
	 * @param times
	 * @return
	 */
	public static long timeChaCreate(long times)
	{
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = mCalendar.get(Calendar.MINUTE);
		mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
		mCalendar.set(Calendar.MINUTE, mMinute);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		// 获取闹铃时间
		long nowtime = mCalendar.getTimeInMillis();
		// Returns 1 when times is at or after the current minute, and 0 when it is earlier.
		if(nowtime-times<=0)
		{
			return  1;
		}else
		{
			return  0;
		}
		
	}
	
	/**
	 * 获取滞空时间
	 * @param times
	 * @return
	 */
	public static long bijiao(long times)
	{
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = mCalendar.get(Calendar.MINUTE);
		mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
		mCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
		mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
		mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
		mCalendar.set(Calendar.MINUTE, mMinute);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		// 获取闹铃时间
		long nowtime = mCalendar.getTimeInMillis();
		// This is the opposite of timeChaCreate's test at equality: if times equals the current
		// minute, this returns 0 while timeChaCreate returns 1.
		if(nowtime -times >= 0)
		{
			return  0;
		}else
		{
			return  1;
		}
		
	}
	
	/**
	 * times is epoch millis as a string; only its hour and minute are kept and applied to today,
	 * or to tomorrow when that time of day has already passed today.
	 */
	public static long open(String times)
	{
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());

		mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
		mCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
		// A times string that is not a number throws NumberFormatException. The "HH:mm" text is
		// then split at the colon into an hour and a minute.
		String time=fotmatDate(new Date(Long.valueOf(times)),"HH:mm");
		
		// 小时
		mCalendar.set(Calendar.HOUR_OF_DAY,  Integer.valueOf(time.substring(0,time.indexOf(":"))));

		// 分钟
		mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
		mCalendar.set(Calendar.MINUTE, Integer.valueOf(time.substring(time.indexOf(":") + 1)));
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		// 获取闹铃时间
		if(timeChaCreate(mCalendar.getTimeInMillis())==0)
		{
			// Runs only when the built time is earlier than the current minute. For example, at
			// 14:20 a time of 09:05 becomes tomorrow at 09:05, while a time equal to the current
			// minute stays today.
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		return mCalendar.getTimeInMillis();
	}
	
	public static String DeviceNameStringUtils(String name)
	{   
		// Uses indexOf, so a name that contains the prefix anywhere, not just at its start, is
		// returned unchanged; otherwise the prefix is added in front, so "room" becomes the prefix
		// followed by "room".
		if(name.indexOf("#hisense_aircondition.") !=-1 )
		{
		 return name;	
		}else
		{
			return "#hisense_aircondition."+name;
		}
		
	}
	
}
