package com.beltenor.base.android.listener;

/** A normal message in a namespace; userId is null when the server sent it. */
public interface IgrsNormalMsgListener {
	/**
	 * ns lets one listener tell apart the namespaces it registered for.
	 */
	void processNormalMsg(String userId, String deviceName, String ns, String xml);
}
