package com.beltenor.base.lan.listener;

/**
 * Receives the chat messages of other devices.
 */
public interface IgrsLanMessageListener {

	/**
	 * Called once for each received message.
	 */
	void processMessage(String fromServiceName, String body);
}
