/*
 * Keeps one process-wide DefaultJP2PProxy, logs it into the signalling server from the
 * "setting_infos" preferences, and then either listens for a peer's incoming connection or dials a
 * peer's resource. setContext must be called before startStunerProxy or resetProxy, which create
 * and configure the proxy, and one of them must run before registerP2pProxy. Proxy state 2 is
 * treated as logged in.
 */
package com.beltenor.base.jingle;

import android.net.Uri;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.p2pproxy.DefaultJP2PProxy;
import com.beltenor.p2pproxy.JP2PConnectionListener;
import com.beltenor.p2pproxy.JP2PSettings;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class JingleP2pProxyManager {
	private static final String TAG = JingleP2pProxyManager.class
			.getSimpleName();
	private static JingleP2pProxyManager jingleP2pProxyManager = new JingleP2pProxyManager();

	private ProviderRemoteService context;

	/**
	 * Null until startStunerProxy or resetProxy runs, so the getter can return null.
	 */
	private DefaultJP2PProxy defaultJP2PProxy = null;

	public DefaultJP2PProxy getDefaultJP2PProxy() {
		return defaultJP2PProxy;
	}

	private JingleP2pProxyManager() {
	}

	public static JingleP2pProxyManager getInstance() {
		return jingleP2pProxyManager;
	}

	public void setContext(ProviderRemoteService providerRemoteService) {
		this.context = providerRemoteService;
	}

	public enum TransferType {
		IN_COMMING, OUT_COMMIN
	}

	/**
	 * Blocks the caller for up to 15 seconds polling once a second, and returns without telling
	 * the listener if state 2 is never reached. OUT_COMMIN registers the listener under from; the
	 * other value dials the peer.
	 */
	public void registerP2pProxy(String from, String resource,
			TransferType inoutWay, JP2PConnectionListener connectionListener) {

		// wait up to 15 seconds for the proxy to come online (state 2)
		for (int i = 0; i < 15; i++) {
			try {
				// An interrupt is printed and the wait goes on; the throw clears the thread's
				// interrupt flag.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (defaultJP2PProxy.getState() == 2) {
				break;
			}
		}
		if (defaultJP2PProxy.getState() != 2) {
			return;
		}
		if (TransferType.OUT_COMMIN == inoutWay) {
			defaultJP2PProxy.registerConnectionListener(from,
					connectionListener);
		} else {
			Uri uri = Uri.parse(resource);
			String targetIp = uri.getHost();
			int targetPort = uri.getPort();
			String resourcePath = uri.getPath();

			Map<String, String> condition = new HashMap<String, String>();
			condition.put("peerJid",
					from.replace("p2plink.example", "stun.p2plink.example"));
			condition.put("targetIp", targetIp);
			condition.put("targetPort", String.valueOf(targetPort));
			condition.put("path", resourcePath);
			defaultJP2PProxy.connectCounterpart(condition, connectionListener);
		}
	}

	/** the signalling server of the settings, also the domain of the JIDs that log in there */
	private String stunServer() {
		return context.getSharedPreferences("setting_infos", 0).getString("stunServer", "stun.p2plink.example");
	}

	private int stunPort() {
		// The signalling port defaults to 5001; the STUN port is fixed at 3478 below.
		return context.getSharedPreferences("setting_infos", 0).getInt("stunPort", 5001);
	}

	/**
	 * Creates the proxy once and reuses it; only when it is not in state 2 does it build fresh
	 * settings and call connect.
	 */
	public void startStunerProxy(String localJID, String password) {
		if (defaultJP2PProxy == null) {
			defaultJP2PProxy = new DefaultJP2PProxy(context) {
				@Override
				public void onSignallingServerDisconnect(int err, int subcode) {
					Log.d(TAG, "LOGIN STUN FAILED");
				}

				@Override
				public void onSignallingServerConnect(String peerIP) {
					Log.d(TAG, "LOGIN STUN SUCCESS");
				}
			};
		}

		if (defaultJP2PProxy.getState() != 2) {
			JP2PSettings jp2pSettings = new JP2PSettings();
			jp2pSettings.setSignallingServer(stunServer(), stunPort());
			jp2pSettings.setStunServer(stunServer(), 3478);

			// The local part of localJID is paired with the signalling server through
			// getBareJIDName, and the resource of localJID is kept.
			String bareJidName = CommonModelUtil.getBareJIDName(
					StringUtils.parseName(localJID), stunServer());
			jp2pSettings.setUser(bareJidName, password,
					StringUtils.parseResource(localJID));
			defaultJP2PProxy.setSettings(jp2pSettings);
			defaultJP2PProxy.connect();
		}
	}

	/**
	 * Works as startStunerProxy, but takes the resource from the caller instead of parsing it from
	 * localJID.
	 */
	public void resetProxy(String localJID, String password, String resource) {
		if (defaultJP2PProxy == null) {
			defaultJP2PProxy = new DefaultJP2PProxy(context) {
				@Override
				public void onSignallingServerDisconnect(int err, int subcode) {
					Log.d(TAG, "LOGIN STUN FAILED");
				}

				@Override
				public void onSignallingServerConnect(String peerIP) {
					Log.d(TAG, "LOGIN STUN SUCCESS");
				}
			};
		}

		if (defaultJP2PProxy.getState() != 2) {
			JP2PSettings jp2pSettings = new JP2PSettings();
			jp2pSettings.setSignallingServer(stunServer(), stunPort());
			jp2pSettings.setStunServer(stunServer(), 3478);

			String bareJidName = CommonModelUtil.getBareJIDName(
					StringUtils.parseName(localJID), stunServer());
			jp2pSettings.setUser(bareJidName, password, resource);
			defaultJP2PProxy.setSettings(jp2pSettings);
			defaultJP2PProxy.connect();
		}
	}

}
