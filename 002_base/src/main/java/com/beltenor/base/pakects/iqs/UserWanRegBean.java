/*
 * Registration request with a user name and password, written as two items under a "query" child
 * in the register namespace and read back by fromXML.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Request to register a user at the account portal.
 */
public class UserWanRegBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;

	public String userName;
	public String password;

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		addSingleItem(sb, "userName", userName);
		addSingleItem(sb, "password", password);
		return sb.toString();
	}

	/**
	 * Both fields are replaced; an absent item leaves null in its field.
	 */
	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = readItems(parser);
		userName = items.get("userName");
		password = items.get("password");
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/user/register";
	}
}
