// Stand-in for the link-local XMPP layer's chat listener (org.jivesoftware.smack.LLChatListener).
package org.jivesoftware.smack;

/**
 * Told of each chat session an LLService creates, by this side or by a peer.
 */
public interface LLChatListener {
	void newChat(LLChat chat);
}
