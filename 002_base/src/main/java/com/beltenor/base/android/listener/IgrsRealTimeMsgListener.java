package com.beltenor.base.android.listener;

import com.beltenor.base.android.util.IgrsType;

/** A real-time message (an IQ) in a namespace; userId is null when the server sent it. */
public interface IgrsRealTimeMsgListener {
	/**
	 * ns lets one listener serve several namespaces, and xml carries the content as text.
	 */
	void processRealTimeMsg(String userId, String context, String ns, String xml, IgrsType.RealTimeMsgType realTimeMsgType);
}
