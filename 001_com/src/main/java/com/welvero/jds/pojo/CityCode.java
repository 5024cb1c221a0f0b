package com.welvero.jds.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of citylist.xml: a province with its cities in list, or a city with its weather code.
 */
public class CityCode {
	private String name;
	private String code;
	/**
	 * Stays empty for a city. For a province the caller fills it through getList.
	 */
	private List<CityCode> list = new ArrayList<CityCode>();

	public CityCode(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public List<CityCode> getList() {
		return list;
	}
}
