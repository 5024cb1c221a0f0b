package com.beltenor.base.android.packet;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Sets the location of the sending device, sent to the server:
 * &lt;query xmlns="...basic#modify#location"&gt;&lt;location/&gt;&lt;/query&gt;.
 */
public class IgrsLocation extends TopBaseIQ {
	private String location;

	public IgrsLocation(String location) {
		super(null, "query", "http://www.igrs.org/spec2.0/basic#modify#location");
		setType(Type.SET);
		this.location = location;
	}

	@Override
	public String payloadToXML() {
		// Escaping keeps a location that holds < or & from breaking the query element.
		return "<location>" + StringUtils.escapeForXML(location) + "</location>";
	}
}
