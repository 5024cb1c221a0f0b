/*
 * Carries video recommendations, remote key presses and TV control commands as raw XML between
 * this client and other users or devices. Each send method wraps the caller's XML unchanged as the
 * payload of one of two things. For a device it is an IQ in the key, command or video namespace;
 * for a user's bare address it is a message extension, used for video only. The method returns the
 * core's send result. Incoming GET IQs in these namespaces, and video extensions in messages, are
 * routed by namespace to a notify method that calls every registered video listener.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsVideo;
import com.beltenor.base.android.listener.IgrsVideoListener;
import com.beltenor.base.android.packet.IgrsMessage;
import com.beltenor.base.android.provider.IgrsExtProvider;
import com.beltenor.base.android.provider.IgrsIQProvider;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.pakects.TopBaseIQ;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.Enumeration;
import java.util.Vector;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;

final class IgrsVideoImpl implements IgrsVideo, IgrsIQListener, IgrsExtListener{
	protected Vector<IgrsVideoListener> videoListeners = new Vector<IgrsVideoListener>();
	
	/**
	 * Registration happens only if the core exists at construction; otherwise no key, command or
	 * video packet reaches this object.
	 */
	public IgrsVideoImpl(){
		if(IgrsCoreImpl.getIgrs() != null) {
			IgrsCoreImpl.getIgrs().addIQListener(this, "query", "http://www.igrs.org/extension#c3ti#key", new IgrsIQProvider());
			//控制指令及视频推荐的IQ,Ext请求的监听
			IgrsCoreImpl.getIgrs().addIQListener(this, "query", "http://www.igrslink.com/hisense", new IgrsIQProvider());
			IgrsCoreImpl.getIgrs().addExtListener(this, "query", "http://www.igrs.org/extension#c3ti#video", new IgrsExtProvider());
			IgrsCoreImpl.getIgrs().addIQListener(this, "query", "http://www.igrs.org/extension#c3ti#video", new IgrsIQProvider());
		}
	}
	@Override
	public void addIgrsVideoListener(IgrsVideoListener igrsVideoListener) {
		// The contains check keeps a listener from being notified twice for one packet.
		if(!videoListeners.contains(igrsVideoListener)) {
			videoListeners.addElement(igrsVideoListener);
		}
	}

	@Override
	public void removeIgrsVideoListener(IgrsVideoListener igrsVideoListener) {
		videoListeners.remove(igrsVideoListener);
	}

	@Override
	//向设备推送有关视频信息,例如:目标设备的ID,XML
	public int igrs_Video_Recommend_To_Device(String deviceId, final String xml) {
		// The device ID serves as both the user part and the resource of the full address.
		String to = IgrsUtil.getFullID(deviceId, deviceId);	
		// The anonymous subclass returns the caller's xml unchanged as the IQ payload.
		TopBaseIQ igrsPacket = new TopBaseIQ(to, "query", "http://www.igrs.org/extension#c3ti#video") {
			@Override
			public String payloadToXML() {
				return  xml;
			}
		};
		return IgrsCoreImpl.getIgrs().sendPacketFromUser(igrsPacket) ;
	
	}

	@Override
	//向用户推送视频信息,例如:目标userID,xml：包含的视频信息
	public int igrs_Video_Recommend_To_User(String userId, final String xml) {
		
		// A user gets a message to the bare address rather than an IQ to one device, so the
		// payload rides in a packet extension.
		String to = IgrsUtil.getBareJidByUserID(userId);
		IgrsMessage msg  = new IgrsMessage(to);
		msg.addExtension(new TopCommonPacketExtension("query", "http://www.igrs.org/extension#c3ti#video"){
			@Override
			public String payloadToXML() {
				return xml;
			}
		});
		
		return IgrsCoreImpl.getIgrs().sendPacketFromUser(msg);
	}
	@Override
	//向设备发送按键指令,参数:deviceId, xml
	public int igrs_Key_Send_To_Device(String deviceId, final String xml) {
		// The 2010 is always replaced by the send result below.
		int ret = 2010;
		String to = IgrsUtil.getFullID(deviceId, deviceId);	
		TopBaseIQ igrsPacket = new TopBaseIQ(to, "query", "http://www.igrs.org/extension#c3ti#key") {
			@Override
			public String payloadToXML() {
				return  xml;
			}
		};
		ret = IgrsCoreImpl.getIgrs().sendPacketFromUser(igrsPacket);
		return ret;
	}
	@Override
	//向设备发送控制指令,参数:deviceId, xml
	public int igrs_Send_Cmd_To_Tv(String deviceId, final String xml) {
		int ret = 2010;
		String to = IgrsUtil.getFullID(deviceId, deviceId);	
		TopBaseIQ igrsPacket = new TopBaseIQ(to, "query", "http://www.igrslink.com/hisense") {
			@Override
			public String payloadToXML() {
				return  xml;
			}
		};
		ret = IgrsCoreImpl.getIgrs().sendPacketFromUser(igrsPacket);
		return ret;
	}
	
	@Override
	
	public void processIQ(String ns, IQ iq) {
		String from = iq.getFrom();
		IQ.Type type = iq.getType();
		String userid = IgrsUtil.getUserIdByFullID(from);
		
		// The video namespace is matched by suffix, the key and command ones exactly. Only GET
		// requests are passed on; results and errors are ignored.
		if(ns.endsWith("http://www.igrs.org/extension#c3ti#video")) {
			// The cast relies on the IgrsIQProvider registered for this namespace having produced
			// a TopBaseIQ, whose body is handed to the listeners.
			TopBaseIQ topBaseIQ  = (TopBaseIQ) iq;
			if(type.equals(IQ.Type.GET)) {
				notify_Receive_Recommend(userid,topBaseIQ.getBody());
			}
		} else if(ns.equals("http://www.igrs.org/extension#c3ti#key")){
			TopBaseIQ topBaseIQ  = (TopBaseIQ) iq;
			if(type.equals(IQ.Type.GET)) {
				//触发相关用户指令事件
				notify_Receive_Key(userid,topBaseIQ.getBody());
			}
		}
		else if(ns.equals("http://www.igrslink.com/hisense")){
			TopBaseIQ topBaseIQ  = (TopBaseIQ) iq;
			if(type.equals(IQ.Type.GET)) {
				//接收指令并通知监听者
				notify_Command_Key(userid,topBaseIQ.getBody());
			}
		}
	}
	/**
	 * The namespace is not checked here. The only extension listener this class registers is for
	 * the video namespace, so every extension is treated as a recommendation.
	 */
	@Override
	public void processExt(String from, String ns, PacketExtension ext) {
		// a video recommended to the user (a message)
		notify_Receive_Recommend(IgrsUtil.getUserIdByFullID(from), ((TopCommonPacketExtension) ext).payloadToXML());
	}
	private void notify_Command_Key(String userid,String xml) {
		// Listeners are called in registration order on the calling thread; one that throws keeps
		// the later ones from hearing this command.
		Enumeration<IgrsVideoListener> e = videoListeners.elements();
		while(e.hasMoreElements()) {
			IgrsVideoListener videoL = e.nextElement();
			videoL.igrs_Command_Notify(userid,xml);
		}
	}
	//监听器处接收按键的处理
	private void notify_Receive_Key(String userid,String xml){
		Enumeration<IgrsVideoListener> e = videoListeners.elements();
		while(e.hasMoreElements()) {
			IgrsVideoListener videoL = e.nextElement();
			videoL.igrs_Key_Notify(userid,xml);
		}
	}
	
	/**
	 * Shared by the IQ and message paths, so listeners get only the sender's user ID and the XML,
	 * not whether it came as an IQ or a message.
	 */
	private void notify_Receive_Recommend(String userid, String xml) {
		
		Enumeration<IgrsVideoListener> e = videoListeners.elements();
		while(e.hasMoreElements()) {
			IgrsVideoListener videoL = e.nextElement();
			videoL.igrs_Video_Recommend_Notify(userid,xml);
		}
	}
	

	
	
}
