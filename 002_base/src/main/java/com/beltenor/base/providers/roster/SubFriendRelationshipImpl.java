/*
 * Reports a roster subscription request by broadcasting an intent that carries the sender and the
 * presence status as extras.
 */
package com.beltenor.base.providers.roster;

import android.content.Intent;

import com.beltenor.base.ProviderRemoteService;

import org.jivesoftware.smack.packet.Presence;

/**
 * Broadcasts the subscription request (extras "from", "status"), so the user can accept it.
 */
public class SubFriendRelationshipImpl implements SubFriendRelationship {
	public static final String ACTION_SUBSCRIBE = "com.beltenor.base.providers.roster.SUBSCRIBE";

	public SubFriendRelationshipImpl() {
	}

	public void notifyAddSubscribeMsg(ProviderRemoteService service, Presence presence) {
		Intent intent = new Intent(ACTION_SUBSCRIBE);
		// setPackage limits delivery to receivers in the service's own package.
		intent.setPackage(service.getPackageName());
		intent.putExtra("from", presence.getFrom());
		// The status may be null; the extra is then put as null.
		intent.putExtra("status", presence.getStatus());
		service.sendBroadcast(intent);
	}
}
