package com.beltenor.base.protocol;

import android.os.Message;

import com.beltenor.base.parcelable.IgrsBaseQuery;

/**
 * Handles locally an app request caught by an IQImplFilter; msg carries the reply Messengers.
 */
public interface PacketIQInterceptor {
	/**
	 * Called for a query its IQImplFilter accepts. Any reply goes through the Messengers in msg.
	 */
	void interceptPacket(IgrsBaseQuery iq, Message msg);
}
