/*
 * Writes the add-or-remove flag and the service name as single items, then one device element
 * holding a name item for each connected device. fromXML reads the plain items and collects the
 * device records back into deviceList.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The devices connected to this host; on a change it also tells whether one was added or
 * removed, and the service name it concerns.
 */
public class ConnectHostDevicesBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Public and mutable; fromXML appends to it, so parsing into a bean that already holds names
	 * keeps the old ones too.
	 */
	public List<String> deviceList = new ArrayList<String>();
	public boolean isAddOrRemove;
	public String prviousServiceName;

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "isAddOrRemove", isAddOrRemove);
		CommonModelUtil.appendItem(sb, "prviousServiceName", prviousServiceName);
		for (String device : deviceList) {
			sb.append("<device>");
			CommonModelUtil.appendItem(sb, "name", device);
			sb.append("</device>");
		}
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), "device", records);
		isAddOrRemove = Boolean.parseBoolean(items.get("isAddOrRemove"));
		prviousServiceName = items.get("prviousServiceName");
		for (Map<String, String> record : records) {
			// A device record without a name item is skipped, so deviceList may hold fewer entries
			// than there were device elements.
			if (record.get("name") != null)
				deviceList.add(record.get("name"));
		}
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/spec2.0/lan_service_connectDVC_response";
	}
}
