/*
 * Declares the IGRS application-layer calls of the WAN library. Normal and real-time message
 * listeners are added per namespace, separately for messages to users and to devices. The send
 * methods return IGRS codes, with 2000 for done. Real-time sends also take a RealTimeMsgType.
 */
package com.beltenor.base.android;

import com.beltenor.base.android.listener.IgrsNormalMsgListener;
import com.beltenor.base.android.listener.IgrsRealTimeMsgListener;
import com.beltenor.base.android.util.IgrsType;

/**
 * IGRS application layer of the WAN library: messages between users and devices, by namespace.
 * The int results are IGRS codes (2000 done).
 */
public interface IgrsApplication {
	void addIgrsNormalMsgListener_To_User(IgrsNormalMsgListener normalMsgListener, String nameSpace);

	void addIgrsRealTimeMsgListener_To_User(IgrsRealTimeMsgListener realTimeMsgListener, String nameSpace);

	void addIgrsRealTimeMsgListener_To_Device(IgrsRealTimeMsgListener realTimeMsgListener, String nameSpace);

	void addIgrsNormalMsgListener_To_Device(IgrsNormalMsgListener normalMsgListener, String nameSpace);

	/**
	 * Sending to a user takes both the user id and the name of the sending device.
	 */
	int igrs_Send_Normal_Msg_To_User(String userid, String deviceName, String ns, String xml);

	int igrs_Send_RealTime_Msg_To_User(String userId, String deviceName, String nameSpace, String xml, IgrsType.RealTimeMsgType realTimeMsgType);

	int igrs_Send_Normal_Msg_To_Device(String deviceId, String nameSpace, String xml);

	int igrs_Send_RealTime_Msg_To_Device(String deviceId, String nameSpace, String xml, IgrsType.RealTimeMsgType realTimeMsgType);
}
