/*
 * Describes a paged browse request: startIndex and pageSize pick the page, while type, filter and
 * sqlSelect narrow it. payloadToXML writes the five fields as items and fromXML reads them back
 * under the same item names, so renaming a name on one side breaks the round trip.
 */
package com.beltenor.base.lan.packet;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks a device for a page of its shared resources.
 */
public class ResourceRequestExt extends TopCommonPacketExtension {
	private int startIndex;
	private int pageSize;
	private String type;
	private String filter;
	private String sqlSelect;

	/**
	 * Uses the element name "query" like the other extensions; only the browse namespace tells
	 * this one apart.
	 */
	public ResourceRequestExt() {
		super("query", "http://www.igrs.org/av/browse");
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Maps the raw type string to a file type through IgrsTypeHelper on every call; the result is
	 * not cached.
	 */
	public IgrsType.FileType getFileType() {
		return IgrsTypeHelper.getFileType(type);
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getSqlSelect() {
		return sqlSelect;
	}

	public void setSqlSelect(String sqlSelect) {
		this.sqlSelect = sqlSelect;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "startIndex", startIndex);
		CommonModelUtil.appendItem(sb, "pageSize", pageSize);
		CommonModelUtil.appendItem(sb, "type", type);
		CommonModelUtil.appendItem(sb, "filter", filter);
		CommonModelUtil.appendItem(sb, "sqlSelect", sqlSelect);
		return sb.toString();
	}

	/**
	 * Every field is overwritten rather than kept. Both counts get 0 as the toInt default, and any
	 * string item absent from the map becomes null.
	 */
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getElementName(), null, null);
		startIndex = CommonModelUtil.toInt(items.get("startIndex"), 0);
		pageSize = CommonModelUtil.toInt(items.get("pageSize"), 0);
		type = items.get("type");
		filter = items.get("filter");
		sqlSelect = items.get("sqlSelect");
	}
}
