/*
 * Builds request beans and turns JSON text into response and weather objects using Gson.
 * createQueryBean yields a bean with every field set to "0". The two parsers handle failure in
 * different ways: getResponseBean lets Gson's exceptions reach the caller, while getWeatherinfo
 * prints the exception and returns null. main runs getWeatherinfo on a sample string.
 */
package com.welvero.jds.util;

import com.google.gson.Gson;
import com.welvero.jds.pojo.RequestBean;
import com.welvero.jds.pojo.ResponseBean;
import com.welvero.jds.pojo.weather.Weatherinfo;

/**
 * 处理data 转换
 */
public class JsonUtil {
	/**
	 * Sets every field, including the command type, to the string "0", so callers change only the
	 * fields they need.
	 */
	public static RequestBean createQueryBean() {
		RequestBean bean = new RequestBean();
		bean.setHccommandtype("0");
		bean.setHcpoweronoff("0");
		bean.setHcsetmode("0");
		bean.setHcsetwindspeed("0");
		bean.setHcsetdegree("0");
		bean.setHcairdoorleftright("0");
		bean.setHcairdoorupdown("0");
		bean.setHcsleep("0");
		bean.setHcmute("0");
		bean.setHcsavepower("0");
		bean.setHchigheffect("0");
		bean.setHcdualmodeswitch("0");

		bean.setHcscheduleon("0");
		bean.setHcscheduleoff("0");
		bean.setHclefttimeminutes("0");
		bean.setHclefttimehours("0");
		bean.setHcairfresh("0");
		bean.setHcbuttonsn("0");
		bean.setHcpresetflag("0");
		bean.setHcpresetno("0");
		bean.setHcpresetenable("0");
		bean.setHcautoset("0");
		bean.setHcunbindall("0");

		return bean;

	}

	/**
	 * A new Gson is built on each call, and malformed JSON throws out of this method.
	 */
	public static ResponseBean getResponseBean(String json) {

		Gson gson = new Gson();
		return gson.fromJson(json, ResponseBean.class);


	}

	/**
	 * Callers must check the result for null, since any parse failure returns null instead of
	 * throwing.
	 */
	public static Weatherinfo getWeatherinfo(String strInfo) {
		Weatherinfo weatherinfo;
		try {
			Gson gson=new Gson();
			weatherinfo = gson.fromJson(strInfo, Weatherinfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			weatherinfo = null;
		}

		return weatherinfo;
	}
	
	public static void main(String[] arg)
	{
		// The sample uses single-quoted keys, which Gson's fromJson accepts because it parses
		// leniently.
		String s="{'cityname':'青岛','citycode':'101120201','citydesc':'山东 青岛','publishtime':'2012-11-09 18:00','lastupdate':'2012-11-0921:25:37','live':{'updatetime':'21:10','temperature':'12℃','humidity':'61%','winddirect':'东风2级'},'data':[{'date':'2012-11-10','icon':'d08|n07','weather':'中雨转小雨','temperature':'321','winddirect':'东北风4-5级转西北风5-6级'}]}";
	    Weatherinfo info=JsonUtil.getWeatherinfo(s);
	    System.out.println("----"+info);
	}

}
