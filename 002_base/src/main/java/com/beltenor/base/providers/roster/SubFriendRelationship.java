package com.beltenor.base.providers.roster;

import com.beltenor.base.ProviderRemoteService;

import org.jivesoftware.smack.packet.Presence;

/**
 * Reports a roster subscription request that no app took.
 */
public interface SubFriendRelationship {
	/**
	 * Called with the subscribe presence. service is the context used to notify the user.
	 */
	void notifyAddSubscribeMsg(ProviderRemoteService service, Presence presence);
}
