package com.beltenor.base.common;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.conn.NetConnectReceiver;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared flags and counters of the stack, the Wi-Fi lock, and the network watch (message 45).
 * The flags are static: ProviderRemoteService keeps an instance of its own besides the module, and
 * both must see the same values.
 */
public class ControlVarriableManger extends BaseModule {
	private static final String TAG = ControlVarriableManger.class.getSimpleName();

	// net-change notices still to let pass before the LAN may start (a boot start sets 3)
	private static final AtomicInteger systemWifiCount = new AtomicInteger(0);
	// true while a server login is under way, so the monitor keeps that connection
	private static final AtomicBoolean serverOpenCloseDoor = new AtomicBoolean(false);
	// the LAN was asked for by request 47 and starts with the stack (pref boot_auto_completed)
	private static final AtomicBoolean autoServerLogin = new AtomicBoolean(false);
	// the LAN service may run (opened by request 47, closed by 48)
	private static final AtomicBoolean lanOpenCloseDoor = new AtomicBoolean(true);
	/**
	 * The last states seen, so updateNetCheckChanged acts only on a change.
	 */
	private static final AtomicBoolean internetState = new AtomicBoolean(false);
	private static final AtomicBoolean lanState = new AtomicBoolean(false);

	private ProviderRemoteService providerRemoteService;
	private WifiManager.WifiLock wifiLock;
	private NetConnectReceiver netConnectReceiver;

	public ControlVarriableManger(String name) {
		super(name);
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		providerRemoteService = server;
		SharedPreferences prefs = server.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		// A missing preference counts as false.
		autoServerLogin.set(prefs.getBoolean("boot_auto_completed", false));
	}

	@Override
	public void start() throws IllegalStateException {
		// The receiver is registered only once, so a second start adds none.
		if (netConnectReceiver == null) {
			netConnectReceiver = new NetConnectReceiver(providerRemoteService.getXMPPResultsHandler());
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			providerRemoteService.registerReceiver(netConnectReceiver, filter);
		}
	}

	@Override
	public void destroy() {
		if (netConnectReceiver != null) {
			providerRemoteService.unregisterReceiver(netConnectReceiver);
			netConnectReceiver = null;
		}
		keepOrReleaseWifiLock(false);
	}

	public AtomicInteger getSystemWifiCount() {
		return systemWifiCount;
	}

	public AtomicBoolean getServerOpenCloseDoor() {
		return serverOpenCloseDoor;
	}

	public AtomicBoolean getAutoServerLogin() {
		return autoServerLogin;
	}

	public AtomicBoolean getLanOpenCloseDoor() {
		return lanOpenCloseDoor;
	}

	/** the LAN may start: its door is open and no boot notices are pending */
	public boolean isBeginingSatisfied() {
		return lanOpenCloseDoor.get() && systemWifiCount.get() <= 0;
	}

	/**
	 * Message 45: starts the LAN when the local network comes up, stops it when it goes, and asks
	 * the writer to log in again when the internet is back.
	 */
	public void updateNetCheckChanged(boolean internet, boolean lan) {
		// getAndSet returns the old value, so the LAN is stopped only when it was up before this
		// notice.
		boolean lanWas = lanState.getAndSet(lan);
		boolean internetWas = internetState.getAndSet(internet);
		// Each notice uses up one pending boot notice; at zero the count is left alone.
		if (systemWifiCount.get() > 0)
			systemWifiCount.decrementAndGet();
		Log.i(TAG, "net changed internet:" + internet + " lan:" + lan);
		final IgrsBaseLanService lanService = providerRemoteService.getIgrsBaseLanService();
		if (lanService != null) {
			// Start and stop run on the TaskEngine pool, off the caller's thread, and only when
			// the service is neither running nor executing.
			if (lan && isBeginingSatisfied() && !lanService.isRunning() && !lanService.isExecuting()) {
				TaskEngine.getInstance().submit(new Runnable() {
					public void run() {
						lanService.start();
					}
				});
			} else if (!lan && lanWas && (lanService.isRunning() || lanService.isExecuting())) {
				TaskEngine.getInstance().submit(new Runnable() {
					public void run() {
						lanService.stop();
					}
				});
			}
		}
		WriterThread writer = providerRemoteService.getXmppWriteWorker();
		// Only on a change from no internet to internet; a what 10 without MSN_LOGIN is dropped by
		// the writer after a logout.
		if (internet && !internetWas && writer != null && writer.mHandler != null) {
			Message msg = new Message();
			msg.what = 10;
			msg.setData(new Bundle());
			writer.mHandler.sendMessage(msg);
		}
	}

	public void keepOrReleaseWifiLock(boolean keep) {
		// Synchronized so the lock is created once and acquire and release do not interleave.
		synchronized (this) {
			if (keep) {
				if (wifiLock == null && providerRemoteService != null) {
					WifiManager wifi = (WifiManager) providerRemoteService.getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					// Without a Wi-Fi service nothing is held.
					if (wifi == null)
						return;
					wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
					// Not reference counted: one release frees it however often it was acquired,
					// so repeated keep calls are harmless.
					wifiLock.setReferenceCounted(false);
				}
				if (wifiLock != null && !wifiLock.isHeld())
					wifiLock.acquire();
			} else if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
	}
}
