// Stand-in for the link-local XMPP layer's presence listener (org.jivesoftware.smack.LLPresenceListener).
package org.jivesoftware.smack;

import java.util.List;

/**
 * Told when peers appear or leave on the LAN and when peers connect to or leave this host.
 */
public interface LLPresenceListener {
	/** A peer was found, or its data (host, port, TXT record) changed. */
	void presenceNew(LLPresence presence);

	/**
	 * A peer left (its goodbye, or no answer to a lookup): serviceNameReplace is true when its name is gone
	 * from the LAN, so that lists showing it are redrawn; every removal of this layer is one.
	 */
	void presenceRemove(LLPresence presence, boolean serviceNameReplace);

	/** A peer opened (isAdd) or closed a connection to this host; devices are the peers connected now. */
	void notifyCurrentHostDevice(List<String> devices, boolean isAdd, String serviceName);
}
