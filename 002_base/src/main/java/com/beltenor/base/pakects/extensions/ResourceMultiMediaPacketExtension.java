/*
 * Describes one playable item sent to a device: cid, gid, image URL, offset, title, type, file
 * size and a playNow flag, all kept as strings. payloadToXML writes each as an item and fromXML
 * reads the same eight names back, so after parsing the type string also feeds getFileType.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * A resource recommended to a device to play ("playto").
 */
public class ResourceMultiMediaPacketExtension extends TopCommonPacketExtension {
	private String cid;
	private String gid;
	private String imgurl;
	private String offset;
	private String title;
	private String type;
	private String filesize;
	private String playNow;

	public ResourceMultiMediaPacketExtension() {
		super("query", "http://www.igrs.org/av/playto");
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public void setPlayNow(String playNow) {
		this.playNow = playNow;
	}

	/** The file type given by the type value (or name). */
	public IgrsType.FileType getFileType() {
		// Resolved from the stored string on every call, so it reflects the latest setType or
		// fromXML.
		return IgrsTypeHelper.getFileType(type);
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "cid", cid);
		CommonModelUtil.appendItem(sb, "gid", gid);
		CommonModelUtil.appendItem(sb, "imgurl", imgurl);
		CommonModelUtil.appendItem(sb, "offset", offset);
		CommonModelUtil.appendItem(sb, "title", title);
		CommonModelUtil.appendItem(sb, "type", type);
		CommonModelUtil.appendItem(sb, "filesize", filesize);
		CommonModelUtil.appendItem(sb, "playNow", playNow);
		return sb.toString();
	}

	/**
	 * Each field is replaced, so a field absent from the XML becomes null even if a setter filled
	 * it earlier. Values are neither checked nor converted: filesize and offset stay text, and
	 * playNow is not parsed as a boolean here.
	 */
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getElementName(), null, null);
		cid = items.get("cid");
		gid = items.get("gid");
		imgurl = items.get("imgurl");
		offset = items.get("offset");
		title = items.get("title");
		type = items.get("type");
		filesize = items.get("filesize");
		playNow = items.get("playNow");
	}
}
