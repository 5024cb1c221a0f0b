// Stand-in for the link-local XMPP layer's chat session (org.jivesoftware.smack.LLChat).
package org.jivesoftware.smack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;

/**
 * A chat with one peer: sends chat messages and hands the peer's chat messages to the listeners.
 */
public class LLChat {
	private final LLService service;
	private final String serviceName;
	private final List<LLMessageListener> listeners = new CopyOnWriteArrayList<LLMessageListener>();

	LLChat(LLService service, String serviceName) {
		this.service = service;
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void sendMessage(String body) throws XMPPException {
		Message message = new Message(serviceName, Message.Type.chat);
		message.setBody(body);
		service.sendPacket(message);
	}

	public void addMessageListener(LLMessageListener listener) {
		listeners.add(listener);
	}

	void deliver(Message message) {
		for (LLMessageListener listener : listeners)
			listener.processMessage(this, message);
	}
}
