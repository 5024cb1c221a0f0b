/*
 * Licence-check reply holding one boolean, written as the text "true" or "false" and parsed back
 * by fromXML.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import org.xmlpull.v1.XmlPullParser;

/**
 * Answer of the licence check: whether this install is legitimate.
 */
public class LiceneCheckTimerBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;

	private boolean legitimate;

	public void setLegitimate(boolean legitimate) {
		this.legitimate = legitimate;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		addSingleItem(sb, "legitimate", String.valueOf(legitimate));
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		// Boolean.parseBoolean returns false for null and for anything other than "true" in any
		// letter case, so a missing item reads as not legitimate.
		legitimate = Boolean.parseBoolean(readItems(parser).get("legitimate"));
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/license_check";
	}
}
