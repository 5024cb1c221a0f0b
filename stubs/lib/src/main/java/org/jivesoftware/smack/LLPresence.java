// Stand-in for the link-local XMPP layer's presence (org.jivesoftware.smack.LLPresence).
package org.jivesoftware.smack;

import java.util.HashMap;
import java.util.Map;

/**
 * One peer on the LAN (or this host): its service name, host and port, and the TXT record data.
 */
public class LLPresence {
	private String serviceName;
	private String nick;
	private String type;
	private String node;
	private String host;
	private int port;

	public LLPresence(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	int getPort() {
		return port;
	}

	void setPort(int port) {
		this.port = port;
	}

	/** The TXT record (XEP-0174 keys plus "type"). */
	Map<String, String> toTXT() {
		Map<String, String> txt = new HashMap<String, String>();
		txt.put("txtvers", "1");
		txt.put("port.p2pj", String.valueOf(port));
		txt.put("status", "avail");
		if (nick != null)
			txt.put("1st", nick);
		if (node != null)
			txt.put("node", node);
		if (type != null)
			txt.put("type", type);
		return txt;
	}

	/** Takes the known (non-null) data of other; true if anything changed. */
	boolean update(LLPresence other) {
		boolean changed = false;
		if (other.nick != null && !other.nick.equals(nick)) {
			nick = other.nick;
			changed = true;
		}
		if (other.type != null && !other.type.equals(type)) {
			type = other.type;
			changed = true;
		}
		if (other.node != null && !other.node.equals(node)) {
			node = other.node;
			changed = true;
		}
		if (other.host != null && !other.host.equals(host)) {
			host = other.host;
			changed = true;
		}
		if (other.port > 0 && other.port != port) {
			port = other.port;
			changed = true;
		}
		return changed;
	}
}
