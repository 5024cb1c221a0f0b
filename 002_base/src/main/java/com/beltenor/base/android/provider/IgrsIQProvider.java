package com.beltenor.base.android.provider;

import com.beltenor.base.pakects.TopBaseIQ;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Makes a TopBaseIQ of an IQ in a registered namespace: its namespace is the child element's, its
 * body the child element's inner XML.
 */
public class IgrsIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// Read before parseInnerXML moves the parser off the child element's start tag.
		String element = parser.getName();
		String namespace = parser.getNamespace();
		final String body = parseInnerXML(parser);
		return new TopBaseIQ(null, element, namespace) {
			@Override
			public String payloadToXML() {
				return body;
			}
		};
	}

	/**
	 * The inner XML of the element the parser stands on (namespace-aware parser); leaves the parser
	 * on its end tag.
	 */
	static String parseInnerXML(XmlPullParser parser) throws Exception {
		StringBuilder xml = new StringBuilder();
		int depth = parser.getDepth();
		// the namespace of each open element, innermost last
		List<String> namespaces = new ArrayList<String>();
		// Seeded with the outer element's namespace, so a child in that same namespace is written
		// without xmlns.
		namespaces.add(parser.getNamespace());
		int event = parser.next();
		// Stops on the outer element's end tag, which is left out of the result.
		while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.START_TAG) {
				String namespace = parser.getNamespace();
				xml.append('<').append(parser.getName());
				// an element declares its namespace where it differs from its parent's
				if (!namespace.equals(namespaces.get(namespaces.size() - 1)))
					xml.append(" xmlns=\"").append(StringUtils.escapeForXML(namespace)).append('"');
				namespaces.add(namespace);
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					xml.append(' ').append(parser.getAttributeName(i)).append("=\"")
							.append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append('"');
				}
				xml.append('>');
			} else if (event == XmlPullParser.END_TAG) {
				// Popped on each end tag, keeping the list in step with the open elements.
				namespaces.remove(namespaces.size() - 1);
				xml.append("</").append(parser.getName()).append('>');
			} else if (event == XmlPullParser.TEXT) {
				// The text is escaped again because the parser unescapes it: "a &amp; b" is read
				// as "a & b" and written back as "a &amp; b".
				xml.append(StringUtils.escapeForXML(parser.getText()));
			}
			event = parser.next();
		}
		return xml.toString();
	}
}
