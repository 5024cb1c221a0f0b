/*
 * Carries the channel a TV is playing plus a request flag in a query element of the
 * epg-play-response namespace. payloadToXML writes four items and fromXML reads the same four
 * names back.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The channel a TV is playing: service id, frequency and name.
 */
public class EpgPlayingProgramBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	private String playServiceId;
	private String pushFrequency;
	private String playName;
	/**
	 * Set through setRequest; there is no getter, so it is seen again only through payloadToXML.
	 */
	private boolean request;

	public void setPlayServiceId(String playServiceId) {
		this.playServiceId = playServiceId;
	}

	public void setPushFrequency(String pushFrequency) {
		this.pushFrequency = pushFrequency;
	}

	public void setPlayName(String playName) {
		this.playName = playName;
	}

	public void setRequest(boolean request) {
		this.request = request;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "playServiceId", playServiceId);
		CommonModelUtil.appendItem(sb, "pushFrequency", pushFrequency);
		CommonModelUtil.appendItem(sb, "playName", playName);
		CommonModelUtil.appendItem(sb, "request", request);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		// Items missing from the input leave their string fields null.
		playServiceId = items.get("playServiceId");
		pushFrequency = items.get("pushFrequency");
		playName = items.get("playName");
		// An absent item, or any text other than true, parses to false.
		request = Boolean.parseBoolean(items.get("request"));
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/av/epg-play-response";
	}
}
