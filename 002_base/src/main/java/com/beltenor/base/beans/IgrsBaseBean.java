package com.beltenor.base.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * An XML payload bean: its payload goes inside &lt;childElement xmlns="namespace"&gt;, and fromXML
 * reads it back from a parser set on the IQ.
 */
public abstract class IgrsBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String from;
	private String id;

	public abstract String payloadToXML();

	public abstract void fromXML(XmlPullParser parser) throws Exception;

	public abstract String getChildElement();

	public abstract String getNamespace();

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** appends &lt;tag&gt;value&lt;/tag&gt;; a null value is left out */
	protected void addSingleItem(StringBuilder sb, String tag, String value) {
		if (value == null)
			return;
		// The value is XML-escaped; the tag is written as given.
		sb.append('<').append(tag).append('>').append(StringUtils.escapeForXML(value)).append("</").append(tag).append('>');
	}

	/** the text of each element inside the child element, by tag name, read up to its end */
	protected Map<String, String> readItems(XmlPullParser parser) throws Exception {
		Map<String, String> items = new HashMap<String, String>();
		String tag = null;
		// Reads from the parser's current position; texts are keyed by their own tag name, so a
		// tag seen twice has its texts joined.
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.TEXT && tag != null) {
				String text = items.get(tag);
				items.put(tag, text == null ? parser.getText() : text + parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				// Stops at the child element's end tag and leaves the parser there; without this
				// the loop would read on to the end of the document.
				if (parser.getName().equals(getChildElement()))
					break;
				// Text after a closing tag belongs to no item.
				tag = null;
			}
		}
		return items;
	}
}
