/*
 * Carries a query for the devices bound to the user, together with its answer. payloadToXML writes
 * the requestOnlyOnLine flag and then one device element per entry in resourceList, giving each
 * entry's name, id, type and status. fromXML reads back only the flag, from the items that
 * readItems collects. The child element is query, in the request_reply namespace.
 */
package com.beltenor.base.wan.binds;

import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.beans.IgrsBaseBean;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Request for the devices bound to the user (optionally only those online), and its answer.
 */
public class BindDevicesInfoBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;

	private boolean requestOnlyOnLine;
	private List<DeviceInfo> resourceList = new ArrayList<DeviceInfo>();

	public boolean isRequestOnlyOnLine() {
		return requestOnlyOnLine;
	}

	public List<DeviceInfo> getResourceList() {
		return resourceList;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		addSingleItem(sb, "requestOnlyOnLine", String.valueOf(requestOnlyOnLine));
		for (DeviceInfo info : resourceList) {
			sb.append("<device>");
			addSingleItem(sb, "name", info.name);
			addSingleItem(sb, "deviceid", info.deviceid);
			// An unset type or status is passed on as null rather than as an enum name.
			addSingleItem(sb, "type", info.type == null ? null : info.type.name());
			addSingleItem(sb, "status", info.status == null ? null : info.status.name());
			sb.append("</device>");
		}
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		// A missing item reaches Boolean.parseBoolean as null, which gives false.
		requestOnlyOnLine = Boolean.parseBoolean(readItems(parser).get("requestOnlyOnLine"));
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/device/request_reply";
	}
}
