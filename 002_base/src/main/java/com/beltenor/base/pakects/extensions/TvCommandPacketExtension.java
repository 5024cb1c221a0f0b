/*
 * Carries one control command as five strings. The five-argument constructor builds an outgoing
 * command on top of the no-argument one, and fromXML fills an incoming one. The getters expose the
 * parts in the same order as the five string arguments of IgrsLanTvCommandListener.remoteControl.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * A terminal control command ("control"): class, type, parameter, control and value.
 */
public class TvCommandPacketExtension extends TopCommonPacketExtension {
	private String cmdClass;
	private String cmdType;
	private String cmdParam;
	private String cmdCtrl;
	private String cmdValue;

	public TvCommandPacketExtension() {
		super("query", "http://www.igrs.org/av/control");
	}

	public TvCommandPacketExtension(String cmdClass, String cmdType, String cmdParam, String cmdCtrl, String cmdValue) {
		// Calling this() first sets the element name and namespace through the superclass before
		// the command fields are assigned.
		this();
		this.cmdClass = cmdClass;
		this.cmdType = cmdType;
		this.cmdParam = cmdParam;
		this.cmdCtrl = cmdCtrl;
		this.cmdValue = cmdValue;
	}

	public String getCmdClass() {
		return cmdClass;
	}

	public String getCmdType() {
		return cmdType;
	}

	public String getCmdParam() {
		return cmdParam;
	}

	public String getCmdCtrl() {
		return cmdCtrl;
	}

	public String getCmdValue() {
		return cmdValue;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "cmdClass", cmdClass);
		CommonModelUtil.appendItem(sb, "cmdType", cmdType);
		CommonModelUtil.appendItem(sb, "cmdParam", cmdParam);
		CommonModelUtil.appendItem(sb, "cmdCtrl", cmdCtrl);
		CommonModelUtil.appendItem(sb, "cmdValue", cmdValue);
		return sb.toString();
	}

	/**
	 * Replaces all five fields; any item missing from the XML becomes null, so readers of the
	 * getters must expect null parts.
	 */
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getElementName(), null, null);
		cmdClass = items.get("cmdClass");
		cmdType = items.get("cmdType");
		cmdParam = items.get("cmdParam");
		cmdCtrl = items.get("cmdCtrl");
		cmdValue = items.get("cmdValue");
	}
}
