package com.beltenor.base.wan.assets;

import org.jivesoftware.smack.util.StringUtils;

/**
 * One roster entry: a bound device or a user.
 */
public class UserDeviceEntity {
	private String jid;
	private AssetRoster.EntityType type;

	public UserDeviceEntity(String jid, AssetRoster.EntityType type) {
		// Only the bare address is kept, so two JIDs differing just by resource make equal-looking
		// entities.
		this.jid = StringUtils.parseBareAddress(jid);
		this.type = type;
	}

	/** the local part of the JID */
	public String getName() {
		// Derived from the stored bare JID, so it never carries a resource.
		return StringUtils.parseName(jid);
	}

	public String toJid() {
		return jid;
	}

	public AssetRoster.EntityType getType() {
		return type;
	}
}
