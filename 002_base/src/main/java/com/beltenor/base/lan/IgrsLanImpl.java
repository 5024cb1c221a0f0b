/*
 * Runs a local-network messaging service built on the Smack link-local classes (LLService,
 * LLPresence) and lets the rest of the app send and receive typed packet extensions to peer
 * devices. The required order is: init creates the presence and the service, start registers the
 * packet and presence listeners and sets isStarted, and stop tears everything down. Each incoming
 * Message is handed to a TaskEngine task. There, every interceptor whose PacketExtensionFilter
 * accepts the packet either answers with data read through the ContentResolver from setContext, or
 * forwards the extension to registered listeners. Outgoing calls wrap an extension in a Message
 * and go through sendPacket, which returns 2000 on success and 2001 on failure. Remote resource
 * requests leave a listener in resourceListenerMap; it is completed by a matching reply, by the
 * periodic expiry sweep, or by stop.
 */
package com.beltenor.base.lan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.lan.beans.EPGTvListBean;
import com.beltenor.base.lan.beans.EpgPlayingProgramBean;
import com.beltenor.base.lan.beans.RequstEpgChanelBean;
import com.beltenor.base.lan.listener.IgrsLanMessageListener;
import com.beltenor.base.lan.listener.IgrsLanRecommendListener;
import com.beltenor.base.lan.listener.IgrsLanResourceListener;
import com.beltenor.base.lan.listener.IgrsLanTvCommandListener;
import com.beltenor.base.lan.packet.LanAccessKeyCache;
import com.beltenor.base.lan.packet.PacketetExtInterceptor;
import com.beltenor.base.lan.packet.ResourceReplyExt;
import com.beltenor.base.lan.packet.ResourceRequestExt;
import com.beltenor.base.lan.packet.SlidingWindowsReply;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.EpgProgramListRequestExt;
import com.beltenor.base.pakects.extensions.Epg_channel_requestExt;
import com.beltenor.base.pakects.extensions.Epg_playingExy;
import com.beltenor.base.pakects.extensions.RequestEPGTVListExt;
import com.beltenor.base.pakects.extensions.RequestReplyEpgChanelExt;
import com.beltenor.base.pakects.extensions.RequestTVInfoExt;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.pakects.iqs.EpgTotalPagesBean;
import com.beltenor.base.services.fileProviders.IgrsResourceManager;
import com.beltenor.base.services.hotspot.WifiHotspotManger;
import com.beltenor.base.services.lantransfer.BootsException;
import com.beltenor.base.services.lantransfer.NetWorkConnectingException;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.base.util.IgrsTag;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import org.jivesoftware.smack.JmDNSService;
import org.jivesoftware.smack.LLChat;
import org.jivesoftware.smack.LLChatListener;
import org.jivesoftware.smack.LLMessageListener;
import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLPresenceListener;
import org.jivesoftware.smack.LLService;
import org.jivesoftware.smack.LLServiceStateListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.AsynchronousResultListener;

/**
 * 供内部调用用的局域网协议接口实现类
 */
class IgrsLanImpl extends IgrsLanAdatper {
	/**
	 * Turns on logging of full packet XML, both when a packet is received and when one is sent.
	 */
	private static boolean DEBUG = IgrsTag.isDebug;
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Set only by setLocalName, when a presence is announced with this device's own IPv4 host
	 * address.
	 */
	private String localName = null;
	/**
	 * Set by init. start passes it to service.init, and setLocalName compares presence hosts with
	 * it.
	 */
	private InetAddress ipV4Address;
	/**
	 * Created by init. Many methods call it without a null check, so init must succeed before they
	 * are used.
	 */
	private LLService service;
	/**
	 * Presence of this device. Its service name becomes the From of every packet sent by
	 * sendPacket, and setLocalName may swap in the announced presence object.
	 */
	private LLPresence presence;
	private LLPresenceListener presenceListener;
	/**
	 * Returned by getLocalLanInfo. Its service name decides whether getResourceList answers
	 * locally, and its host keeps this device out of getFriendsList.
	 */
	private IgrsLanInfo localLanInfo;
	private TaskEngine taskEngine = TaskEngine.getInstance();
	/**
	 * Handle to the expiry sweep scheduled at the end of the constructor. stop may cancel it and
	 * set it to null.
	 */
	private ScheduledFuture<?> scheduledFuture = null;// 超时间谍的任务轮循
															// ,默认是 10000/15000
															// 毫秒后开启循环轮循

	private List<IgrsLanRecommendListener> recommendListeners = new ArrayList<IgrsLanRecommendListener>();
	/**
	 * This list and recommendListeners above are filled by addTvCommandListener and
	 * addRecommendListener without duplicates, iterated by the interceptors on TaskEngine threads,
	 * and cleared by stop.
	 */
	private List<IgrsLanTvCommandListener> tvCommandListeners = new ArrayList<IgrsLanTvCommandListener>();
	/**
	 * Pending remote resource requests, keyed by target and start time. An entry leaves the map
	 * when a reply from that target arrives, when its key expires in the sweep, or in stop. A
	 * ConcurrentHashMap lets the sweep and the reply handler iterate and remove at the same time.
	 */
	private Map<LanAccessKeyCache, IgrsLanResourceListener> resourceListenerMap = new ConcurrentHashMap<LanAccessKeyCache, IgrsLanResourceListener>();

	// 存放窗口，对于想自己的
	private LinkedHashMap<String, SlidingWindowsReply> slidingWindow = new LinkedHashMap<String, SlidingWindowsReply>();
	/**
	 * Each filter matches one query namespace. processReceivedPacket runs every handler whose
	 * filter accepts a packet, so one packet can reach several handlers.
	 */
	private Map<PacketExtensionFilter, PacketetExtInterceptor> interceptors = new HashMap<PacketExtensionFilter, PacketetExtInterceptor>();
	// 推荐数据过滤器
	private PacketExtensionFilter packetFilter_vedio = new PacketExtensionFilter("query", "http://www.igrs.org/av/playto");
	// 控制请求数据的过滤器
	private PacketExtensionFilter packetFilter_cmd = new PacketExtensionFilter("query", "http://www.igrs.org/av/control");
	// 路由的资源的请求
	private PacketExtensionFilter packetFilter_resource_request = new PacketExtensionFilter("query", "http://www.igrs.org/av/browse");
	// 路由资源的回复请求
	private PacketExtensionFilter packetFilter_resource_reply = new PacketExtensionFilter("query", "http://www.igrs.org/av/resources");
	/**
	 * 请求返回给对方自己的当前用户
	 */
	private PacketExtensionFilter packetFilter_get_tv_info = new PacketExtensionFilter("query", "http://www.igrs.org/av/AAA-info");
	/**
	 * epg列表服务请求
	 */
	private PacketExtensionFilter packetFilter_EPG_tv_list = new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-info-request");
	/**
	 * 频道列表请注
	 */
	PacketExtensionFilter packetFilter_CHANELL_REQUEST = new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-service-request");
	WifiHotspotManger wifiSpot;
	/**
	 * 获取动播放的频道信息
	 */
	PacketExtensionFilter packetFilter_EPG_PLAY = new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-play-request");

	/**
	 * Same element and namespace as packetFilter_EPG_PLAY above. This instance is the one
	 * registered with the online-play interceptor.
	 */
	private PacketExtensionFilter packetFilter_EPG_play_list = new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-play-request");
	/**
	 * 请求服务器最大列表
	 */
	private PacketExtensionFilter packetFilter_EPGRequest_channel_sum = new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-channel-total-request");
	/**
	 * 服务版本的轮循
	 */
	private PacketExtensionFilter packetFilter_EPG_version_req = new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-channel-version-request");

	/**
	 * Written by start and stop and read on the packet listener's thread. While it is false,
	 * incoming packets are dropped, and getFriendsList returns only the local entry.
	 */
	private volatile boolean isStarted = false;
	/**
	 * Supplies the ContentResolver used by the EPG and TV-info interceptors. It must be set
	 * through setContext before such packets arrive, or those handlers throw NullPointerException.
	 */
	private ProviderRemoteService context;

	/**
	 * Registers all packet handlers and starts the expiry sweep. No network activity happens until
	 * init and start.
	 */
	public IgrsLanImpl() {
		// The build name is only a starting value; setLocalName and renameResolution overwrite it.
		localLanInfo = new IgrsLanInfo();
		localLanInfo.setServiceName(CommonModelUtil.getBuildName());
		// Recommendation handler: acknowledges the packet, then gives the extension to every
		// recommend listener.
		interceptors.put(packetFilter_vedio, new PacketetExtInterceptor() {
			@Override
			public void interceptPacket(Type type, String from, String packetId, TopCommonPacketExtension packet) {
				// 由于启用可靠消息传输协议，所以业务层应立即做回应;
				Message replyPacket = new Message();
				replyPacket.setTo(from);
				replyPacket.setPacketID(packetId);// 设置为跟原始 的包ID是同一个
				// The ack holds no extension, only the original packet ID and the headline type.
				// It is sent without waiting for a reply because isReply is false.
				replyPacket.setType(Type.headline);
				sendPacket(replyPacket, false);
				for (IgrsLanRecommendListener listner : recommendListeners) {
					// The cast expects the extension to be a ResourceMultiMediaPacketExtension.
					// Any other type throws ClassCastException inside the dispatch task.
					ResourceMultiMediaPacketExtension receiveNewRecommend = (ResourceMultiMediaPacketExtension) packet;
					listner.receiveLanRecommend(from, receiveNewRecommend);
				}
			}
		});

		// Control-command handler: acks the same way as the recommendation handler, then passes
		// the sender, packet ID and command to each TV command listener.
		interceptors.put(packetFilter_cmd, new PacketetExtInterceptor() {
			@Override
			public void interceptPacket(Type type, String from, String packetId, TopCommonPacketExtension packetExtension) {
				// 立即回应收到的控制命令
				Message replyPacket = new Message();
				replyPacket.setTo(from);
				replyPacket.setPacketID(packetId);// 设置为跟原始 的包ID是同一个
				replyPacket.setType(Type.headline);
				sendPacket(replyPacket, false);
				TvCommandPacketExtension igrsLanTvCommandExt = (TvCommandPacketExtension) packetExtension;
				for (IgrsLanTvCommandListener listner : tvCommandListeners)
					listner.receiveTerminalControl(from, packetId, igrsLanTvCommandExt);
			}
		});

		// A peer is asking for this device's resources; replyResourceRequest builds the answer and
		// sends it back.
		interceptors.put(packetFilter_resource_request, new PacketetExtInterceptor() {
			@Override
			public void interceptPacket(Type type, String from, String packetId, TopCommonPacketExtension packetExtension) {
				replyResourceRequest(from, (ResourceRequestExt) packetExtension);
			}
		});
		// A peer answered one of our getResourceList requests; the list goes to the pending
		// listeners registered for that sender.
		interceptors.put(packetFilter_resource_reply, new PacketetExtInterceptor() {
			@Override
			public void interceptPacket(Type type, String from, String packetId, TopCommonPacketExtension packetExtension) {
				// 反回当前的所有的用户要求者。。要求者是等待回复的者。。则进入此处
				ResourceReplyExt resourceReplyExt = (ResourceReplyExt) packetExtension;
				invokeIgrsLanResourceListener(from, resourceReplyExt.getResourceList());
			}
		});
		// TvCommand
		interceptors.put(packetFilter_get_tv_info, new PacketetExtInterceptor() {
			// Handles both directions of the TV-info exchange, told apart by the extension's
			// request flag.
			@Override
			public void interceptPacket(Type type, String from, String packetId, TopCommonPacketExtension packetExtension) {
				RequestTVInfoExt requestTVInfoExt = (RequestTVInfoExt) packetExtension;
				// For a request, the received extension object is changed in place into the
				// response and sent back. The listeners called afterwards therefore see the
				// response form, not the original request.
				if (requestTVInfoExt.isRequest()) {
					String userId = null;
					// 请求对方的信息，要闭猛返回自己当前的用户ID
					userId = Settings.System.getString(context.getContentResolver(), "SystemProp.persist.sys.bestv.userid");
					if (userId == null)
						userId = "";
					requestTVInfoExt.setUserId(userId);
					// With the request flag cleared, the peer's copy of this handler takes the
					// else branch and only notifies its listeners.
					requestTVInfoExt.setRequest(false);
					requestTVInfoExt.setFileType("0");
					Message message = new Message();
					message.setTo(from);
					message.setType(Type.normal);
					message.addExtension(requestTVInfoExt);
					// The response is a new normal Message with a fresh packet ID, sent without
					// waiting for an ack.
					sendPacket(message, false);
					for (IgrsLanTvCommandListener listner : tvCommandListeners)
						listner.replyForAnswer(from, packetId, packetExtension);
				} else {
					for (IgrsLanTvCommandListener listner : tvCommandListeners)
						listner.replyForAnswer(from, packetId, packetExtension);
				}
			}
		});
		// TvCommand
		PacketetExtInterceptor commonPacketetExtInterceptor = new PacketetExtInterceptor() {
			@Override
			public void interceptPacket(Type type, String from, String packetId, TopCommonPacketExtension packetExtension) {
				// Shared forwarder: passes the raw extension, sender and packet ID to every TV
				// command listener without answering. It is used for the response namespaces and
				// for a few request namespaces.
				for (IgrsLanTvCommandListener listner : tvCommandListeners)
					listner.replyForAnswer(from, packetId, packetExtension);
			}
		};
		// EPG program search: builds a WHERE clause from the request fields, pages through the EPG
		// item table, and replies with the matching programs under the request's packet ID.
		PacketetExtInterceptor EPG_URL_REQUEST_Interceptor = new PacketetExtInterceptor() {

			@Override
			public void interceptPacket(Type type, String from, String packetId, TopCommonPacketExtension packetExtension) {
				EpgProgramListRequestExt epgProgramListRequestExt = (EpgProgramListRequestExt) packetExtension;
				ContentResolver contentResolver = context.getContentResolver();
				// Converts the requested service ID to the provider's service index. The index is
				// only used if serviceId is non-empty.
				String serviceIndex = CommonModelUtil.getServiceIndexByServiceID(contentResolver, epgProgramListRequestExt.serviceId);
				RequestEPGTVListExt requestEPGTVListExt = new RequestEPGTVListExt();
				String[] filedClounm = new String[] { "_eventId",// 节目id
						"_serviceIndex",// 频道索引
						"_eventName",// 节目名称
						"_startTime",// 播出的时间
						"_durationinSeconds",// 播放时长
						"_eventDesc",// 节目描述
				};

				StringBuilder sql = new StringBuilder();
				ArrayList<String> selection = new ArrayList<>();

				// EVENT_ID
				if (epgProgramListRequestExt.eventId != null && epgProgramListRequestExt.eventId.length() > 0) {
					sql.append(" _eventId = ? ");
					selection.add(epgProgramListRequestExt.eventId);
				}
				// SERVICE_ID
				if (epgProgramListRequestExt.serviceId != null && epgProgramListRequestExt.serviceId.length() > 0) {
					if (selection.size() > 0) {
						sql.append(" or _serviceIndex = ? ");
					} else {
						sql.append(" _serviceIndex = ? ");
					}
					selection.add(serviceIndex);
				}
				// TOP_TV_EPG_SEARCHWORD
				if (epgProgramListRequestExt.searchWord != null && epgProgramListRequestExt.searchWord.length() > 0) {
					String param1 = "";
					try {
						// Re-decodes the search word as UTF-8 from its default-charset bytes. If
						// that failed, param1 would stay empty and the pattern "%%" would match
						// every name.
						param1 = new String(epgProgramListRequestExt.searchWord.getBytes(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (selection.size() > 0) {
						sql.append(" or _eventName like ? ");
					} else {
						sql.append("  _eventName like ? ");
					}
					// The surrounding % signs turn this into a substring match for LIKE.
					selection.add("%" + param1 + "%");
				}
				// START_TIME ,END_TIME
				if (epgProgramListRequestExt.startTime != null && epgProgramListRequestExt.startTime.length() > 0
						&& epgProgramListRequestExt.endTime != null && epgProgramListRequestExt.endTime.length() > 0) {
					// The range is used only when both ends are non-empty; one bound alone is
					// ignored.
					if (selection.size() > 0) {
						sql.append(" and  (_startTime BETWEEN  ? AND ? )");
					} else {
						sql.append("  _startTime BETWEEN  ? AND ? ");
					}
					selection.add(epgProgramListRequestExt.startTime);
					selection.add(epgProgramListRequestExt.endTime);
				}

				StringBuilder pageSetting = new StringBuilder();
				// This string goes in the sortOrder argument, so the provider receives "_index asc
				// limit begin,next". The offset and row count come from
				// CommonModelUtil.getBeginRow and getNextRow.
				pageSetting.append(" _index asc limit ");
				pageSetting.append(String.valueOf(CommonModelUtil.getBeginRow(epgProgramListRequestExt.currentPage, epgProgramListRequestExt.pageSize)));
				pageSetting.append(",");
				pageSetting.append(String.valueOf(CommonModelUtil.getNextRow(epgProgramListRequestExt.currentPage, epgProgramListRequestExt.pageSize)));

				// The argument array has the same order as the placeholders appended above, one
				// entry per "?".
				String[] selectionArgs = new String[selection.size()];
				selection.toArray(selectionArgs);
				Uri uri = Uri.parse("content://com.jiuzhou.tvprovider/epgitem");

				Cursor cursor = contentResolver.query(uri, filedClounm, sql.toString(), selectionArgs, pageSetting.toString());

				try {
					while (cursor.moveToNext()) {
						String eventId = cursor.getString(cursor.getColumnIndex("_eventId"));
						String programName = cursor.getString(cursor.getColumnIndex("_eventName"));
						String startTime = cursor.getString(cursor.getColumnIndex("_startTime"));
						String duration = cursor.getString(cursor.getColumnIndex("_durationinSeconds"));
						String description = cursor.getString(cursor.getColumnIndex("_eventDesc"));
						// Unlike the other columns, a missing service index column throws here
						// instead of returning -1.
						String serverIndex = cursor.getString(cursor.getColumnIndexOrThrow("_serviceIndex"));
						// Each row needs two more provider lookups: service index to service ID,
						// then service ID to frequency.
						String serviceID = CommonModelUtil.getServiceId(contentResolver, serverIndex);
						String selectfrequency = CommonModelUtil.getFrequencyByServiceId(contentResolver, serviceID);

						EPGTvListBean.EPGProgram ePGProgram = new EPGTvListBean.EPGProgram();
						ePGProgram.setEventId(eventId);
						ePGProgram.setServiceId(serviceID);
						ePGProgram.setProgramName(programName);
						ePGProgram.setFrequency(selectfrequency);
						// The provider gives no date column, so the date is sent as an empty
						// string.
						ePGProgram.setDate("");
						ePGProgram.setStartTime(startTime);
						ePGProgram.setDuration(duration);
						ePGProgram.setDescription(description);

						requestEPGTVListExt.getEpgProgramList().add(ePGProgram);
					}
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}

				// Reusing the request's packet ID lets the requester match this reply to its
				// request.
				sendMultimediaResourceToLanDevices(from, packetId, requestEPGTVListExt, false);
			}
		};
		// 为Epg 列表的请注
		interceptors.put(packetFilter_EPG_tv_list, EPG_URL_REQUEST_Interceptor);

		// EPG_CHANELL_REQUEST
		PacketetExtInterceptor EPG_CHANELL_REQUEST_Interceptor = new PacketetExtInterceptor() {

			@Override
			public void interceptPacket(Type type, String from, String packetId, TopCommonPacketExtension packetExtension) {
				// Channel list: pages through the whole service table with no WHERE clause and
				// returns each channel's ID, frequency, name and type.
				Epg_channel_requestExt epg_channel_requestExt = (Epg_channel_requestExt) packetExtension;
				// 从内容提供者获取频道列表

				String[] filedClounm = new String[] { "_serviceID",// 服务ID
						"_tpIndex",// 服务数据流索引
						"_serviceName",// 频道名称
						"_serviceType",// 服务类型
				};
				StringBuilder pageSetting = new StringBuilder();
				pageSetting.append(" _index asc limit ");
				pageSetting.append(String.valueOf(CommonModelUtil.getBeginRow(epg_channel_requestExt.currentPage, epg_channel_requestExt.pageSize)));
				pageSetting.append(" , ");
				pageSetting.append(String.valueOf(CommonModelUtil.getNextRow(epg_channel_requestExt.currentPage, epg_channel_requestExt.pageSize)));

				RequestReplyEpgChanelExt requestReplyEpgChanelExt = new RequestReplyEpgChanelExt();
				Uri uri = Uri.parse("content://com.jiuzhou.tvprovider/serviceitem");
				ContentResolver contentResolver = context.getContentResolver();
				Cursor cursor = contentResolver.query(uri, filedClounm, null, null, pageSetting.toString());

				try {
					while (cursor.moveToNext()) {
						String serviceId = cursor.getString(cursor.getColumnIndex("_serviceID"));
						String tpIndex = cursor.getString(cursor.getColumnIndex("_tpIndex"));
						String serviceName = cursor.getString(cursor.getColumnIndex("_serviceName"));
						String serviceType = cursor.getString(cursor.getColumnIndex("_serviceType"));
						// The frequency is looked up from the row's _tpIndex value, one extra
						// query per channel.
						String frequency = CommonModelUtil.getFrequency(contentResolver, tpIndex);

						RequstEpgChanelBean.EPGService ePGService = new RequstEpgChanelBean.EPGService();
						ePGService.setServiceId(serviceId);
						ePGService.setFrequency(frequency);
						ePGService.setServiceName(serviceName);
						ePGService.setType(serviceType);
						requestReplyEpgChanelExt.getServices().add(ePGService);
					}
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}

				// Replies under the same packet ID as the channel request.
				sendMultimediaResourceToLanDevices(from, packetId, requestReplyEpgChanelExt, false);
			}
		};

		// packetFilter_CHANELL_REQUEST
		interceptors.put(packetFilter_CHANELL_REQUEST, EPG_CHANELL_REQUEST_Interceptor);

		// packetFilter_EPG_play_list
		// 收到EPG播放节目的请求包的逻辑
		PacketetExtInterceptor EPG_ONLINE_PLAY_Interceptor = new PacketetExtInterceptor() {

			@Override
			public void interceptPacket(Type type, String from, String packetId, TopCommonPacketExtension packetExtension) {
				// Online-play request: reports the channel last viewed on this device, read from
				// the configuration table.
				Epg_playingExy epgPlaying = (Epg_playingExy) packetExtension;

				Log.i("TAG", "online playing request :" + epgPlaying.payloadToXML());

				EpgPlayingProgramBean epgPlayingProgramBean = new EpgPlayingProgramBean();

				String[] cols = { "_itemValue" };
				// find configuration info by item name.
				String mWhereClause = "_itemName = 'LastViewTV'";
				Cursor cur = null;
				ContentResolver contentResolver = context.getContentResolver();
				cur = contentResolver.query(Uri.parse("content://com.jiuzhou.tvprovider/configurationitem"), cols, mWhereClause, null, null);
				String serviceIndex;
				// If the cursor is null or has no LastViewTV row, the bean is sent with only its
				// request flag set to false and every other field at its default.
				if (cur != null) {
					if (cur.moveToFirst()) {
						serviceIndex = cur.getString(cur.getColumnIndexOrThrow("_itemValue"));
						String serviceId = CommonModelUtil.getServiceId(contentResolver, serviceIndex);
						epgPlayingProgramBean.setPlayServiceId(serviceId);
						// The result of getFrequencyByServiceID is passed on as tpIndex to
						// getFrequency to get the pushed frequency.
						String tpIndex = CommonModelUtil.getFrequencyByServiceID(contentResolver, serviceId);
						String frequency = CommonModelUtil.getFrequency(contentResolver, tpIndex);
						epgPlayingProgramBean.setPushFrequency(frequency);
						String userviceName = CommonModelUtil.getServicName(contentResolver, serviceIndex);
						epgPlayingProgramBean.setPlayName(userviceName);
					}
					cur.close();
				}

				epgPlayingProgramBean.setRequest(false);

				// The anonymous extension copies the bean's element name and namespace and gives
				// its XML body to the bean, so the bean can be sent like any packet extension.
				TopCommonPacketExtension pext = new TopCommonPacketExtension(epgPlayingProgramBean.getChildElement(), epgPlayingProgramBean.getNamespace()) {
					public String payloadToXML() {
						return epgPlayingProgramBean.payloadToXML();
					}
				};
				sendMultimediaResourceToLanDevices(from, packetId, pext, false);
			}
		};
		interceptors.put(packetFilter_EPG_play_list, EPG_ONLINE_PLAY_Interceptor);

		// 添加 TOP_Tv_page 请求处理
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-channel-total-request"), new PacketetExtInterceptor() {

			// Total-pages request: reads "counts" from the first row of the pages provider and
			// returns it. With no row, pagesTotal keeps the bean's default.
			@Override
			public void interceptPacket(Type type, String from, String packetID, TopCommonPacketExtension topCommonPacketExtension) {
				EpgTotalPagesBean epgTotalPagesBean = new EpgTotalPagesBean();
				// 从 provider 中获取总页数
				Uri uri = Uri.parse("content://com.beltenor.contentprovider.EPGChannelProvider/pages");
				ContentResolver contentResolver = context.getContentResolver();
				// A null projection asks the provider for all columns.
				Cursor cursor = contentResolver.query(uri, null, null, null, null);
				try {
					if (cursor.moveToNext()) {
						epgTotalPagesBean.pagesTotal = cursor.getInt(cursor.getColumnIndex("counts"));
					}
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}

				}

				TopCommonPacketExtension pext = new TopCommonPacketExtension(epgTotalPagesBean.getChildElement(), epgTotalPagesBean.getNamespace()) {
					public String payloadToXML() {
						return epgTotalPagesBean.payloadToXML();
					}
				};

				sendMultimediaResourceToLanDevices(from, packetID, pext, false);
			}
		});

		// Response namespaces from peers are not answered here; the shared forwarder only passes
		// them to the TV command listeners.
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-service-response"), commonPacketetExtInterceptor);
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-info-response"), commonPacketetExtInterceptor);
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/av/ts-response"), commonPacketetExtInterceptor);
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-play-response"), commonPacketetExtInterceptor);
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/av/ts-request"), commonPacketetExtInterceptor);
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-channel-total-response"), commonPacketetExtInterceptor);
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/av/epg-channel-version-response"), commonPacketetExtInterceptor);
		// ???????这个是什么鬼啊,居然会有两个协议指向同一个拦截器
		interceptors.put(packetFilter_EPGRequest_channel_sum, commonPacketetExtInterceptor);
		// Version requests are likewise only forwarded to listeners; no reply is built in this
		// class.
		interceptors.put(packetFilter_EPG_version_req, commonPacketetExtInterceptor);

		// A peer that announces it is going offline has its connection closed right away, without
		// waiting for its presence to be removed.
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/lan_notify_offline"), new PacketetExtInterceptor() {
			@Override
			public void interceptPacket(Type type, String from, String packetID, TopCommonPacketExtension topCommonPacketExtension) {
				if (service != null)
					service.removeAndShutDownConnection(from);
			}
		});
		// Sweep for timed-out resource requests. Each expired entry gets an empty list, is removed
		// through the iterator, and triggers an async re-announce of the target's presence.
		scheduledFuture = taskEngine.schedule(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<LanAccessKeyCache, IgrsLanResourceListener>> cacheIterator = resourceListenerMap.entrySet().iterator();
				while (cacheIterator.hasNext()) {
					Entry<LanAccessKeyCache, IgrsLanResourceListener> caches = cacheIterator.next();
					final LanAccessKeyCache lanAccessKeyCache = caches.getKey();
					if (lanAccessKeyCache.isExpired()) {
						// An empty list is how a listener learns its request timed out; stop
						// delivers the same value.
						caches.getValue().processResource(Collections.EMPTY_LIST);
						cacheIterator.remove();
						taskEngine.submit(new Runnable() {
							@Override
							public void run() {
								// Reads the service field when the task runs, not when the task is
								// created.
								service.reannounceExitsPresence(lanAccessKeyCache.getTo());
							}
						});
					}
				}
			}
		}, 10000, 15000);
	}
	

	@Override
	public void setContext(ProviderRemoteService context) {
		// Must be called before any packet that needs the ContentResolver arrives.
		this.context = context;
	}
	/**
	 * Dispatches on a TaskEngine thread so the listener's thread is not blocked by provider
	 * queries. The filter tests the whole packet, not the current extension. So every matching
	 * interceptor runs once per extension of the packet, each time with that extension.
	 */
	private void processReceivedPacket(final Packet packet) {
		taskEngine.submit(new Runnable() {
			@Override
			public void run() {
				if (!(packet instanceof Message))
					return;
				if (DEBUG)
					Log.i(TAG, packet.toXML());
				for (PacketExtension extension : packet.getExtensions()) {
					// Every extension is expected to be a TopCommonPacketExtension; any other type
					// throws ClassCastException in the task.
					TopCommonPacketExtension packetExtension = (TopCommonPacketExtension) extension;
					for (Map.Entry<PacketExtensionFilter, PacketetExtInterceptor> interceptor : interceptors.entrySet()) {
						PacketExtensionFilter filter = interceptor.getKey();
						if (filter != null && filter.accept(packet)) {
							// The message type is passed as null; no handler here reads it.
							interceptor.getValue().interceptPacket(null, packet.getFrom(), packet.getPacketID(), packetExtension);
						}
					}
				}
			}
		});
	}

	/**
	 * Registered with the service in start. Packets that arrive before start finishes or after
	 * stop are ignored.
	 */
	PacketListener packetListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			if (isStarted) {
				processReceivedPacket(packet);
			}
		}
	};

	LLPresenceListener pListener = new LLPresenceListener() {

		// Records this device's own name if the presence is its own. A named presence with no type
		// or host is re-announced so its details are fetched again.
		public void presenceNew(LLPresence lp) {
			setLocalName(lp);
			if (lp.getServiceName() != null) {// 信息没有全部的情况下重新通告
				if (lp.getType() == null || lp.getHost() == null) {
					service.reannounceExitsPresence(lp.getServiceName());
				}
			}
		}

		@Override
		public void presenceRemove(LLPresence lp, boolean serviceNameReplace) {
			// A removed presence has its connection closed asynchronously through
			// shutDownConnection.
			shutDownConnection(service, lp);
		}

		@Override
		public void notifyCurrentHostDevice(List<String> devices, boolean isAdd, String serviceName) {
		}

	};

	/**
	 * Does nothing if either argument is null. The Thread is only used as a Runnable; the engine
	 * runs its run method.
	 */
	private void shutDownConnection(final LLService service, final LLPresence presence) {
		if (service == null || presence == null)
			return;
		taskEngine.submit(new Thread(new Runnable() {
			public void run() {
				if (DEBUG)
					Log.d(TAG, new StringBuilder("Host=").append(presence.getHost()).append(":").append(presence.getServiceName()).append("  End shotdown conn!").toString());
				service.removeAndShutDownConnection(presence.getServiceName());
			}
		}));
	}

	@Override
	public  void init(String serviceName, String nickName, final IgrsType.DeviceType deviceType, InetAddress ipV4Address) throws BootsException {
		if (isStarted) {
			throw new BootsException("aready running before start");
		}
		if (serviceName == null || serviceName.equals("")) {
			throw new BootsException("serviceName is not empty");
		}

		if (nickName == null || nickName.equals("")) {
			throw new BootsException("nick name is not null");

		}
		this.ipV4Address = ipV4Address;
		presence = new LLPresence(serviceName);
		presence.setNick(nickName);
		// The device type is advertised as the lower-case name of the enum constant.
		presence.setType(deviceType.toString().toLowerCase());
		presence.setNode("http://www.igrslab.com");
		// Falls back to IgrsUtil.getHostAddress when the given address has no host string.
		String ipHostName = ipV4Address.getHostAddress() == null ? IgrsUtil.getHostAddress() : ipV4Address.getHostAddress();
		localLanInfo.setHost(ipHostName);
		localLanInfo.setNickName(nickName);
		localLanInfo.setDeviceType(deviceType);
		presence.setHost(ipHostName);
		try {
			this.service = JmDNSService.create(presence, ipV4Address, serviceName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BootsException(TAG, e);
		}

	}


	@Override
	public void start(final AsynchronousResultListener resultListener) {
		if (isStarted) {
			resultListener.back(2000);
			return;
		}
		service.addLLPacketListener(packetListener);
		try {
			service.init(ipV4Address, resultListener);
			// The presence listener is added only after init succeeds, and isStarted is set only
			// after that.
			addPresenceListener(pListener);
			isStarted = true;
			resultListener.back(2000);
		} catch (XMPPException e) {
			e.printStackTrace();
			resultListener.back(2001);
		} catch (Exception e) {
			e.printStackTrace();
			resultListener.back(2001);
		}
	}

	@Override
	public void stop() {
		if (service != null) {
			//注销监听
			service.getPresences().clear();
			recommendListeners.clear();
			tvCommandListeners.clear();
			// the pending requests still get their empty result
			final Map<LanAccessKeyCache, IgrsLanResourceListener> pending = new HashMap<LanAccessKeyCache, IgrsLanResourceListener>(resourceListenerMap);
			resourceListenerMap.clear();
			taskEngine.submit(new Runnable() {
				public void run() {
					Iterator<Map.Entry<LanAccessKeyCache, IgrsLanResourceListener>> cacheIterator = pending.entrySet().iterator();
					while (cacheIterator.hasNext()) {
						Map.Entry<LanAccessKeyCache, IgrsLanResourceListener> caches = cacheIterator.next();
						LanAccessKeyCache lanAccessKeyCache=caches.getKey();
						if(lanAccessKeyCache!=null){
							caches.getValue().processResource(Collections.EMPTY_LIST);
							cacheIterator.remove();
						}
					}
				}
			});
			// 关闭一些后，立马做完线程资源轮循封装
			if (scheduledFuture != null && scheduledFuture.isCancelled()) {
				scheduledFuture.cancel(true);
				scheduledFuture = null;
			}

			slidingWindow.clear();
			// A local copy makes the close task act on this service instance, even if the field is
			// replaced later.
			final LLService service = this.service;
			taskEngine.submit(new Runnable() {
				public void run() {
					// makeUnavailable is called first, and close only after the pause.
					service.makeUnavailable();
					Log.d(TAG, "Unregistering service end.");
					// 等待离线消息发送完成
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					service.close();
				}
			});
			isStarted = false;
			if (DEBUG)
				Log.d(TAG, "Close end.");
		}
	}

	@Override
	public void addLLServiceStateListener(LLServiceStateListener serviceStateListener) {
	}

	@Override
	public void addPresenceListener(LLPresenceListener presenceListener) {
		this.presenceListener = presenceListener;
		if (service != null) {
			service.addPresenceListener(this.presenceListener);
		}
	}

	/**
	 * Sends with this device's service name as sender and returns 2000 or 2001. XMPP and
	 * connection errors schedule a re-announce of the target. Any other exception closes the
	 * connection to the target at once. With isReply false it is a plain send.
	 */
	public int sendPacket(Packet packet, boolean isReply) {
		try {
			packet.setFrom(presence.getServiceName());
			if (isReply) {
				// The window is keyed by this device's own service name, not by the target, so one
				// window is shared by all peers.
				SlidingWindowsReply slidingWindowsReply = slidingWindow.get(presence.getServiceName());
				// 本地缓存是否初始化，如果初始化不需要回执报信息
				if (slidingWindowsReply == null) {
					// 只初始化一次服务窗口， 同线程控制，要不然多次加时，远端也无法控制
					synchronized (packet.getTo()) {
						if (slidingWindowsReply == null)// 拆线程锁
						{
							// The first reliable send creates the window, blocks in
							// waitReplyPacket until acknowledged, and records the ack time.
							slidingWindowsReply = new SlidingWindowsReply();
							slidingWindowsReply.beginTime = System.currentTimeMillis();
							slidingWindow.put(presence.getServiceName(), slidingWindowsReply);
							service.waitReplyPacket(packet);
							slidingWindowsReply.lastAckTime = System.currentTimeMillis();
						}
					}
				} else if (slidingWindowsReply.isNotNeedAck(System.currentTimeMillis())) {
					service.sendPacket(packet);
				} else {
					service.waitReplyPacket(packet);
					slidingWindowsReply.lastAckTime = System.currentTimeMillis();
				}
			} else {
				service.sendPacket(packet);
				if (DEBUG)
					Log.i(TAG, packet.toXML());
			}
			return 2000;
		} catch (XMPPException e) {
			e.printStackTrace();
			if (DEBUG)
				Log.i(TAG, packet.toXML());
			// Presence 可能没有全部完成，或者连接失效，要重新注册服务，或者更新用户信息
			taskEngine.submit(new Runnable() {
				@Override
				public void run() {
					service.reannounceExitsPresence(packet.getTo());
				}
			});
			return 2001;
		} catch (NetWorkConnectingException e) {
			e.printStackTrace();
			if (DEBUG)
				Log.i(TAG, packet.toXML());
			// Presence 可能没有全部完成，或者连接失效，要重新注册服务，或者更新用户信息
			taskEngine.submit(new Runnable() {
				@Override
				public void run() {
					service.reannounceExitsPresence(packet.getTo());
				}
			});
			return 2001;
		} catch (Exception ex) {
			ex.printStackTrace();
			service.removeAndShutDownConnection(packet.getTo());
			return 2001;
		}
	}

	private void setLocalName(LLPresence p) {
		// A presence counts as our own when its host equals our IPv4 address. Its name then
		// becomes the local name, and its object replaces presence if the names differ.
		if (p.getHost() != null && p.getHost().equals(ipV4Address.getHostAddress())) {
			this.localName = p.getServiceName();
			localLanInfo.setServiceName(localName);
			if (!localName.equals(this.presence.getServiceName())) {
				this.presence = p;// 保存真是的本地用户
			}
		}
	}

	@Override
	public IgrsLanInfo getLocalLanInfo() {
		return localLanInfo;
	}

	@Override
	public List<IgrsLanInfo> getFriendsList() {
		List<IgrsLanInfo> list_IgrsLanInfo = new ArrayList<IgrsLanInfo>();
		if (!isStarted) {
			list_IgrsLanInfo.add(localLanInfo);
			return list_IgrsLanInfo;
		}
		Iterator<LLPresence> iter = service.getPresences().iterator();
		LLPresence lp = null;
		while (iter.hasNext()) {
			lp = iter.next();
			if (lp.getHost() == null || "".equalsIgnoreCase(lp.getHost()) || IgrsTypeHelper.getDeviceType(lp.getType()) == IgrsType.DeviceType.unknown) {
				if (lp.getHost() == null) {
					service.refreshPresenceData(lp);
					continue;
				} else {
					list_IgrsLanInfo.add(new IgrsLanInfo(lp));
					continue;
				}
			}
			if (!lp.getHost().equals(localLanInfo.getHost())) {
				list_IgrsLanInfo.add(new IgrsLanInfo(lp));
			}
		}

		return list_IgrsLanInfo;
	}

	/**
	 * Sends a plain chat body to one service name and returns 2000, or 2001 after re-announcing
	 * the target on any error.
	 */
	public int chat(String to, String body) {
		try {
			LLChat newChat = service.getChat(to);
			newChat.sendMessage(body);
			return 2000;
		} catch (XMPPException e) {
			e.printStackTrace();
			service.reannounceExitsPresence(to);
			return 2001;
		} catch (Exception e) {
			e.printStackTrace();
			service.reannounceExitsPresence(to);
			return 2001;
		}
	}

	/**
	 * Each new chat gets a message listener that passes the chat's service name and the message
	 * body on. This needs init to have run first.
	 */
	public void addChatListener(final IgrsLanMessageListener igrsLLMessageListener) {
		service.addLLChatListener(new LLChatListener() {
			@Override
			public void newChat(LLChat chat) {
				chat.addMessageListener(new LLMessageListener() {
					@Override
					public void processMessage(LLChat chat, Message message) {
						if (igrsLLMessageListener != null) {
							igrsLLMessageListener.processMessage(chat.getServiceName(), message.getBody());
						}
					}
				});
			}
		});
	}

	@Override
	public void addRecommendListener(IgrsLanRecommendListener igrsLanRecommendListener) {
		// Duplicates are found with equals and ignored.
		if (!recommendListeners.contains(igrsLanRecommendListener))
			this.recommendListeners.add(igrsLanRecommendListener);
	}

	@Override
	public void addTvCommandListener(IgrsLanTvCommandListener igrsLanTvCommandListener) {
		if (!tvCommandListeners.contains(igrsLanTvCommandListener))
			this.tvCommandListeners.add(igrsLanTvCommandListener);
	}

	@Override
	public List<ResourceInfo> getResourceListByPages(IgrsType.FileType fileType, int pageStart, int pageCount, List<String> suffixFilter) {
		// Local-only paging with no extra SQL selection.
		return IgrsResourceManager.getInstance().getLocalResourceList(fileType, pageStart, pageCount, suffixFilter, null);
	}

	// 远端设备发送资源请求，本机则直接查询本地资源
	@Override
	public int getResourceList(String to, Map<String, String> condtions, IgrsLanResourceListener igrsLanResourceListener) {
		if (to == null || "".equalsIgnoreCase(to) || to.equalsIgnoreCase(localLanInfo.getServiceName())) {
			String startIndex = condtions.get("pageIndex") == null ? "0" : condtions.get("pageIndex");
			if ("0".equalsIgnoreCase(startIndex))
				startIndex = condtions.get("pageStart") == null ? "0" : condtions.get("pageStart");
			String pageCount = condtions.get("pageCount") == null ? "0" :  condtions.get("pageCount");
			IgrsType.FileType fileType = IgrsTypeHelper.getFileType(condtions.get("fileType"));
			igrsLanResourceListener.processResource(IgrsResourceManager.getInstance().getLocalResourceList(fileType, Integer.parseInt(startIndex), Integer.parseInt(pageCount), CommonModelUtil.getAccessFilterBySuffix(condtions.get("fileFilter")), condtions.get("sqlSelect")));
			return 2000;
		} else {
			//创建缓存对象
			LanAccessKeyCache lanAccessKeyCache = new LanAccessKeyCache();
			lanAccessKeyCache.setTo(to);
			lanAccessKeyCache.setStartTime(System.currentTimeMillis());
			// Registered before sending, so even a fast reply finds its listener. A null listener
			// registers nothing.
			changeMapResourceListener(lanAccessKeyCache, igrsLanResourceListener);
			ResourceRequestExt resourceRequestExt = new ResourceRequestExt();
			String startIndex = condtions.get("pageIndex") == null ? "0" : condtions.get("pageIndex");
			if ("0".equalsIgnoreCase(startIndex))
				startIndex = condtions.get("pageStart") == null ? "0" :condtions.get("pageStart");
			String pageCount = condtions.get("pageCount") == null ? "0" : condtions.get("pageCount");
			resourceRequestExt.setStartIndex(Integer.parseInt(startIndex));
			resourceRequestExt.setPageSize(Integer.parseInt(pageCount));
			IgrsType.FileType fileType = IgrsTypeHelper.getFileType(condtions.get("fileType"));
			// The file type is sent as its numeric value in text form.
			resourceRequestExt.setType(String.valueOf(fileType.getTypeValue()));
			resourceRequestExt.setFilter(condtions.get("fileFilter") == null ? "" : condtions.get("fileFilter"));
			resourceRequestExt.setSqlSelect(condtions.get("sqlSelect"));
			Message message = new Message();
			message.setTo(to);
			message.setType(Type.normal);
			message.addExtension(resourceRequestExt);
			// If sending fails, the entry still stays in the map, and the sweep later gives the
			// listener an empty list.
			return sendPacket(message, false);
		}
	}

	@Override
	public int sendTvCommand(String to, String cmdClass, String cmdType, String cmdParam, String cmdCtrl, String cmdValue) {
		Message message = new Message();
		message.setTo(to);
		message.setType(Type.normal); //普通消息
		message.addExtension(new TvCommandPacketExtension(cmdClass, cmdType, cmdParam, cmdCtrl, cmdValue));
		return sendPacket(message, false);
	}

	/* 这个是通用的，不是只发送Vedio推荐的 */
	@Override
	public int sendMultimediaResourceToLanDevices(String to, String packetID, PacketExtension packetExtension, boolean isReplay) {
		Message message = new Message();
		message.setTo(to);
		if (packetID != null && !"".equals(packetID))
			message.setPacketID(packetID);
		message.setType(Type.normal); //普通消息
		message.addExtension(packetExtension);
		return sendPacket(message, isReplay);
	}

	@Override
	public Packet sendMessageWaitForTimer(Message message, long waitTime) throws XMPPException {
		try {
			return service.waitReplyPacketForFixTime(message, waitTime);
		} catch (XMPPException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (NetWorkConnectingException e) {
			e.printStackTrace();
			throw new XMPPException(e);
		}
	}

	private void changeMapResourceListener(LanAccessKeyCache accessCache, IgrsLanResourceListener igrsResourceListener) {
		// A null listener is ignored, so nothing is stored for it.
		if (igrsResourceListener != null) {
			resourceListenerMap.put(accessCache, igrsResourceListener);
		}
	}

	/**
	 * Every pending entry whose target equals the sender, ignoring case, gets the same list and is
	 * removed. Two open requests to one peer are therefore both completed by its first reply.
	 */
	private void invokeIgrsLanResourceListener(String to, List<ResourceInfo> list) {
		LanAccessKeyCache lanAccessKeyCache = null;
		Iterator<Entry<LanAccessKeyCache, IgrsLanResourceListener>> cacheIterator = resourceListenerMap.entrySet().iterator();
		while (cacheIterator.hasNext()) {
			Entry<LanAccessKeyCache, IgrsLanResourceListener> caches = cacheIterator.next();
			lanAccessKeyCache = caches.getKey();
			if (lanAccessKeyCache.getTo() != null && lanAccessKeyCache.getTo().equalsIgnoreCase(to)) {
				IgrsLanResourceListener listener = caches.getValue();
				if (listener != null) {
					listener.processResource(list);
					cacheIterator.remove();
				}
			}
		}
	}

	private void replyResourceRequest(String from, ResourceRequestExt resourceRequestExt) {
		Message message = new Message();
		message.setTo(from);
		message.setType(Type.normal);
		// A missing or unknown type returns all shared files from the MediaStore. Otherwise the
		// result is paged by start, size, suffix filter and SQL selection.
		if (resourceRequestExt.getType() == null || resourceRequestExt.getFileType() == IgrsType.FileType.unknown) {
			//另一种通过MediaStore获取共享文件
			ResourceReplyExt resourceReplyExt = new ResourceReplyExt();
			resourceReplyExt.addResourceAllInfo(IgrsResourceManager.getInstance().getSharedFilesByMediaStore());
			message.addExtension(resourceReplyExt);
		} else {
			//  全局类型
			ResourceReplyExt resourceReplyExt = new ResourceReplyExt();
			resourceReplyExt.addResourceAllInfo(IgrsResourceManager.getInstance().getLocalResourceList(resourceRequestExt.getFileType(), resourceRequestExt.getStartIndex(), resourceRequestExt.getPageSize(), CommonModelUtil.getAccessFilterBySuffix(resourceRequestExt.getFilter()), resourceRequestExt.getSqlSelect()));
			message.addExtension(resourceReplyExt);
		}
		// The send result is only logged; the requester times out through its own sweep if nothing
		// arrives.
		int ret = sendPacket(message, false);
		if (DEBUG) {
			Log.d(TAG, "replyResourceRequest Packet:" + message.toXML());
			Log.d(TAG, "replyResourceRequest-Result=" + ret);
		}
	}

	@Override
	public int recommendShareFileWithMap(String to, Map<String, String> resourceMap) {
		ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension = new ResourceMultiMediaPacketExtension();
		resourceMultiMediaPacketExtension.setCid(resourceMap.get("cid") == null ? "" : resourceMap.get("cid"));
		resourceMultiMediaPacketExtension.setGid(resourceMap.get("gid") == null ? "" : resourceMap.get("gid"));
		resourceMultiMediaPacketExtension.setImgurl(resourceMap.get("imgurl") == null ? "" : resourceMap.get("imgurl"));
		String offset = resourceMap.get("offset") == null ? "0" :  resourceMap.get("offset");
		resourceMultiMediaPacketExtension.setOffset(String.valueOf(offset));
		resourceMultiMediaPacketExtension.setTitle(resourceMap.get("title") == null ? "" : resourceMap.get("title"));
		IgrsType.FileType fileType = IgrsType.FileType.getFileTypeByValue(Integer.parseInt(resourceMap.get("fileType")));
		String type = String.valueOf(fileType.getTypeValue());
		resourceMultiMediaPacketExtension.setType(type);
		resourceMultiMediaPacketExtension.setFilesize(resourceMap.get("fileSize") == null ? "" : resourceMap.get("fileSize"));
		resourceMultiMediaPacketExtension.setPlayNow(resourceMap.get("playNow") == null ? "" : resourceMap.get("playNow"));

		Message message = new Message();
		message.setTo(to);
		message.setType(Type.normal);
		message.addExtension(resourceMultiMediaPacketExtension);
		return sendPacket(message, false);

	}

	@Override
	public void sendKeepLivePacket(final Map<String, String> hashMap) {
		// The map argument is not used; this only tells the service to start sending keep-alive
		// packets.
		service.startSendKeepLivePacket();
	}

	@Override
	public void renameResolution(String serviceName) {
		this.presence.setServiceName(serviceName);
		// 同步本地信息中的服务名
		localLanInfo.setServiceName(serviceName);
		try {
			service.reannounceService(serviceName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean keepLanServiceIsRunning() {
		// True only if the service exists and reports a passing service check.
		if (service != null && service.isServiceCheck())
			return true;
		else
			return false;
	}

	@Override
	public List<String> getConnectDevicesList() {
		// Needs init to have run, since the service is called without a null check.
		return service.getConnectingDevices();
	}

	@Override
	public void autoDisConnect(String serviceName) {
		// Does nothing before init; otherwise closes the connection to the given service name.
		if (service != null)
			service.removeAndShutDownConnection(serviceName);
	}

}
