package com.beltenor.base.lan.packet;

/**
 * A resource request waiting for the reply of a device; it expires after EXPIRED_TIME ms.
 */
public class LanAccessKeyCache {
	public static final long EXPIRED_TIME = 15000;
	private String to;
	// start time of the request
	private long startTime;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Expired only when more than EXPIRED_TIME ms have passed, so exactly 15000 ms still counts as
	 * live. A start time never set stays 0, which reads as expired.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() - startTime > EXPIRED_TIME;
	}
}
