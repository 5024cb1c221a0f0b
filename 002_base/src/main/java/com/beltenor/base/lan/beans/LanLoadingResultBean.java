/*
 * Reports the outcome of starting the LAN service as two items, an int reason and a running flag,
 * in a query element of the lan_service_loading namespace.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Result of a start of the LAN service: whether it runs, and the reason code.
 */
public class LanLoadingResultBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Public, so callers set the reason directly, while the running flag goes through its setter.
	 */
	public int reason;
	private boolean lanSerivceRunning;

	public void setLanSerivceRunning(boolean lanSerivceRunning) {
		this.lanSerivceRunning = lanSerivceRunning;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "reason", reason);
		CommonModelUtil.appendItem(sb, "lanSerivceRunning", lanSerivceRunning);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		// The item text is turned into an int by CommonModelUtil.toInt, with 0 given as the second
		// argument.
		reason = CommonModelUtil.toInt(items.get("reason"), 0);
		lanSerivceRunning = Boolean.parseBoolean(items.get("lanSerivceRunning"));
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/lan_service_loading";
	}
}
