/*
 * Runs the local-network side of the module. start() checks Wi-Fi, resolves the device's IPv4
 * address and takes a multicast lock. It then restarts the HTTP file server when needed,
 * configures the IgrsLan object from the "setting_infos" preferences, attaches presence, recommend
 * and TV-command listeners, and starts it asynchronously. The asynchronous result sets
 * lanServiceRunning, which most binder calls and helpers check before touching the LAN object.
 * Remote clients use the stub returned by onBind, and replies and events go back as RESULT IQs
 * built by devicesInfoCallback and handed to the owning service's reader thread.
 */
package com.beltenor.base.services.lantransfer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.lan.IgrsLan;
import com.beltenor.base.lan.IgrsLanFactory;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.lan.beans.CloseLanServiceBean;
import com.beltenor.base.lan.beans.ConnectHostDevicesBean;
import com.beltenor.base.lan.beans.LanLoadingResultBean;
import com.beltenor.base.lan.beans.ResouceLocalAddressUrlBean;
import com.beltenor.base.lan.listener.IgrsLanRecommendListener;
import com.beltenor.base.lan.listener.IgrsLanResourceListener;
import com.beltenor.base.lan.listener.IgrsLanTvCommandListener;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.pakects.iqs.CurrentShareDirChangeBean;
import com.beltenor.base.parcelable.BaseNetWorkInfoBean;
import com.beltenor.base.parcelable.LanReferenceCmdInfoBean;
import com.beltenor.base.parcelable.LanReferenceCommonInfoBean;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.providers.RespondBusinessManager;
import com.beltenor.base.providers.tvs.DevicesInfoCallback;
import com.beltenor.base.services.callbacks.IFetchLanFriendsListCallback;
import com.beltenor.base.services.callbacks.IFetchMultimediaResourceCallback;
import com.beltenor.base.services.commend.CommonInfoRecommendBean;
import com.beltenor.base.services.fileProviders.HttpFileResourceServer;
import com.beltenor.base.services.fileProviders.IgrsResourceManager;
import com.beltenor.base.util.CommonModelUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLPresenceListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AsynchronousResultListener;

/**
 * Expected life cycle: initialize once before anything else, because most members dereference
 * xmppRemoteService, then any number of start/stop pairs, then destroy.
 */
public class IgrsBaseLanService extends  BaseModule implements LanDiscoverProvider {
	/**
	 * Also used as the multicast lock's tag.
	 */
	private String TAG = IgrsBaseLanService.class.getSimpleName();
	
	/**
	 * Comes from IgrsLanFactory.getInstance() in initialize and is null before that.
	 */
	private IgrsLan localLanNetwork;
	/**
	 * Holds init()'s result from the latest start, which is whether Wi-Fi is enabled and
	 * connected.
	 */
	private boolean isLanWorkDone = false;
	/**
	 * Set true only by the start result listener on code 2000. It is volatile because that
	 * listener, binder threads and task-engine runnables all read or write it.
	 */
	private volatile boolean lanServiceRunning = false;
	/**
	 * 主要是对于开启和停止有唯一性
	 */
	private final AtomicBoolean  wathServiceIsRunnig=new AtomicBoolean(false);
	  
	/**
	 * True after revokeSharingDirectoryStatus or stop. While it is set, checkSharingDirStatus will
	 * not restart the file server. startProxySharingDirectory and start clear it.
	 */
	private final AtomicBoolean isrevokeSharingDirectory=new AtomicBoolean(false);
	/**
	 * Filled from the Wi-Fi connection in init, or from IgrsUtil as a fallback. stop() nulls it so
	 * each start resolves it again.
	 */
	private InetAddress ipV4Address;
	/**
	 * 局域网设备列表的回调
	 */
	private final RemoteCallbackList<IFetchLanFriendsListCallback> fetchFriendsListCallbacks =
			new RemoteCallbackList<IFetchLanFriendsListCallback>();
	/**
	 * Created on each start while Wi-Fi is enabled and set non-reference-counted, so one release()
	 * frees it however many times checkSharingDirStatus re-acquired it.
	 */
	private WifiManager.MulticastLock multiCastLock;
	private ProviderRemoteService xmppRemoteService;
	/**
	 * May be null until first use. Several methods fetch it lazily from xmppRemoteService.
	 */
	private HttpFileResourceServer httpFileResourceServer;
	
	private TaskEngine    taskEngine=TaskEngine.getInstance();
	
	public IgrsBaseLanService(String name) {
		super(name);
	}

	/**
	 * Binder calls arrive on binder threads. Sending work is pushed to taskEngine, and its int
	 * result goes back to the caller through a Messenger as msg.arg1.
	 */
	private final IgrsBaseExporterLanService.Stub mBinder = new IgrsBaseExporterLanService.Stub() {
		@Override
		public List<IgrsLanInfo> getFriendsList() throws RemoteException {
			// When the LAN is not running, callers get an immutable empty list rather than null.
			List<IgrsLanInfo> friendsList=Collections.emptyList();
			if(lanServiceRunning && localLanNetwork!=null){
				friendsList=localLanNetwork.getFriendsList();
			}
			return friendsList;
		}
		
		
		@Override
		public int sendLanCommonMessage(final LanReferenceCommonInfoBean lanReferenceCommonInfoBean,
				final Messenger acknowledgement)
				throws RemoteException {
			// 2001 rejects missing input. Otherwise 2000 is returned at once, and the real send
			// result arrives later in the acknowledgement, only when the LAN was running at call
			// time.
			if(lanReferenceCommonInfoBean==null || acknowledgement==null){
				return 2001;
			}
			if(lanServiceRunning){
				taskEngine.submit(new Runnable() {
					public void run() {
								int  result=0;
								IgrsType.FileType fileType = IgrsTypeHelper.
									getFileType(lanReferenceCommonInfoBean.getFileSuffixType());
								// Local files, marked either by network type or by a suffix that
								// maps to localBesideResource, are sent as a URL on the local file
								// server. For example, an address "sdcard/a.mp4" becomes the share
								// path "/outer/sdcard/a.mp4", which getUrlBySharePath turns into
								// the "gid". The fileType is taken from the address name instead
								// of the suffix.
								if((lanReferenceCommonInfoBean.getNetworkType()==BaseNetWorkInfoBean.NetworkType.
								INSIDE_LOCAL_RESOURCES) || (fileType==IgrsType.FileType.localBesideResource)){
									SimpleDateFormat simpleFormat=new SimpleDateFormat();
									simpleFormat.applyPattern("yyyy-MM-DD-HH");
									StringBuilder setupCompleteAddress=new StringBuilder("/outer/");
									setupCompleteAddress.append(lanReferenceCommonInfoBean.
											getAddress());
									String  sharingUrl=IgrsResourceManager.getInstance()
										.getUrlBySharePath(setupCompleteAddress.toString());
									Map<String, String> resourceMap = new HashMap<String,
										String>();
									resourceMap.put("fileType",
											String.valueOf(IgrsTypeHelper.getFileTypeByName(lanReferenceCommonInfoBean.
												getAddress()).getTypeValue()
											));
									resourceMap.put("gid",  sharingUrl);
									resourceMap.put("title", lanReferenceCommonInfoBean.getTitle());
									resourceMap.put("offset",  lanReferenceCommonInfoBean.getOffset());
									result = localLanNetwork.recommendShareFileWithMap(
											lanReferenceCommonInfoBean.getTo(), resourceMap
										);
								} else {
									// Remote resources keep their address as the gid unchanged,
									// with the file type derived from the suffix.
									Map<String, String> resourceMap = new HashMap<String, String>();
									resourceMap.put("fileType", String.valueOf(fileType.getTypeValue()));
									resourceMap.put("gid", lanReferenceCommonInfoBean.getAddress());
									resourceMap.put("title", lanReferenceCommonInfoBean.getTitle());
									resourceMap.put("offset", lanReferenceCommonInfoBean.getOffset());
									result = localLanNetwork.recommendShareFileWithMap(lanReferenceCommonInfoBean.getTo(),
											resourceMap
										);
								}
								// arg1 carries the result code from recommendShareFileWithMap to
								// the caller's handler.
								Message msg = new Message();
								msg.arg1 = result;
								if (acknowledgement != null) {
									// The binder call has already returned, so send failures can
									// only be printed here.
									try {
										acknowledgement.send(msg);
									} catch (RemoteException e) {
										e.printStackTrace();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
						}
				});
			}
			return 2000;
		}

		@Override
		public int sendLanCmdMessage(final LanReferenceCmdInfoBean lanReferenceCmdInfoBean,
				final Messenger acknowledgement)
				throws RemoteException {
			// Same contract as sendLanCommonMessage: 2001 for null input, otherwise 2000. The six
			// command fields are forwarded unchanged to sendTvCommand on the task engine.
			if(lanReferenceCmdInfoBean==null || acknowledgement==null){
				return 2001;
			}
			if(lanServiceRunning){
				taskEngine.submit(new Runnable() {
						public void run() {
									int result = localLanNetwork.sendTvCommand(lanReferenceCmdInfoBean.getTo(), lanReferenceCmdInfoBean.getCmdClass(),
											lanReferenceCmdInfoBean.getCmdType(), lanReferenceCmdInfoBean.getCmdParam(),
											lanReferenceCmdInfoBean.getCmdCtrl(), lanReferenceCmdInfoBean.getCmdValue());
									Message msg = new Message();
									msg.arg1 = result;
									if (acknowledgement != null) {
										try {
											acknowledgement.send(msg);
										} catch (RemoteException e) {
											e.printStackTrace();
										} catch (Exception ex) {
											ex.printStackTrace();
									}
							    }
						     }
				});
			}
			return 2000;
		}
		
		

		@Override
		public void registerIFetchLanFriendsListCallback(
				IFetchLanFriendsListCallback cb, String applicationID) throws RemoteException {
			// Null callbacks are ignored. RemoteCallbackList itself drops callbacks whose process
			// dies.
			if (cb != null) {
				fetchFriendsListCallbacks.register(cb);
			}
		}

		@Override
		public void unregisterIFetchLanFriendsListCallback(
				IFetchLanFriendsListCallback cb,String applicationID) throws RemoteException {
			if (cb != null) {
				fetchFriendsListCallbacks.unregister(cb);
			}

		}

		@Override
		public IgrsLanInfo getLocalLanInfo() throws RemoteException {
			// Without a running LAN, a description is built from preferences instead. An empty or
			// missing "serviceName" is first replaced by the build name and saved, so service name
			// and nick name both become the stored name. Device type defaults to value 7 when none
			// is stored.
			if(localLanNetwork==null || !lanServiceRunning){
				SharedPreferences mPreferences = xmppRemoteService.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
				
				if (mPreferences.getString("serviceName", "") != null
						&& "".equalsIgnoreCase(mPreferences.getString("serviceName", ""))) {
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putString("serviceName", CommonModelUtil.getBuildName());
					editor.commit();
				}
				
				 IgrsType.DeviceType    deviceType = IgrsType.DeviceType.getTypeByValue(mPreferences.
					getInt("deviceType", 7));
				 
				 
				 IgrsLanInfo   igrsLanInfo=new IgrsLanInfo();
				 igrsLanInfo.setDeviceType(deviceType);
				 igrsLanInfo.setServiceName(mPreferences.getString("serviceName",
						CommonModelUtil.getBuildName()
				   ));
				 igrsLanInfo.setNickName(mPreferences.getString("serviceName",
						 CommonModelUtil.getBuildName()));
				 return  igrsLanInfo;
			}
			return  localLanNetwork.getLocalLanInfo();
		}
		@Override
		public List<ResourceInfo> getLocalResourceList(int pageStart, int pageCount, int resourceType) throws RemoteException {
			// Converts the int resourceType to a FileType and passes the page window straight
			// through.
			return localLanNetwork.getResourceListByPages(IgrsType.FileType.getFileTypeByValue(resourceType), 
						pageStart,pageCount, null);
		}
		
		@Override
		public  void requestMultimediaResourceList(String deviceId, 
				final IFetchMultimediaResourceCallback callBack, Map condition)
				throws RemoteException {
			// The raw Map is taken as Map<String, String> without checking its entries.
			Map<String, String> conditions = condition;
			// The result comes asynchronously through the listener, which relays the list to the
			// remote callback and prints any failure instead of throwing.
			localLanNetwork.getResourceList(deviceId, conditions, new IgrsLanResourceListener() {
				@Override
				public void processResource(List<ResourceInfo> resourceList) {
					try {
						callBack.processMultimediaResource(resourceList);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

		}

		@Override
		public void sendLanDevicePlayerMessage(
				CommonInfoRecommendBean commonInfoRecommendBean,
				final Messenger acknowledgement)
				throws RemoteException {
			// The recipient falls back to the receive device ID when getTo() is null or empty. For
			// example, to "" with receiveDeviceId "tv1" gives "tv1".
			final String to = commonInfoRecommendBean.getTo() == null ? commonInfoRecommendBean
					.getReceiveDeviceId() :
					commonInfoRecommendBean.getTo().equalsIgnoreCase("") ? commonInfoRecommendBean
							.getReceiveDeviceId() : commonInfoRecommendBean.getTo();
			final ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension =
					new ResourceMultiMediaPacketExtension();
			resourceMultiMediaPacketExtension.setCid(commonInfoRecommendBean.getCid());
			resourceMultiMediaPacketExtension.setGid(commonInfoRecommendBean.getGid());
			resourceMultiMediaPacketExtension.setImgurl(commonInfoRecommendBean.getImgurl());
			// The extension's offset field carries the bean's timestamp as a string.
			resourceMultiMediaPacketExtension.setOffset(String.valueOf(commonInfoRecommendBean.getTimestamp()));
			resourceMultiMediaPacketExtension.setTitle(commonInfoRecommendBean.getTitle());
			resourceMultiMediaPacketExtension.setType(String.valueOf(commonInfoRecommendBean.getPlayType().getTypeValue()));
			resourceMultiMediaPacketExtension.setFilesize(commonInfoRecommendBean.getFilesize());
			resourceMultiMediaPacketExtension.setPlayNow(commonInfoRecommendBean.getPlayNow());
			/**
			 * 本地资源转换为共享的http地址
			 */
			if(IgrsType.FileType.localBesideResource==resourceMultiMediaPacketExtension.getFileType()){
				SimpleDateFormat simpleFormat=new SimpleDateFormat();
				simpleFormat.applyPattern("yyyy-MM-DD-HH");
				StringBuilder setupCompleteAddress=new StringBuilder("/outer/");
				setupCompleteAddress.append(commonInfoRecommendBean.getGid());
				resourceMultiMediaPacketExtension.setType(String.valueOf(IgrsTypeHelper.getFileTypeByName(commonInfoRecommendBean.getGid()).getTypeValue()));
				String  shareaddress=IgrsResourceManager.getInstance().getUrlBySharePath(setupCompleteAddress.toString());
				resourceMultiMediaPacketExtension.setGid(shareaddress);
			}
			// This method returns nothing, so when the LAN is down the caller gets no
			// acknowledgement at all.
			if(lanServiceRunning){
				taskEngine.submit(new Runnable() {
					
					int result = 0;
					public void run() {
				        // Sent as a fresh message with no packet ID and isReplay false.
				        result = localLanNetwork.sendMultimediaResourceToLanDevices(
								to, null, resourceMultiMediaPacketExtension, false);
								Message msg = new Message();
								msg.arg1 = result;
								if (acknowledgement != null) {
									try {
										acknowledgement.send(msg);
									} catch (RemoteException e) {
										e.printStackTrace();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
							  }
					}
				});
			}
		}
	

	};
	
	

	


	/**
	 * Returns whether Wi-Fi is enabled and connected. As a side effect, it sets ipV4Address from
	 * the Wi-Fi connection when Wi-Fi is enabled, and nulls it if conversion throws, so start can
	 * fall back to IgrsUtil.
	 */
	private boolean init() {
		
		//获取本地wifi的IP地址
		WifiManager wifi = (WifiManager) xmppRemoteService.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null && wifi.isWifiEnabled()) {
			 WifiInfo wifiInfo = wifi.getConnectionInfo();
			 // Android packs the IPv4 address into this int with the first octet in the low byte.
			 // getLocaAdressByWifi unpacks it in that order.
			 int ip = wifiInfo.getIpAddress();
			 try {
				 ipV4Address = InetAddress.getByAddress(getLocaAdressByWifi(ip));
			 } catch (UnknownHostException e) {
				e.printStackTrace();
				ipV4Address = null;
			} catch (Exception ex) {
				ex.printStackTrace();
				ipV4Address = null;
			}
		}

		return CommonModelUtil.isWifiEnableAndConnected(xmppRemoteService);
	}
	
	/**
	 * Pushes the current friends list to every registered callback on the task engine. Each
	 * callback gets a fresh getFriendsList() result, and failures of one callback do not stop the
	 * rest.
	 */
	private void notifyStatusChanged() {
		taskEngine.submit(new Runnable() {
			public void run() {
				// one broadcast at a time: the task engine runs several of these at once
				synchronized (fetchFriendsListCallbacks) {
				final int count = fetchFriendsListCallbacks.beginBroadcast();
				try{
					// Walks from the last broadcast item down to index 0. beginBroadcast's count
					// bounds the indexes.
					for(int i = count; i > 0; i--){
						IFetchLanFriendsListCallback icb = fetchFriendsListCallbacks.getBroadcastItem(i-1);
						try {
							icb.processFriendsUpdate(localLanNetwork.getFriendsList());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					  }
				   }finally{
					   // finishBroadcast must pair with beginBroadcast even when a callback throws
					   // unchecked, or the next broadcast cannot begin.
					   fetchFriendsListCallbacks.finishBroadcast();
				}
				}
			}
		});
	}


	@Override
	public  boolean  isRunning(){
		// Only true after the asynchronous start reported 2000, not merely after start() returned.
		return  lanServiceRunning;
	}
	
	public void checkSharingDirStatus(String shareingRoot){
		// stop() releases the lock, so the lock is re-acquired here whenever the LAN is up but the
		// lock is not held.
		if(lanServiceRunning && multiCastLock!=null &&  !multiCastLock.isHeld()){
			multiCastLock.acquire();
		}
		
		// A revoked share, a stopped LAN or a missing server leaves the file server as it is.
		// Otherwise a stopped server is restarted with its current root.
		if(!lanServiceRunning || isrevokeSharingDirectory.get() || httpFileResourceServer ==null)  return ;
		if (!httpFileResourceServer.isCheckRunning()) {
			httpFileResourceServer.reStart();
		}
	}
	
	 public  String getProxyLocalSharingDirectory(){
		// Fetched lazily in case initialize ran before the owning service had a server.
		if(httpFileResourceServer ==null){
			httpFileResourceServer =xmppRemoteService.getHttpFileResourceServer();
		}
		return  httpFileResourceServer.getSharingRoot();
	}
	
	@Override
	public   int startProxySharingDirectory(){
		// The share directory comes from the "shareDirectory" preference and is empty if unset.
		String path = xmppRemoteService.getSharedPreferences("setting_infos",
				Context.MODE_PRIVATE)
				.getString("shareDirectory", "");
		// Clears the revoke flag so checkSharingDirStatus may restart the server with the new
		// root.
		isrevokeSharingDirectory.compareAndSet(true, false);
		CurrentShareDirChangeBean   currentShareDirChangeBean=new CurrentShareDirChangeBean();
		currentShareDirChangeBean.setCurrentDir(path);
		currentShareDirChangeBean.setShareSetting(CurrentShareDirChangeBean.ShareSetting.SHARING);
		if (httpFileResourceServer ==null) {
			httpFileResourceServer =xmppRemoteService.getHttpFileResourceServer();
		}
		// The server is stopped after the new root is set. It comes back only through a later
		// restart, for example checkSharingDirStatus while the LAN is running.
		httpFileResourceServer.setSharingRoot(path);
		httpFileResourceServer.stop();
		IQImpl    resouceInfoIqImpl   = new IQImpl(currentShareDirChangeBean.getChildElement(),
				currentShareDirChangeBean.getNamespace(),
				currentShareDirChangeBean.payloadToXML()) ;
		resouceInfoIqImpl.setType(IQ.Type.RESULT);
		// Tells local clients that sharing is on, with the directory, by posting a RESULT IQ to
		// the reader thread. The method always returns 2000.
		devicesInfoCallback.packetIQcallback(resouceInfoIqImpl);
		
		return  2000;
	}

	
	public   int   revokeSharingDirectoryStatus(){
	    	
	    	// The flag is set first so a concurrent checkSharingDirStatus does not restart the
	    	// server while it is being stopped.
	    	isrevokeSharingDirectory.compareAndSet(false, true);

			if(httpFileResourceServer ==null){
			    httpFileResourceServer =xmppRemoteService.getHttpFileResourceServer();
			}
			
			// Clears the root and stops the server, then posts a REVOKING notice the same way
			// startProxySharingDirectory posts SHARING.
			httpFileResourceServer.setSharingRoot("");
			httpFileResourceServer.stop();
			CurrentShareDirChangeBean  currentShareDirChangeBean=new CurrentShareDirChangeBean();
			currentShareDirChangeBean.setShareSetting(CurrentShareDirChangeBean.ShareSetting.REVOKING); 
			IQImpl    resouceInfoIqImpl   = new IQImpl(currentShareDirChangeBean.getChildElement(),
					currentShareDirChangeBean.getNamespace(),
					currentShareDirChangeBean.payloadToXML()) ;
			resouceInfoIqImpl.setType(IQ.Type.RESULT);
			devicesInfoCallback.packetIQcallback(resouceInfoIqImpl);
		return  2000;
	}
	


	/**
	 * Unpacks the int low byte first. For example, 0x0101A8C0 gives bytes C0 A8 01 01, that is
	 * 192.168.1.1.
	 */
	private  byte[]  getLocaAdressByWifi(int ipAddress){

		byte[] ip;
		ip = new byte[4];
		ip[0] = (byte) (ipAddress & 0xFF);
		ip[1] = (byte) (ipAddress >> 8 & 0xFF);
		ip[2] = (byte) (ipAddress >> 16 & 0xFF);
		ip[3] = (byte) (ipAddress >> 24 & 0xFF);
		return  ip;
	}



	/**
	 * Does nothing unless the LAN is running. The send result is discarded.
	 */
	public void sendExtPacketForMessage(String to, String packetID,
			TopCommonPacketExtension packetExtension,boolean isReplay) {
		if (localLanNetwork != null  && lanServiceRunning) {
			localLanNetwork.sendMultimediaResourceToLanDevices(to,
					packetID, packetExtension,isReplay);
		}
	}

	/**
	 * Sends the extension as a normal message and blocks up to waitTime for a reply. On a null
	 * reply or an XMPPException, the outgoing extension is re-tagged with replyNamespaces and
	 * delivered locally as the answer, so the waiting client still gets a response. A non-null
	 * reply is not forwarded from here.
	 */
	public void sendExtPacketForWait(String to, String packetID,
			TopCommonPacketExtension packetExtension, String replyNamespaces,
			long waitTime) {
		if (localLanNetwork != null  && lanServiceRunning) {
			org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
			message.setTo(to);
			// With no ID given, the ID Smack generated for the message is kept.
			if (packetID != null && !"".equals(packetID)) {
				message.setPacketID(packetID);
			}
			message.setType(org.jivesoftware.smack.packet.Message.Type.normal);
			message.addExtension(packetExtension);
			Packet replyPacket = null;
			try {
				replyPacket = localLanNetwork.sendMessageWaitForTimer(message,
						waitTime);
				if (replyPacket == null) {
					packetExtension.setNamespace(replyNamespaces);
					devicesInfoCallback.packetExtcallback(to, packetID,
							packetExtension);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				packetExtension
						.setNamespace("http://www.igrs.org/av/epg-service-response");
				packetExtension.setNamespace(replyNamespaces);
				devicesInfoCallback.packetExtcallback(to, packetID,
						packetExtension);
			}
		}
	}

	public void sendJmdnsKeepLivePacket(String packetType) {
		if (localLanNetwork != null && lanServiceRunning) {
			Map<String, String> hashmap = new HashMap<String, String>();
			// The keep-alive payload is an empty map.
			localLanNetwork.sendKeepLivePacket(hashmap);
		}

	}

	public void renameResolution(String currentSeriveName) {

		// The name is saved before the running check, so a later start or getLocalLanInfo picks it
		// up even when the LAN is down.
		SharedPreferences mPreferences = xmppRemoteService.getSharedPreferences(
				"setting_infos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("serviceName", currentSeriveName);
		editor.commit();
		if (localLanNetwork != null && lanServiceRunning) {
			localLanNetwork.renameResolution(currentSeriveName);
		}
	}


	@Override
	public void getLocalSharingAddress(ResouceLocalAddressUrlBean  resouceLocalAddressUrlBean){
		// The share path is "/outer/" followed by the absolute path. The resulting URL is written
		// into the caller's bean, which is then posted as a RESULT IQ.
		StringBuilder setupCompleteAddress = new StringBuilder("/outer/");
		setupCompleteAddress.append(resouceLocalAddressUrlBean.getAbsolutePath());
		String sharingUrl = IgrsResourceManager.getInstance()
				.getUrlBySharePath(setupCompleteAddress.toString());
		resouceLocalAddressUrlBean.setAcessAddress(sharingUrl);
		IQImpl     resouceLocalAddressUrlInfo_iqImpl   = new IQImpl(resouceLocalAddressUrlBean.getChildElement(),
				resouceLocalAddressUrlBean.getNamespace(),
				resouceLocalAddressUrlBean.payloadToXML()) ;
		resouceLocalAddressUrlInfo_iqImpl.setType(IQ.Type.RESULT);
		devicesInfoCallback.packetIQcallback(
				resouceLocalAddressUrlInfo_iqImpl);
		
	}
	

	@Override
	public boolean isExecuting() {
		// True from start's compareAndSet until endWithProgrammDisplay or stop clears it.
		return wathServiceIsRunnig.get();
	}





	@Override
	public void initialize(ProviderRemoteService server) {
		xmppRemoteService = server;
		// Binds the shared LAN instance to the owning service's context. It must run before start.
		localLanNetwork =IgrsLanFactory.getInstance();
		localLanNetwork.setContext(server);
		httpFileResourceServer = xmppRemoteService.getHttpFileResourceServer();
	}

	@Override
	public synchronized void start() {
		// When the beginning conditions fail, start returns without clearing any flags or sending
		// a loading result.
		if (!xmppRemoteService.getControlVarriableManger().isBeginingSatisfied()) {
			return ;
		}
		xmppRemoteService.getControlVarriableManger()
				.keepOrReleaseWifiLock(true);
		// Marks a start in progress. Every later exit clears it, either directly or through
		// endWithProgrammDisplay.
		wathServiceIsRunnig.compareAndSet(false, true);
		isLanWorkDone = init();
		// No Wi-Fi connection means the LAN cannot start, and listeners learn this through a
		// loading result with lanServiceRunning false.
		if (!isLanWorkDone) {
			wathServiceIsRunnig.compareAndSet(true, false);
			endWithProgrammDisplay(0);
			return ;
		}
		// A second start while already running only reports the current state.
		if (lanServiceRunning){
			wathServiceIsRunnig.compareAndSet(true, false);
			endWithProgrammDisplay(0);
			return;
		}
		// init leaves the address null when Wi-Fi conversion failed. IgrsUtil is the fallback, and
		// without any address the start is abandoned.
		if (ipV4Address == null) {
			ipV4Address = IgrsUtil.getInetAddress();
			if (ipV4Address == null) {
				wathServiceIsRunnig.compareAndSet(true, false);
				endWithProgrammDisplay(0);
				return;
			}
		}
		if (isLanWorkDone) {
			WifiManager wifi = (WifiManager) xmppRemoteService.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null && wifi.isWifiEnabled()) {
				multiCastLock = wifi.createMulticastLock(TAG);
				multiCastLock.setReferenceCounted(false);
			}
		}
		if(multiCastLock!=null && !multiCastLock.isHeld()){
			multiCastLock.acquire();
			
		}
		// The file server is restarted when it is down, or when it is running but was bound to an
		// older IP. IgrsResourceManager's ipAddress is kept in step, since share URLs are built
		// from it.
		if (httpFileResourceServer != null) {
			if (!httpFileResourceServer.isCheckRunning()) {
				// 设置静态类为当前ip
				httpFileResourceServer.reStart();
				IgrsResourceManager.getInstance().ipAddress = ipV4Address.getHostAddress();
			} else if (ipV4Address != null &&
					!ipV4Address.getHostAddress().equals(
							IgrsResourceManager.getInstance().ipAddress)) {
				IgrsResourceManager.getInstance().ipAddress = ipV4Address.getHostAddress();
				httpFileResourceServer.reStart();
			}
		}
		if (!lanServiceRunning && localLanNetwork != null ) {
			// A fresh start re-enables sharing. The "serviceName" preference is then filled with
			// the build name if empty, as getLocalLanInfo does.
			isrevokeSharingDirectory.compareAndSet(true, false);
			SharedPreferences mPreferences = xmppRemoteService.getSharedPreferences(
					"setting_infos", Context.MODE_PRIVATE);
			if (mPreferences.getString("serviceName", "") != null
					&& "".equalsIgnoreCase(mPreferences.getString("serviceName", ""))) {
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("serviceName", CommonModelUtil.getBuildName());
				editor.commit();
			}
			IgrsType.DeviceType deviceType = IgrsType.DeviceType.getTypeByValue(
					mPreferences.getInt("deviceType", 7));
			try {
				// A BootsException from configuration tears everything down through stop() and
				// reports a failed load.
				localLanNetwork.init(
						mPreferences.getString("serviceName", CommonModelUtil.getBuildName()),
						CommonModelUtil.getBuildName(), deviceType, ipV4Address);
			} catch (BootsException e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
				stop();
				endWithProgrammDisplay(0);
				return;
			}
			// The start outcome arrives asynchronously, and 2000 means success. On failure stop()
			// runs before lanServiceRunning is set false, so stop() sees it false and skips its
			// own localLanNetwork.stop().
			AsynchronousResultListener resultListener =new AsynchronousResultListener() {
				@Override
				public void back(int result) {
					if (2000 != result) {
						// the half-started LAN stack closes too
						localLanNetwork.stop();
						stop();
						lanServiceRunning = false;
					} else {
						lanServiceRunning = true;
					}
					// Runs after lanServiceRunning is updated, so the loading result carries the
					// final state.
					endWithProgrammDisplay(0);
				}
		    };
			LLPresenceListener presenceListener =new LLPresenceListener() {
				// A removal triggers a friends-list push only when it replaces a service name. A
				// new presence always does.
				public void presenceRemove(LLPresence p, boolean serviceNameReplace) {
					if (serviceNameReplace) {
						notifyStatusChanged();
					}
				}

				public void presenceNew(LLPresence p) {
					notifyStatusChanged();
				}

				// Changes in devices connected to this host are posted on the task engine as a
				// ConnectHostDevicesBean IQ, carrying whether they were added and the previous
				// service name.
				public void notifyCurrentHostDevice(final List<String> devices, final boolean isAdd,final  String serviceName) {
					taskEngine.submit(new Runnable() {
						public void run() {
							ConnectHostDevicesBean connectHostDevicesBean = new ConnectHostDevicesBean();
							connectHostDevicesBean.deviceList.addAll(devices);
							connectHostDevicesBean.isAddOrRemove = isAdd;
							connectHostDevicesBean.prviousServiceName 
							= serviceName;
							devicesInfoCallback.packetBeanBack(connectHostDevicesBean);
						}
					});
				}
			    
			   
				
			};
			// WAN and LAN recommendations are both handed to the owning service's
			// RespondBusinessManager.
			IgrsLanRecommendListener recommendListener = new IgrsLanRecommendListener() {
				@Override
				public void receiveWanRecommend(String from, IQ multiMediaIQ) {
					RespondBusinessManager respondBusinessManager = xmppRemoteService.getRespondBusinessManager();
					respondBusinessManager.respondPacketMultiMedia(multiMediaIQ);
				}

				@Override
				public void receiveLanRecommend(String from, ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension) {
					RespondBusinessManager respondBusinessManager = xmppRemoteService.getRespondBusinessManager();
					respondBusinessManager.respondPacketLanMultiMedia(resourceMultiMediaPacketExtension);
				}
			};
			IgrsLanTvCommandListener igrsLanTvCommandListener = new IgrsLanTvCommandListener() {
				@Override
				public void remoteControl(String from, String cmdClass, String cmdType, String cmdParam, String cmdCtrl, String cmdValue) {
				}

				@Override
				public void replyForAnswer(String from, String packetId, TopCommonPacketExtension topCommonPacketExtension) {
					if (devicesInfoCallback != null) {
						devicesInfoCallback.packetExtcallback(from, packetId, topCommonPacketExtension);
					}
				}

				@Override
				public void receiveTerminalControl(String from, String packetID, TvCommandPacketExtension tvCommand) {
					//此处为处理Track请求
					if ("track".equalsIgnoreCase(tvCommand.getCmdType())) {
						if (devicesInfoCallback != null) {
							tvCommand.setNamespace("http://www.igrs.org/av/control_resp");
							devicesInfoCallback.packetExtcallback(from, packetID, tvCommand);
						}
					} else {
						RespondBusinessManager respondBusinessManager = xmppRemoteService.getRespondBusinessManager();
						respondBusinessManager.respondPacketCommand(from, packetID, tvCommand);
					}
				}
			};
			
			// Listeners are attached before start so events raised while the LAN starts already
			// reach them.
			localLanNetwork.addPresenceListener(presenceListener);
			localLanNetwork.addRecommendListener(recommendListener);
			localLanNetwork.addTvCommandListener(igrsLanTvCommandListener);
			localLanNetwork.start(resultListener);
		} else {
			endWithProgrammDisplay(0);
		}
    }
	


	@Override
	public synchronized  void stop() {
		// Sets the revoke flag so checkSharingDirStatus will not restart the destroyed file
		// server. Clearing ipV4Address forces the next start to resolve it again.
		isrevokeSharingDirectory.compareAndSet(false, true);
		ipV4Address = null;
		wathServiceIsRunnig.compareAndSet(true, false);
		// The lock is dropped only when it was held, and the next start creates a new one.
		if(multiCastLock!=null && multiCastLock.isHeld()){
			multiCastLock.release();
			multiCastLock=null;
		}
		if (localLanNetwork != null  && lanServiceRunning) {
			// The flag is cleared before the LAN stops, so concurrent binder calls treat it as
			// down.
			lanServiceRunning = false;
			localLanNetwork.stop();
		}
		// Closing is announced to local listeners, then the file server is destroyed and callbacks
		// receive the friends list.
		closingLanNotfy();
		if (httpFileResourceServer != null) {
			httpFileResourceServer.destroy();
		}
		notifyStatusChanged();
	}
	
	
	public void   closingLanNotfy(){
		if(devicesInfoCallback!=null){
			final CloseLanServiceBean closeLanServiceBean=new CloseLanServiceBean();
			closeLanServiceBean.setLanSerivceClosing(true);
			// The extension delegates its payload to the bean so the posted IQ carries the closing
			// flag.
			TopCommonPacketExtension topCommonPacketExtension=new TopCommonPacketExtension(
					closeLanServiceBean.getChildElement(),closeLanServiceBean.getNamespace()) {
				
				@Override
				public String payloadToXML() {
					return closeLanServiceBean.payloadToXML();
				}
			};
			// Empty sender and packet ID mark the notice as locally generated.
			devicesInfoCallback.packetExtcallback("", "",topCommonPacketExtension);
		}
	}
		

	@Override
	public void destroy() {
		// Stops the LAN, then kills the callback list, after which RemoteCallbackList ignores new
		// registrations. The multicast lock and file server are not touched here.
		if (localLanNetwork != null  && lanServiceRunning) {
			lanServiceRunning = false;
			localLanNetwork.stop();
		}
		fetchFriendsListCallbacks.kill();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}


	/**
	 * Each method wraps its input in a RESULT IQ and feeds it to the owning service's reader
	 * thread, so local events are processed like received packets.
	 */
	private DevicesInfoCallback devicesInfoCallback = new DevicesInfoCallback() {
		@Override
		public void packetExtcallback(String from, String packetID, TopCommonPacketExtension ext) {
			IQImpl iqImpl = new IQImpl(ext.getElementName(), ext.getNamespace(), ext.payloadToXML());
			iqImpl.setFrom(from);
			iqImpl.setPacketID(packetID);
			iqImpl.setType(IQ.Type.RESULT);
			xmppRemoteService.getReaderThreadWork().processPacket(iqImpl);
		}

		@Override
		public void packetIQcallback(IQImpl iqImpl) {
			xmppRemoteService.getReaderThreadWork().processPacket(iqImpl);
		}

		@Override
		public void packetBeanBack(IgrsBaseBean igrsBaseBean) {
			// Sender and packet ID are taken from the bean itself.
			IQImpl iqImpl = new IQImpl(igrsBaseBean.getChildElement(), igrsBaseBean.getNamespace(), igrsBaseBean.payloadToXML());
			iqImpl.setFrom(igrsBaseBean.getFrom());
			iqImpl.setPacketID(igrsBaseBean.getId());
			iqImpl.setType(IQ.Type.RESULT);
			xmppRemoteService.getReaderThreadWork().processPacket(iqImpl);

		}
	};



	/**
	 * 通知局域网服务的加载结果
	 */
    public  void    endWithProgrammDisplay(int reason){
    	if(devicesInfoCallback!=null){
    		final LanLoadingResultBean   lanLoadingResultBean=new LanLoadingResultBean();
    		lanLoadingResultBean.reason=reason;
    		// Captures lanServiceRunning at call time.
    		lanLoadingResultBean.setLanSerivceRunning(lanServiceRunning);
    		TopCommonPacketExtension topCommonPacketExtension=new TopCommonPacketExtension(
    				lanLoadingResultBean.getChildElement(),lanLoadingResultBean.getNamespace()) {
				
				@Override
				public String payloadToXML() {
					return lanLoadingResultBean.payloadToXML();
				}
			};
			devicesInfoCallback.packetExtcallback("", "",topCommonPacketExtension);	
    	}
    	// Ends the in-progress mark set by start.
    	wathServiceIsRunnig.compareAndSet(true, false);
    }



	@Override
	public boolean isCheckRunning() {
		// When the LAN is not running or not created, this reports true. Otherwise the LAN object
		// decides.
		if(!lanServiceRunning || localLanNetwork==null){
			return   true;
		}
		return localLanNetwork.keepLanServiceIsRunning();
	}

	public void refreshDeviceConnectingHost() {
		// Posts a snapshot of devices currently connected to this host, using the bean's default
		// add/remove flag and previous service name.
		ConnectHostDevicesBean    connectHostDevicesBean=new ConnectHostDevicesBean();
		connectHostDevicesBean.deviceList.addAll(localLanNetwork.getConnectDevicesList());
		devicesInfoCallback.packetBeanBack(connectHostDevicesBean);
		
	}

	public void autoDisConnect(String serviceName) {
		// Only acts while the LAN is running.
		if(!lanServiceRunning || localLanNetwork==null){
			return ;
		}
		localLanNetwork.autoDisConnect(serviceName);
	}


}
