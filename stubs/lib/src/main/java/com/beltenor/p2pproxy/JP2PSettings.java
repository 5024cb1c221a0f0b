// Stand-in for the P2P proxy library's settings (com.beltenor.p2pproxy.JP2PSettings).
package com.beltenor.p2pproxy;

/**
 * Where the proxy logs in (signalling server) and as whom.
 */
public class JP2PSettings {
	String signallingHost;
	int signallingPort;
	String stunHost;
	int stunPort;
	String user;
	String password;
	String resource;

	public JP2PSettings() {
	}

	public void setSignallingServer(String host, int port) {
		this.signallingHost = host;
		this.signallingPort = port;
	}

	/** Kept for the settings' sake: the stand-in relays through the signalling server, it does no STUN. */
	public void setStunServer(String host, int port) {
		this.stunHost = host;
		this.stunPort = port;
	}

	public void setUser(String bareJid, String password, String resource) {
		this.user = bareJid;
		this.password = password;
		this.resource = resource;
	}

	/** The full JID the proxy logs in with. */
	String getJid() {
		return resource == null || resource.length() == 0 ? user : user + "/" + resource;
	}
}
