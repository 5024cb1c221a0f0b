/*
 * Login or logout request carrying the flag, the user name and the password as items; fromXML
 * reads the same three names back under the want_login namespace.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Request to log in to the server with a user (or, with isLoginOrDisconnect false, to log out).
 */
public class UserWanLoginBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;

	public boolean isLoginOrDisconnect;
	public String userName;
	public String userPassword;

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		addSingleItem(sb, "isLoginOrDisconnect", String.valueOf(isLoginOrDisconnect));
		addSingleItem(sb, "userName", userName);
		addSingleItem(sb, "userPassword", userPassword);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = readItems(parser);
		// A missing flag, or any value other than "true", parses as false, so an incomplete
		// request reads as a logout rather than a login.
		isLoginOrDisconnect = Boolean.parseBoolean(items.get("isLoginOrDisconnect"));
		userName = items.get("userName");
		userPassword = items.get("userPassword");
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/user/want_login";
	}
}
