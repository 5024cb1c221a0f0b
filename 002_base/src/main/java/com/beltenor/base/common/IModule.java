package com.beltenor.base.common;

import com.beltenor.base.ProviderRemoteService;

/**
 * Lifecycle of a part of the stack, driven by ProviderRemoteService in load order.
 */
public interface IModule {
	/**
	 * start relies on this having run: the modules use the service it stores.
	 */
	void initialize(ProviderRemoteService server);

	void start();

	void stop();

	void destroy();
}
