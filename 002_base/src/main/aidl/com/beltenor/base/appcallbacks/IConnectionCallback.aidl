package com.beltenor.base.appcallbacks;

/* an app's listener for the XMPP session state */
interface IConnectionCallback {
	void onConnectionChanged(boolean connected);
}
