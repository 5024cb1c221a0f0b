package com.beltenor.base.wan.assets;

/**
 * Kinds of the entries of the server roster: the roster group an entry sits in names its kind.
 */
public class AssetRoster {
	/**
	 * Constant names are matched against roster group names, ignoring case; renaming one changes
	 * which group marks a device.
	 */
	public enum EntityType {
		device, user
	}
}
