/*
 * Callback contract through which received terminal control commands and other devices' replies
 * are handed on, with the sender passed first in each call.
 */
package com.beltenor.base.lan.listener;

import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;

/**
 * Receives terminal commands and the answers of other devices.
 */
public interface IgrsLanTvCommandListener {

	/**
	 * Receives the five command fields already unpacked into separate strings.
	 */
	void remoteControl(String from, String cmdClass, String cmdType, String cmdParam, String cmdCtrl, String cmdValue);

	void replyForAnswer(String from, String packetId, TopCommonPacketExtension topCommonPacketExtension);

	void receiveTerminalControl(String from, String packetID, TvCommandPacketExtension tvCommand);
}
