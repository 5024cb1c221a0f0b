/*
 * Response extension holding the channel list. payloadToXML lets each EPGService append its own
 * XML in list order, so an empty list gives an empty query element.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.lan.beans.RequstEpgChanelBean;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels a TV answers to an Epg_channel_requestExt.
 */
public class RequestReplyEpgChanelExt extends TopCommonPacketExtension {
	private final List<RequstEpgChanelBean.EPGService> services = new ArrayList<RequstEpgChanelBean.EPGService>();

	public RequestReplyEpgChanelExt() {
		super("query", "http://www.igrs.org/av/epg-service-response");
	}

	/**
	 * Returns the live list, which callers fill before the extension is serialised.
	 */
	public List<RequstEpgChanelBean.EPGService> getServices() {
		return services;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		for (RequstEpgChanelBean.EPGService service : services) {
			service.appendTo(sb);
		}
		return sb.toString();
	}
}
