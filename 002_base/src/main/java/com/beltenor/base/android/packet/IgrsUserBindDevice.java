package com.beltenor.base.android.packet;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Binds a device to the user, sent to the server:
 * &lt;query xmlns="...basic#userbind"&gt;&lt;deviceid/&gt;&lt;userid/&gt;&lt;verifycode/&gt;&lt;/query&gt;.
 * The server answers an error with the IGRS code 2006 when it does not know the device, 2007 when
 * it is bound already.
 */
public class IgrsUserBindDevice extends TopBaseIQ {
	private String deviceid;
	private String userid;
	private String verifycode;

	public IgrsUserBindDevice(String deviceid, String userid, String verifycode) {
		// The namespace is fixed here; only the three values vary from one request to the next.
		super(null, "query", "http://www.igrs.org/spec2.0/basic#userbind");
		setType(Type.SET);
		this.deviceid = deviceid;
		this.userid = userid;
		this.verifycode = verifycode;
	}

	@Override
	public String payloadToXML() {
		// The values are escaped, so markup inside an id or a code stays text.
		return "<deviceid>" + StringUtils.escapeForXML(deviceid) + "</deviceid>"
				+ "<userid>" + StringUtils.escapeForXML(userid) + "</userid>"
				+ "<verifycode>" + StringUtils.escapeForXML(verifycode) + "</verifycode>";
	}
}
