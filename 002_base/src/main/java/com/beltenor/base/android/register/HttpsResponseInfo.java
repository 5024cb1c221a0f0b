package com.beltenor.base.android.register;

/** The registration server's answer: its HTTP status (-1 when it could not be asked) and its text. */
public class HttpsResponseInfo {
	private int code;
	private String message;

	/**
	 * From HttpsRegister the message is never null: it is the body, "" or the exception text.
	 */
	public HttpsResponseInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
