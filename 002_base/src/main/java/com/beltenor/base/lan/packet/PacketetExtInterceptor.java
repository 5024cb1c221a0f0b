package com.beltenor.base.lan.packet;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.packet.Message;

/**
 * Handles a received extension whose namespace matched the filter it is registered with.
 */
public interface PacketetExtInterceptor {

	/**
	 * Receives message type, sender and packet id together with the matched extension.
	 */
	void interceptPacket(Message.Type type, String from, String packetId, TopCommonPacketExtension packetExtension);
}
