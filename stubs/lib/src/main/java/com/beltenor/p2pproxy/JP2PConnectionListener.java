// Stand-in for the P2P proxy library's connection listener (com.beltenor.p2pproxy.JP2PConnectionListener).
package com.beltenor.p2pproxy;

/**
 * Told when a relayed connection to the counterpart is up, and when it ends or fails (err != 0).
 */
public interface JP2PConnectionListener {
	void onConnect(JP2PConnection conn);

	void onDisconnect(JP2PConnection conn, int err);
}
