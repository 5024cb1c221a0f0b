/*
 * An IQ whose child element is rebuilt from a stored element name, namespace and raw inner XML.
 * fromXMPPIQ copies an IgrsBaseQuery into the packet and toXMPPIQ copies it back out.
 * getChildElementXML wraps the payload in the element when one is named. The nested Provider
 * re-serialises everything inside an incoming child element as text and returns a new IQImpl that
 * carries that element's name and namespace.
 */
package com.beltenor.base.protocol;

import com.beltenor.base.parcelable.IgrsBaseQuery;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * An IQ whose child element carries a raw XML payload; it bridges smack packets and the
 * IgrsBaseQuery parcelable.
 */
public class IQImpl extends IQ {
	private String childElement;
	private String namespace;
	private String payload;

	/**
	 * Only the payload is set and childElement stays null, so getChildElementXML returns the
	 * payload itself as the whole child XML.
	 */
	public IQImpl(String payload) {
		this.payload = payload;
	}

	public IQImpl(String childElement, String namespace, String payload) {
		this.childElement = childElement;
		this.namespace = namespace;
		this.payload = payload;
	}

	public void fromXMPPIQ(IgrsBaseQuery iq) {
		setFrom(iq.from);
		setTo(iq.to);
		// When the text is null, or fromString gives null, the packet keeps the type it already
		// has.
		if (iq.type != null) {
			IQ.Type type = IQ.Type.fromString(iq.type);
			if (type != null)
				setType(type);
		}
		if (iq.packetID != null)
			setPacketID(iq.packetID);
		childElement = iq.childElement;
		namespace = iq.namespace;
		payload = iq.payload;
	}

	public IgrsBaseQuery toXMPPIQ() {
		IgrsBaseQuery iq = new IgrsBaseQuery();
		iq.from = getFrom();
		iq.to = getTo();
		iq.type = getType().toString();
		iq.packetID = getPacketID();
		iq.childElement = childElement;
		iq.namespace = namespace;
		iq.payload = payload;
		return iq;
	}

	public String getChildElementName() {
		return childElement;
	}

	public String getChildNamespace() {
		return namespace;
	}

	@Override
	public String getChildElementXML() {
		if (childElement == null)
			return payload;
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(childElement);
		// Example: childElement "query", namespace "ns" and payload "<a/>" give <query
		// xmlns="ns"><a/></query>.
		if (namespace != null)
			sb.append(" xmlns=\"").append(StringUtils.escapeForXML(namespace)).append('"');
		sb.append('>');
		if (payload != null)
			sb.append(payload);
		sb.append("</").append(childElement).append('>');
		return sb.toString();
	}

	/**
	 * Makes an IQImpl of an incoming IQ: the child's inner XML is kept as the payload. Registered
	 * with smack's ProviderManager per child element and namespace.
	 */
	public static class Provider implements IQProvider {
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			String element = parser.getName();
			String ns = parser.getNamespace();
			StringBuilder sb = new StringBuilder();
			// The loop ends only at the END_TAG at the child's own depth, so a nested element of
			// the same name doesn't stop it early. The parser is left on the child's closing tag.
			int depth = parser.getDepth();
			int event = parser.next();
			while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				if (event == XmlPullParser.START_TAG) {
					sb.append('<').append(qName(parser.getPrefix(), parser.getName()));
					// namespaces declared on this element
					int d = parser.getDepth();
					// The namespace counts at depth d-1 and d bound the declarations made on this
					// element alone, so each xmlns is written once, on the element that declared
					// it.
					for (int i = parser.getNamespaceCount(d - 1); i < parser.getNamespaceCount(d); i++) {
						String prefix = parser.getNamespacePrefix(i);
						sb.append(prefix == null ? " xmlns" : " xmlns:" + prefix).append("=\"")
								.append(StringUtils.escapeForXML(parser.getNamespaceUri(i))).append('"');
					}
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						sb.append(' ').append(qName(parser.getAttributePrefix(i), parser.getAttributeName(i)))
								.append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append('"');
					}
					sb.append('>');
				} else if (event == XmlPullParser.END_TAG) {
					sb.append("</").append(qName(parser.getPrefix(), parser.getName())).append('>');
				} else if (event == XmlPullParser.TEXT) {
					// The parser hands text back unescaped, so it is escaped again before it is
					// put back into XML.
					sb.append(StringUtils.escapeForXML(parser.getText()));
				}
				event = parser.next();
			}
			return new IQImpl(element, ns, sb.toString());
		}

		private static String qName(String prefix, String name) {
			return prefix == null || prefix.length() == 0 ? name : prefix + ":" + name;
		}
	}
}
