/*
 * Gson fills the private fields directly by name, with no setters, and leaves null any field whose
 * key is missing. Only Live's temperature and humidity, and each Data's weather, are exposed to
 * callers.
 */
package com.welvero.jds.pojo.weather;

import java.util.List;

/**
 * Weather reply, filled by Gson; field names are the JSON keys.
 */
public class Weatherinfo {
	private String cityname;
	private String citycode;
	private String citydesc;
	private String publishtime;
	private String lastupdate;
	private Live live;
	private List<Data> data;

	/**
	 * 实况
	 */
	public static class Live {
		private String updatetime;
		private String temperature;//"12℃"
		private String humidity;//"61%"
		private String winddirect;

		public String getTemperature() {
			return temperature;
		}

		public String getHumidity() {
			return humidity;
		}
	}

	/**
	 * 预报, one day
	 */
	public static class Data {
		private String date;
		private String icon;
		private String weather;
		private String temperature;
		private String winddirect;

		public String getWeather() {
			return weather;
		}
	}

	public Live getLive() {
		return live;
	}

	/**
	 * Null when the reply has no data key. Otherwise index 0 is what MainActivity treats as today.
	 */
	public List<Data> getData() {
		return data;
	}

	@Override
	public String toString() {
		// Null-safe for live and data. The forecast shows only as its size, so for "12℃", "61%"
		// and three days it ends in " 12℃ 61% 3".
		return cityname + " " + citycode + " " + publishtime
				+ (live == null ? "" : " " + live.temperature + " " + live.humidity)
				+ (data == null ? "" : " " + data.size());
	}
}
