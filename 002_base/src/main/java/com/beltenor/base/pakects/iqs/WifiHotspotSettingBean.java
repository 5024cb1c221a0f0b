/*
 * Hotspot bean that serves as both request and answer. payloadToXML writes the mode by enum name,
 * the SSID, the password, the result and enabled flags, then one device item per connected client.
 * fromXML restores the mode, SSID and password.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Request to open or close the Wi-Fi hotspot or to list its clients, and its answer.
 */
public class WifiHotspotSettingBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;

	public enum ApActionMode {
		OPEN, CLOSE, QUERY
	}

	public ApActionMode defaultMode = ApActionMode.QUERY;
	public String ssid;
	public String pwd;
	public boolean result;
	public boolean isApEnabled;
	// the clients connected to the hotspot
	public List<String> devicesList = new ArrayList<String>();

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		// defaultMode must not be null here, because name() is called on it.
		addSingleItem(sb, "mode", defaultMode.name());
		addSingleItem(sb, "ssid", ssid);
		addSingleItem(sb, "pwd", pwd);
		addSingleItem(sb, "result", String.valueOf(result));
		addSingleItem(sb, "isApEnabled", String.valueOf(isApEnabled));
		for (String device : devicesList)
			addSingleItem(sb, "device", device);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = readItems(parser);
		String mode = items.get("mode");
		// The mode is reset to QUERY first and then matched case-insensitively. "open" gives OPEN,
		// while a missing or unknown mode such as "toggle" stays QUERY.
		defaultMode = ApActionMode.QUERY;
		for (ApActionMode m : ApActionMode.values()) {
			if (m.name().equalsIgnoreCase(mode))
				defaultMode = m;
		}
		ssid = items.get("ssid");
		pwd = items.get("pwd");
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/wifi_spot_setting_request";
	}
}
