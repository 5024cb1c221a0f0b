/*
 * Response extension whose payload is built by letting each EPGProgram, in list order, append its
 * own XML to a shared builder.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.lan.beans.EPGTvListBean;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * The EPG programs a TV answers to an EpgProgramListRequestExt.
 */
public class RequestEPGTVListExt extends TopCommonPacketExtension {
	private final List<EPGTvListBean.EPGProgram> epgProgramList = new ArrayList<EPGTvListBean.EPGProgram>();

	public RequestEPGTVListExt() {
		super("query", "http://www.igrs.org/av/epg-info-response");
	}

	/**
	 * Returns the live list; callers fill it before serialising, and payloadToXML reads it on
	 * every call.
	 */
	public List<EPGTvListBean.EPGProgram> getEpgProgramList() {
		return epgProgramList;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		for (EPGTvListBean.EPGProgram program : epgProgramList) {
			program.appendTo(sb);
		}
		return sb.toString();
	}
}
