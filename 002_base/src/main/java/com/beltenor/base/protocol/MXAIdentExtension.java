/*
 * Writes and reads the <x xmlns="mxa:ident"> element that tags a message with a consumer namespace
 * and a token. toXML emits the <namespace> and <token> children only for non-null values. The
 * nested Provider reads them back and leaves absent ones null, so nulls stay null across a round
 * trip.
 */
package com.beltenor.base.protocol;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;x xmlns="mxa:ident"&gt; names the consumer namespace and token of the app a message is for.
 */
public class MXAIdentExtension implements PacketExtension {
	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "mxa:ident";

	private String consumerNamespace;
	private String token;

	public MXAIdentExtension(String consumerNamespace, String token) {
		this.consumerNamespace = consumerNamespace;
		this.token = token;
	}

	public String getConsumerNamespace() {
		return consumerNamespace;
	}

	public String getToken() {
		return token;
	}

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// Example: namespace "a&b" and token "1" give <x
		// xmlns="mxa:ident"><namespace>a&amp;b</namespace><token>1</token></x>.
		sb.append('<').append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		if (consumerNamespace != null)
			sb.append("<namespace>").append(StringUtils.escapeForXML(consumerNamespace)).append("</namespace>");
		if (token != null)
			sb.append("<token>").append(StringUtils.escapeForXML(token)).append("</token>");
		sb.append("</").append(ELEMENT).append('>');
		return sb.toString();
	}

	/** parses the extension; registered with smack's ProviderManager for x / mxa:ident */
	public static class Provider implements PacketExtensionProvider {
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			String ns = null;
			String tk = null;
			// The parser starts on the <x> start tag. The loop stops at the matching end tag,
			// found by depth, and children other than namespace and token are skipped.
			int depth = parser.getDepth();
			int event = parser.next();
			while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				if (event == XmlPullParser.START_TAG) {
					// nextText leaves the parser on the child's end tag, so the next() below moves
					// on past it.
					if ("namespace".equals(parser.getName()))
						ns = parser.nextText();
					else if ("token".equals(parser.getName()))
						tk = parser.nextText();
				}
				event = parser.next();
			}
			return new MXAIdentExtension(ns, tk);
		}
	}
}
