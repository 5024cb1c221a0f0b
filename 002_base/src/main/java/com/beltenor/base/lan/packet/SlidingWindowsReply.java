package com.beltenor.base.lan.packet;

/**
 * Ack window of the reliable send: within WINDOW_TIME ms after the last ack a plain send is
 * enough, after it the send waits for the ack again.
 */
public class SlidingWindowsReply {
	public static final long WINDOW_TIME = 10000;
	public long beginTime;
	public long lastAckTime;

	/**
	 * A lastAckTime of 0 means no ack yet, so an ack is needed. With lastAckTime 1000, a send at
	 * 10999 skips the ack and a send at 11000 waits for it.
	 */
	public boolean isNotNeedAck(long now) {
		return lastAckTime > 0 && now - lastAckTime < WINDOW_TIME;
	}
}
