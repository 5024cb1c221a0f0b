/*
 * Base of the packet extensions: a subclass fixes the element name and namespace in its
 * constructor and supplies only the inner XML, while toXML adds the wrapping element.
 */
package com.beltenor.base.pakects;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A packet extension &lt;elementName xmlns="namespace"&gt; whose inner XML is payloadToXML().
 */
public abstract class TopCommonPacketExtension implements PacketExtension {
	private String elementName;
	private String namespace;

	public TopCommonPacketExtension(String elementName, String namespace) {
		this.elementName = elementName;
		this.namespace = namespace;
	}

	public abstract String payloadToXML();

	public String getElementName() {
		return elementName;
	}

	public String getNamespace() {
		return namespace;
	}

	/**
	 * Changes the xmlns written by every later toXML call on this instance.
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String toXML() {
		String payload = payloadToXML();
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(elementName).append(" xmlns=\"").append(namespace).append("\">");
		// A null payload yields an empty element, for example <query xmlns="ns"></query>.
		if (payload != null)
			sb.append(payload);
		sb.append("</").append(elementName).append('>');
		return sb.toString();
	}
}
