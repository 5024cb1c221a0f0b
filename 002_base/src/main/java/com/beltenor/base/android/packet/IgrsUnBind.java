package com.beltenor.base.android.packet;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Unbinds a device from a user, sent to the server in the given namespace (...basic#unbind):
 * &lt;query&gt;&lt;requester/&gt;&lt;deviceid/&gt;&lt;userid/&gt;&lt;verifycode/&gt;&lt;/query&gt;,
 * requester being the user who asks.
 */
public class IgrsUnBind extends TopBaseIQ {
	private String requester;
	private String deviceid;
	private String userid;
	private String verifycode;

	/**
	 * ns comes from the caller, whereas IgrsUserBindDevice uses a fixed namespace.
	 */
	public IgrsUnBind(String ns, String requester, String deviceid, String userid, String verifycode) {
		super(null, "query", ns);
		setType(Type.SET);
		this.requester = requester;
		this.deviceid = deviceid;
		this.userid = userid;
		this.verifycode = verifycode;
	}

	@Override
	public String payloadToXML() {
		// Each value is XML-escaped, so a verify code that holds & or < stays text and cannot end
		// the element.
		return "<requester>" + StringUtils.escapeForXML(requester) + "</requester>"
				+ "<deviceid>" + StringUtils.escapeForXML(deviceid) + "</deviceid>"
				+ "<userid>" + StringUtils.escapeForXML(userid) + "</userid>"
				+ "<verifycode>" + StringUtils.escapeForXML(verifycode) + "</verifycode>";
	}
}
