// Stand-in for the link-local XMPP layer's chat message listener (org.jivesoftware.smack.LLMessageListener).
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

/**
 * Receives the chat messages of one LLChat.
 */
public interface LLMessageListener {
	void processMessage(LLChat chat, Message message);
}
