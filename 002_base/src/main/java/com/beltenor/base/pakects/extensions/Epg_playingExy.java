package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.util.CommonModelUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks a TV which channel it is playing; the request content is kept as received.
 */
public class Epg_playingExy extends TopCommonPacketExtension {
	/**
	 * Starts empty so a fresh request sends an empty element.
	 */
	private String payload = "";

	public Epg_playingExy() {
		super("query", "http://www.igrs.org/av/epg-play-request");
	}

	@Override
	public String payloadToXML() {
		return payload;
	}

	public void fromXML(XmlPullParser parser) throws Exception {
		// Keeps the inner XML verbatim so it is sent on unchanged.
		payload = CommonModelUtil.readInnerXml(parser);
	}
}
