/*
 * Carries four values about the LAN service in a query element of the lan_running_state namespace:
 * a start flag, an action code, a running-state request flag and a reply code. All four are
 * written and read as items. The start flag has a getter and a setter, the action and the request
 * flag have only getters, and the reply code has only a setter.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Starts (action 47) or stops (action 48) the LAN service, or asks its state (200 starting, 201 running, 202 stopped).
 */
public class LanServiceBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	private boolean startLanService;
	/**
	 * Only fromXML sets it, since there is no setter; a bean built locally sends 0.
	 */
	private int operterAction;
	/**
	 * Like operterAction, only fromXML sets it, so a bean built locally sends false.
	 */
	private boolean requestLanRunning;
	private int replyPreBeginLanService;

	public boolean isStartLanService() {
		return startLanService;
	}

	public void setStartLanService(boolean startLanService) {
		this.startLanService = startLanService;
	}

	public int getOperterAction() {
		return operterAction;
	}

	public boolean isRequestLanRunning() {
		return requestLanRunning;
	}

	public void setReplyPreBeginLanService(int replyPreBeginLanService) {
		this.replyPreBeginLanService = replyPreBeginLanService;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "startLanService", startLanService);
		CommonModelUtil.appendItem(sb, "operterAction", operterAction);
		CommonModelUtil.appendItem(sb, "requestLanRunning", requestLanRunning);
		CommonModelUtil.appendItem(sb, "replyPreBeginLanService", replyPreBeginLanService);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		startLanService = Boolean.parseBoolean(items.get("startLanService"));
		// Both int items pass through CommonModelUtil.toInt with 0 as the second argument.
		operterAction = CommonModelUtil.toInt(items.get("operterAction"), 0);
		requestLanRunning = Boolean.parseBoolean(items.get("requestLanRunning"));
		replyPreBeginLanService = CommonModelUtil.toInt(items.get("replyPreBeginLanService"), 0);
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/lan_running_state";
	}
}
