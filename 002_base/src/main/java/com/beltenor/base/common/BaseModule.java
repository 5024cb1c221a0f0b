package com.beltenor.base.common;

import android.content.Intent;
import android.os.IBinder;

import com.beltenor.base.ProviderRemoteService;

/**
 * Base of the modules hosted by ProviderRemoteService: keeps the name and the service.
 */
public abstract class BaseModule implements IModule {
	protected String moduleName;
	protected ProviderRemoteService service;

	public BaseModule(String name) {
		moduleName = name;
	}

	public void initialize(ProviderRemoteService server) {
		service = server;
	}

	public abstract void start() throws IllegalStateException;

	public void stop() {
	}

	public void destroy() {
	}

	/** false when the module's worker has died and needs reStart */
	public boolean isCheckRunning() {
		// The default reports running; modules with a worker thread override it.
		return true;
	}

	/**
	 * Stop comes before start, so a module that builds its thread in start does not leave the old
	 * one running.
	 */
	public void reStart() {
		stop();
		start();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
