/*
 * Matches IQImpl packets by exact child element name and namespace. Filters with the same pair are
 * equal and have equal hashes, so one filter can stand in for another as a map key.
 */
package com.beltenor.base.protocol;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts an IQImpl whose child element and namespace are the given ones.
 */
public class IQImplFilter implements PacketFilter {
	private String childElement;
	private String namespace;

	public IQImplFilter(String childElement, String namespace) {
		this.childElement = childElement;
		this.namespace = namespace;
	}

	public boolean accept(Packet packet) {
		if (!(packet instanceof IQImpl))
			return false;
		IQImpl iq = (IQImpl) packet;
		// A filter built with a null name or namespace accepts nothing. Its equals still treats
		// two such filters as equal, because String.valueOf turns null into "null".
		return childElement != null && childElement.equals(iq.getChildElementName())
				&& namespace != null && namespace.equals(iq.getChildNamespace());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IQImplFilter))
			return false;
		IQImplFilter f = (IQImplFilter) o;
		return String.valueOf(childElement).equals(String.valueOf(f.childElement))
				&& String.valueOf(namespace).equals(String.valueOf(f.namespace));
	}

	@Override
	public int hashCode() {
		return String.valueOf(childElement).hashCode() * 31 + String.valueOf(namespace).hashCode();
	}
}
