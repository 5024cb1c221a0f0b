/*
 * Sends one boolean, the closing flag, as an item of a query element in the lan_service_closing
 * namespace, and reads it back from the parsed items.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Tells the applications that the LAN service is closing.
 */
public class CloseLanServiceBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	private boolean lanSerivceClosing;

	public void setLanSerivceClosing(boolean lanSerivceClosing) {
		this.lanSerivceClosing = lanSerivceClosing;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "lanSerivceClosing", lanSerivceClosing);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		// When the item is missing, Boolean.parseBoolean(null) gives false, so an absent flag
		// reads as not closing.
		lanSerivceClosing = Boolean.parseBoolean(items.get("lanSerivceClosing"));
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/lan_service_closing";
	}
}
