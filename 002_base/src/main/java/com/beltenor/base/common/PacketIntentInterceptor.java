package com.beltenor.base.common;

import android.content.Intent;

/**
 * Handles one request namespace arriving as an Intent (see ParserIntentApp).
 */
public interface PacketIntentInterceptor {
	/**
	 * The Intent carries the whole request; nothing is returned to the caller.
	 */
	void interceptPacket(Intent intent);
}
