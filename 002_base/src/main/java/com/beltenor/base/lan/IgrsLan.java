/*
 * Declares the link-local stack: its lifecycle calls, listener registration, peer and resource
 * queries, and the sending of TV commands, recommendations and multimedia packets to other
 * devices. start reports its outcome through the AsynchronousResultListener passed in rather than
 * by a return value. Several sending methods return an int status at once.
 */
package com.beltenor.base.lan;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.lan.listener.IgrsLanRecommendListener;
import com.beltenor.base.lan.listener.IgrsLanResourceListener;
import com.beltenor.base.lan.listener.IgrsLanTvCommandListener;
import com.beltenor.base.services.lantransfer.BootsException;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.LLPresenceListener;
import org.jivesoftware.smack.LLServiceStateListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.AsynchronousResultListener;

/**
 * The LAN (link-local) stack. Sending methods answer 2000 when sent and 2001 on failure.
 */
public interface IgrsLan {

	void setContext(ProviderRemoteService context);

	/**
	 * The only lifecycle call declared to throw; its failures come as BootsException.
	 */
	void init(String serviceName, String nickName, IgrsType.DeviceType deviceType, InetAddress ipV4Address) throws BootsException;

	void start(AsynchronousResultListener resultListener);

	void stop();

	void addLLServiceStateListener(LLServiceStateListener serviceStateListener);

	void addPresenceListener(LLPresenceListener presenceListener);

	void addRecommendListener(IgrsLanRecommendListener igrsLanRecommendListener);

	void addTvCommandListener(IgrsLanTvCommandListener igrsLanTvCommandListener);

	IgrsLanInfo getLocalLanInfo();

	List<IgrsLanInfo> getFriendsList();

	/**
	 * Answers synchronously with a list, unlike getResourceList, which hands its list to the
	 * listener later.
	 */
	List<ResourceInfo> getResourceListByPages(IgrsType.FileType fileType, int pageStart, int pageCount, List<String> suffixFilter);

	/**
	 * The int returned is only the status of the request; the resources themselves reach the
	 * listener afterwards.
	 */
	int getResourceList(String to, Map<String, String> condtions, IgrsLanResourceListener igrsLanResourceListener);

	int sendTvCommand(String to, String cmdClass, String cmdType, String cmdParam, String cmdCtrl, String cmdValue);

	int sendMultimediaResourceToLanDevices(String to, String packetID, PacketExtension packetExtension, boolean isReplay);

	/** Sends and waits up to waitTime ms for the reply with the same packet id; null on timeout. */
	Packet sendMessageWaitForTimer(Message message, long waitTime) throws XMPPException;

	int recommendShareFileWithMap(String to, Map<String, String> resourceMap);

	void sendKeepLivePacket(Map<String, String> hashMap);

	void renameResolution(String serviceName);

	boolean keepLanServiceIsRunning();

	List<String> getConnectDevicesList();

	void autoDisConnect(String serviceName);
}
