package com.welvero.jds.pojo;

/**
 * One entry of the error code list (errorcode.xml): code and its display name.
 */
public class ErrorLog {
	private String code;
	private String name;

	/**
	 * Both values are kept exactly as given; neither is checked.
	 */
	public ErrorLog(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
