package com.beltenor.base.android.factory;

import org.jivesoftware.smack.packet.Presence;

/** The presence of a user's device seen by the device session (id: its decoded user or device id). */
public interface IgrsPresenceListener {
	/**
	 * type is Smack's presence type, for example available or unavailable.
	 */
	void processPresence(String id, Presence.Type type);
}
