package com.beltenor.base.lan.listener;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;

import org.jivesoftware.smack.packet.IQ;

/**
 * Receives resources recommended (pushed to play) by other devices.
 */
public interface IgrsLanRecommendListener {

	/**
	 * From the WAN side the whole IQ is handed over.
	 */
	void receiveWanRecommend(String from, IQ multiMediaIQ);

	/**
	 * From the LAN side, a playto extension already parsed by IgrsLanFactory.
	 */
	void receiveLanRecommend(String from, ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension);
}
