/*
 * Password-change bean holding the user, the new password and the old password. payloadToXML
 * writes them through addSingleItem, and fromXML reads the same names from readItems, all under a
 * "query" child in the update_user_password namespace.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Request to change a portal user's password.
 */
public class ChangeUserPasswordBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;

	private String user;
	private String password;
	private String oldPassword;

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		addSingleItem(sb, "user", user);
		addSingleItem(sb, "password", password);
		addSingleItem(sb, "oldPassword", oldPassword);
		return sb.toString();
	}

	/**
	 * The class has no setters, so fromXML is the only place that assigns these fields; any absent
	 * item becomes null.
	 */
	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = readItems(parser);
		user = items.get("user");
		password = items.get("password");
		oldPassword = items.get("oldPassword");
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/av/update_user_password";
	}
}
