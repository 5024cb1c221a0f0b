/*
 * Serves both directions of the AAA-info exchange: request starts as true, and a reply sets it to
 * false together with userId and fileType. payloadToXML writes the three items and fromXML reads
 * them back.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks a device for its current user ("AAA-info"); the answer carries request=false and the
 * user id.
 */
public class RequestTVInfoExt extends TopCommonPacketExtension {
	private boolean request = true;
	private String userId;
	private String fileType;

	public RequestTVInfoExt() {
		super("query", "http://www.igrs.org/av/AAA-info");
	}

	public boolean isRequest() {
		return request;
	}

	public void setRequest(boolean request) {
		this.request = request;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "request", request);
		CommonModelUtil.appendItem(sb, "userId", userId);
		CommonModelUtil.appendItem(sb, "fileType", fileType);
		return sb.toString();
	}

	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getElementName(), null, null);
		// An absent request item counts as true. Otherwise only "true" in any letter case gives
		// true, so "yes" or "1" read as false, that is, as a reply.
		request = items.get("request") == null || Boolean.parseBoolean(items.get("request"));
		userId = items.get("userId");
		fileType = items.get("fileType");
	}
}
