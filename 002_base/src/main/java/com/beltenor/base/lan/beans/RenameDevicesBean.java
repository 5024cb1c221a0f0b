/*
 * Carries one service name item in a query element of the lan/rename namespace.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks to rename this device on the LAN.
 */
public class RenameDevicesBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept non-null: it starts as an empty string, and fromXML turns a missing item into an empty
	 * string too, so getServiceName never answers null.
	 */
	private String serviceName = "";

	public String getServiceName() {
		return serviceName;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "serviceName", serviceName);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		serviceName = items.get("serviceName") == null ? "" : items.get("serviceName");
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/lan/rename";
	}
}
