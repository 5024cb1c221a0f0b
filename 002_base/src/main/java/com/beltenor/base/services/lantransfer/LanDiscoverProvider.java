package com.beltenor.base.services.lantransfer;

import com.beltenor.base.lan.beans.ResouceLocalAddressUrlBean;

/**
 * The LAN discovery service as the other modules see it.
 */
public interface LanDiscoverProvider {

	boolean isRunning();

	/** True while a start is in progress. */
	boolean isExecuting();

	int startProxySharingDirectory();

	/**
	 * Fills the given bean with the address instead of returning it.
	 */
	void getLocalSharingAddress(ResouceLocalAddressUrlBean resouceLocalAddressUrlBean);
}
