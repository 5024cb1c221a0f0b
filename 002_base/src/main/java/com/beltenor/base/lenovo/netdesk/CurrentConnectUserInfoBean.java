/*
 * Query bean for the connected user. payloadToXML writes facotryCode, userName and token as single
 * items under a "query" child in the user_request namespace, and fromXML reads the same three
 * names back.
 */
package com.beltenor.base.lenovo.netdesk;

import com.beltenor.base.beans.IgrsBaseBean;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Request for the user connected to the server, answered with its name and cloud token.
 */
public class CurrentConnectUserInfoBean extends IgrsBaseBean implements Cloneable {
	private static final long serialVersionUID = 1L;

	private String facotryCode;
	private String userName;
	private String token;

	public String getFacotryCode() {
		return facotryCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Works because this class implements Cloneable; super.clone copies the three string
	 * references field by field.
	 */
	@Override
	public CurrentConnectUserInfoBean clone() throws CloneNotSupportedException {
		return (CurrentConnectUserInfoBean) super.clone();
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		addSingleItem(sb, "facotryCode", facotryCode);
		addSingleItem(sb, "userName", userName);
		addSingleItem(sb, "token", token);
		return sb.toString();
	}

	/**
	 * Overwrites all three fields, so a field absent from the XML becomes null instead of keeping
	 * its old value.
	 */
	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = readItems(parser);
		facotryCode = items.get("facotryCode");
		userName = items.get("userName");
		token = items.get("token");
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/user/user_request";
	}
}
