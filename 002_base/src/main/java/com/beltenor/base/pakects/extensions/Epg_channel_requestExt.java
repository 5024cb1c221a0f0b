/*
 * Request for a page of the channel list that holds only currentPage and pageSize, which
 * payloadToXML writes and fromXML reads under the same item names.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks a TV for a page of its channel list.
 */
public class Epg_channel_requestExt extends TopCommonPacketExtension {
	public int currentPage;
	public int pageSize;

	public Epg_channel_requestExt() {
		super("query", "http://www.igrs.org/av/epg-service-request");
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "currentPage", currentPage);
		CommonModelUtil.appendItem(sb, "pageSize", pageSize);
		return sb.toString();
	}

	/**
	 * 1 and 10 are passed to toInt as defaults, so a request that omits paging reads as the first
	 * page of ten channels.
	 */
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getElementName(), null, null);
		currentPage = CommonModelUtil.toInt(items.get("currentPage"), 1);
		pageSize = CommonModelUtil.toInt(items.get("pageSize"), 10);
	}
}
