/*
 * Request for a page of EPG programs, filtered by channel (serviceId), event, search word or a
 * start and end time. payloadToXML writes the public fields as items and fromXML reads them back.
 * Unlike ResourceRequestExt, reading applies page defaults of 1 and 10.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks a TV for a page of its EPG programs, by event, channel, search word or time span.
 */
public class EpgProgramListRequestExt extends TopCommonPacketExtension {
	public String serviceId;
	public String eventId;
	public String searchWord;
	public String startTime;
	public String endTime;
	public int currentPage;
	public int pageSize;

	public EpgProgramListRequestExt() {
		super("query", "http://www.igrs.org/av/epg-info-request");
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "serviceId", serviceId);
		CommonModelUtil.appendItem(sb, "eventId", eventId);
		CommonModelUtil.appendItem(sb, "searchWord", searchWord);
		CommonModelUtil.appendItem(sb, "startTime", startTime);
		CommonModelUtil.appendItem(sb, "endTime", endTime);
		CommonModelUtil.appendItem(sb, "currentPage", currentPage);
		CommonModelUtil.appendItem(sb, "pageSize", pageSize);
		return sb.toString();
	}

	/**
	 * Every field is reassigned: absent strings become null, while currentPage and pageSize get 1
	 * and 10 as toInt defaults. A request without paging items therefore reads as page 1 of 10
	 * entries.
	 */
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getElementName(), null, null);
		serviceId = items.get("serviceId");
		eventId = items.get("eventId");
		searchWord = items.get("searchWord");
		startTime = items.get("startTime");
		endTime = items.get("endTime");
		currentPage = CommonModelUtil.toInt(items.get("currentPage"), 1);
		pageSize = CommonModelUtil.toInt(items.get("pageSize"), 10);
	}
}
