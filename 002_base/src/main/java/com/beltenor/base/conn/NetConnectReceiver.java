/*
 * Turns each connectivity broadcast into a Message with what 45, sent to the handler given at
 * construction, whose Bundle carries the boolean keys "internetState" and "lanState". The active
 * network decides the values: with none or an unavailable one both keys are false, otherwise they
 * follow whether that network is connected. Wi-Fi network-state broadcasts also pass their
 * NetworkInfo extra to handleNetworkStateChanged first.
 */
package com.beltenor.base.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beltenor.base.util.CommonModelUtil;

public class NetConnectReceiver extends BroadcastReceiver {
	private Handler xmppResults;

	public NetConnectReceiver(Handler resultsHandler) {
		xmppResults = resultsHandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi state broadcasts carry the NetworkInfo extra read here; every action, this
		// one included, then goes on to the active-network check below.
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo netInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			handleNetworkStateChanged(netInfo);
		}
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			Message msg = new Message();
			msg.what = 45;
			Bundle bundle = new Bundle();
			msg.setData(bundle);
			
			// A connected mobile network sets internetState true, but the next branch overwrites
			// it whenever it runs.
			if( connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
				bundle.putBoolean("internetState", true);
			}
			// This holds whenever the active network is connected, so both keys become true then;
			// the else-if runs only with info not connected, so it writes both keys false.
			// Example: mobile connected, active network not connected, Wi-Fi check false leaves
			// internetState true and lanState absent.
			if ((connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
					&& connManager.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).isConnected())
					|| info.isConnected()) {
				bundle.putBoolean("internetState", info.isConnected());
				bundle.putBoolean("lanState", info.isConnected());
			} else if( CommonModelUtil.isWifiEnableAndConnected(context) ) {
				bundle.putBoolean("internetState", info.isConnected());
				bundle.putBoolean("lanState", info.isConnected());
			}
			xmppResults.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 45;
			Bundle bundle = new Bundle();
			bundle.putBoolean("internetState", false);
			bundle.putBoolean("lanState", false);
			msg.setData(bundle);
			xmppResults.sendMessage(msg);
		}
	}
	
	private void handleNetworkStateChanged(NetworkInfo network) {
		NetworkInfo.DetailedState state = network.getDetailedState();
	}
}
