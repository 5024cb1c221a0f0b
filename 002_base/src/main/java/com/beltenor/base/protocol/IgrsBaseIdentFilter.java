/*
 * Picks out messages for one consumer by reading their mxa:ident extension and comparing its
 * namespace and token with the filter's own. accept reuses equals by wrapping the extension's pair
 * in a fresh filter, so matching and equality follow one rule.
 */
package com.beltenor.base.protocol;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts a message whose MXAIdentExtension names the given consumer namespace and token.
 * Equal filters are those with the same namespace and token.
 */
public class IgrsBaseIdentFilter implements PacketFilter {
	private String namespace;
	private String token;

	public IgrsBaseIdentFilter(String namespace, String token) {
		this.namespace = namespace;
		this.token = token;
	}

	public boolean accept(Packet packet) {
		if (!(packet instanceof Message))
			return false;
		Object ext = packet.getExtension(MXAIdentExtension.ELEMENT, MXAIdentExtension.NAMESPACE);
		// A message with no such extension, or with one parsed into another class, is refused.
		if (!(ext instanceof MXAIdentExtension))
			return false;
		MXAIdentExtension mie = (MXAIdentExtension) ext;
		return equals(new IgrsBaseIdentFilter(mie.getConsumerNamespace(), mie.getToken()));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IgrsBaseIdentFilter))
			return false;
		IgrsBaseIdentFilter f = (IgrsBaseIdentFilter) o;
		// Through String.valueOf, null equals null, so a filter with a null token matches an
		// extension that had no token element.
		return String.valueOf(namespace).equals(String.valueOf(f.namespace))
				&& String.valueOf(token).equals(String.valueOf(f.token));
	}

	@Override
	public int hashCode() {
		return String.valueOf(namespace).hashCode() * 31 + String.valueOf(token).hashCode();
	}
}
