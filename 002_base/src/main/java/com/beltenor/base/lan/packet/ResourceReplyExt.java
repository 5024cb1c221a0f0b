/*
 * Carries a list of shared-resource records as a "query" extension. payloadToXML writes one
 * resource element per ResourceInfo, holding name, path, type and size items. fromXML reads
 * resource records back into the same list.
 */
package com.beltenor.base.lan.packet;

import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.util.CommonModelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The resources a device shares, in answer to a ResourceRequestExt.
 */
public class ResourceReplyExt extends TopCommonPacketExtension {
	private final List<ResourceInfo> resourceList = new ArrayList<ResourceInfo>();

	public ResourceReplyExt() {
		super("query", "http://www.igrs.org/av/resources");
	}

	/**
	 * Returns the live list, so entries added through it appear in the next payloadToXML.
	 */
	public List<ResourceInfo> getResourceList() {
		return resourceList;
	}

	/**
	 * A null list is ignored; entries are appended, so earlier entries and duplicates stay.
	 */
	public void addResourceAllInfo(List<ResourceInfo> list) {
		if (list != null)
			resourceList.addAll(list);
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		for (ResourceInfo info : resourceList) {
			sb.append("<resource>");
			CommonModelUtil.appendItem(sb, "name", info.getName());
			CommonModelUtil.appendItem(sb, "path", info.getPath());
			CommonModelUtil.appendItem(sb, "type", info.getType());
			CommonModelUtil.appendItem(sb, "size", info.getSize());
			sb.append("</resource>");
		}
		return sb.toString();
	}

	/**
	 * Appends to the list without clearing it first. A missing or non-numeric size, such as "12k",
	 * leaves size at 0, because Long.parseLong throws NumberFormatException on null as well.
	 */
	public void fromXML(XmlPullParser parser) throws Exception {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		CommonModelUtil.readItems(parser, getElementName(), "resource", records);
		for (Map<String, String> record : records) {
			long size = 0;
			try {
				size = Long.parseLong(record.get("size"));
			} catch (NumberFormatException e) {
				// no size
			}
			resourceList.add(new ResourceInfo(record.get("name"), record.get("path"), CommonModelUtil.toInt(record.get("type"), 0), size));
		}
	}
}
