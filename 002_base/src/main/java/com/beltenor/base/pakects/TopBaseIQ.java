package com.beltenor.base.pakects;

import org.jivesoftware.smack.packet.IQ;

/**
 * An IQ to the JID given first whose child &lt;childElement xmlns="namespace"&gt; holds
 * payloadToXML().
 */
public abstract class TopBaseIQ extends IQ {
	private String childElement;
	private String namespace;

	public TopBaseIQ(String to, String childElement, String namespace) {
		setTo(to);
		this.childElement = childElement;
		this.namespace = namespace;
	}

	public abstract String payloadToXML();

	/**
	 * A null payload gives an empty child element.
	 */
	@Override
	public String getChildElementXML() {
		String payload = payloadToXML();
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(childElement).append(" xmlns=\"").append(namespace).append("\">");
		if (payload != null)
			sb.append(payload);
		sb.append("</").append(childElement).append('>');
		return sb.toString();
	}

	public String getNamespace() {
		return namespace;
	}

	/** the inner XML of the child element */
	public String getBody() {
		return payloadToXML();
	}
}
