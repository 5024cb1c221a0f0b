package com.beltenor.base.android.provider;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Makes an extension of a message's element in a registered namespace: getNamespace() is that
 * namespace (so Message.getExtension(ns) finds it), toXML() holds its inner XML.
 */
public class IgrsExtProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		// Name and namespace are read before parseInnerXML moves the parser away from the start
		// tag.
		String element = parser.getName();
		String namespace = parser.getNamespace();
		// The parser ends on the element's end tag, as Smack requires of a provider.
		final String body = IgrsIQProvider.parseInnerXML(parser);
		return new TopCommonPacketExtension(element, namespace) {
			@Override
			public String payloadToXML() {
				return body;
			}
		};
	}
}
