/*
 * Sends a path or address string and a file type as items of a query element in the
 * resource_lan_tranfer namespace, with the type written as its int value.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns a shared local path into its HTTP address and file type (a null address when it is outside the share).
 */
public class LocalResourceTransformBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	public String inputStrOrAddress;
	/**
	 * Starts as unknown; fromXML replaces it with whatever IgrsTypeHelper.getFileType makes of the
	 * item text.
	 */
	public IgrsType.FileType fileType = IgrsType.FileType.unknown;

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "inputStrOrAddress", inputStrOrAddress);
		// A null type is handed to appendItem as null, so getTypeValue is never called on null.
		CommonModelUtil.appendItem(sb, "fileType", fileType == null ? null : fileType.getTypeValue());
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		inputStrOrAddress = items.get("inputStrOrAddress");
		fileType = IgrsTypeHelper.getFileType(items.get("fileType"));
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/spec2.0/resource_lan_tranfer";
	}
}
