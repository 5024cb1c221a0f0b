/*
 * Writes the bare ping element as its child XML, and its Provider turns an incoming ping into a
 * new, empty PingIQ after stepping past the element.
 */
package com.beltenor.base.android.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * XMPP ping (XEP-0199): &lt;ping xmlns="urn:xmpp:ping"/&gt;.
 */
public class PingIQ extends IQ {
	public static final String ELEMENT = "ping";
	public static final String NAMESPACE = "urn:xmpp:ping";

	public PingIQ() {
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}

	/** makes a PingIQ of an incoming ping; registered with smack's ProviderManager */
	public static class Provider implements IQProvider {
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			// Reads on until the ping's own end tag at the starting depth, so the parser is left
			// on that tag even when the element has children.
			int depth = parser.getDepth();
			int event = parser.getEventType();
			while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth))
				event = parser.next();
			return new PingIQ();
		}
	}
}
