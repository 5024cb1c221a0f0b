/*
 * Writes the local path and the share address as two items of a query element in the
 * relocalAddress namespace, and reads both back from the parsed items.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks for the HTTP share address of a local path (absolutePath, relative to the share root); the answer carries it in acessAddress.
 */
public class ResouceLocalAddressUrlBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	private String absolutePath;
	/**
	 * Has only a setter, while absolutePath has only a getter, so a bean built locally leaves the
	 * path null unless fromXML fills it.
	 */
	private String acessAddress;

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAcessAddress(String acessAddress) {
		this.acessAddress = acessAddress;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "absolutePath", absolutePath);
		CommonModelUtil.appendItem(sb, "acessAddress", acessAddress);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		absolutePath = items.get("absolutePath");
		// Missing items leave their fields null.
		acessAddress = items.get("acessAddress");
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/relocalAddress";
	}
}
