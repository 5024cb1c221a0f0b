/*
 * Reply carrying the page count of a channel list. payloadToXML writes pagesTotal as one item and
 * fromXML reads it back.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The number of pages of the channel list of a TV.
 */
public class EpgTotalPagesBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	public int pagesTotal;

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "pagesTotal", pagesTotal);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		// Items are read from the child element named by getChildElement. A missing or unreadable
		// count is given 0 as the toInt default.
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		pagesTotal = CommonModelUtil.toInt(items.get("pagesTotal"), 0);
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/av/epg-channel-total-response";
	}
}
