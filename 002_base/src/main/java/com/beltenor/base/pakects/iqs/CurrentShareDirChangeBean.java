/*
 * Share-directory notice holding a path and a SHARING or REVOKING setting. payloadToXML writes
 * both as items, and fromXML turns the setting text back into the enum.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Tells the applications that the shared directory is now shared (with its path) or revoked.
 */
public class CurrentShareDirChangeBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	private String currentDir;
	private ShareSetting shareSetting;

	/**
	 * The constant names are the text sent over the wire, so renaming one changes both what is
	 * sent and what fromXML accepts.
	 */
	public enum ShareSetting {
		SHARING, REVOKING
	}

	public void setCurrentDir(String currentDir) {
		this.currentDir = currentDir;
	}

	public void setShareSetting(ShareSetting shareSetting) {
		this.shareSetting = shareSetting;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "currentDir", currentDir);
		CommonModelUtil.appendItem(sb, "shareSetting", shareSetting);
		return sb.toString();
	}

	/**
	 * The enum is matched by exact constant name. "SHARING" works, while "sharing" or any other
	 * text makes valueOf throw IllegalArgumentException out of fromXML; an absent setting gives
	 * null.
	 */
	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		currentDir = items.get("currentDir");
		shareSetting = items.get("shareSetting") == null ? null : ShareSetting.valueOf(items.get("shareSetting"));
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/lan/shareDirectory";
	}
}
