/*
 * Manages one XMPP user session and, when the config key wan.deviceLogin.status is "true", a
 * second device session, using the Smack library. igrs_Start logs the user in, binds this device
 * to that user with a synchronous IQ, and logs the device in. When the first bind returns 2006, it
 * registers the device over HTTPS and binds again before the device login. Incoming IQs go to
 * listeners by namespace, normal messages go to listeners by extension namespace, and device-side
 * presence updates map_DeviceStatus and devicePLS. getMyDeviceList caches the device list,
 * refetching it when a bind, unbind, rename or roster update marks it stale.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.listener.IgrsP2pPutListener;
import com.beltenor.base.android.packet.IgrsDeviceList;
import com.beltenor.base.android.packet.IgrsLocation;
import com.beltenor.base.android.packet.IgrsUnBind;
import com.beltenor.base.android.packet.IgrsUserBindDevice;
import com.beltenor.base.android.register.HttpsRegister;
import com.beltenor.base.android.register.HttpsResponseInfo;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.pakects.TopBaseIQ;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.packet.SyncPacketSend;

/**
 * Runnable so that run can perform the whole start sequence. run stores the result in
 * igrsStartRet, reports it through notify_Igrs_User_Login_Result, and closes the connections when
 * the result is not 2000.
 */
final class Igrs extends IgrsBase implements Runnable {
	private XMPPConnection conn_user;
	private XMPPConnection conn_device;
	private Roster roster_user;
	private Roster roster_device;

	/**
	 * Read once per instance. When false, conn_device is never created, and each device-side
	 * method checks this flag before touching conn_device.
	 */
	private boolean deviceLoginStatus = Config.getKey("wan.deviceLogin.status").trim().equals("true");
	/**
	 * Holds 2004 until init_Device sets 2000. igrs_Start returns this value unchanged when it is
	 * not 2000, so init_Device must run before starting.
	 */
	private int igrs_init_ret = 2004;
	/**
	 * Holds 2003 until run stores the igrs_Start result; igrs_Stop resets it to 2003.
	 * igrs_IsStarted compares it against 2000.
	 */
	private int igrsStartRet = 2003;
	/**
	 * Passed to register_Device and to both bind attempts in igrs_Start; nothing in this class
	 * changes it.
	 */
	private String verifycode = "000000";
	private String userid;
	/**
	 * userid_C3ti keeps the id exactly as given, for getLocalUserId and the presence self-check.
	 * userid holds the encoded form that is placed into bind and unbind IQs.
	 */
	private String userid_C3ti;
	private String password;
	private String deviceid;
	private String device_pass;
	private String vendorCode;
	private String model;
	private String type;
	private String vendorToken;

	/**
	 * isChange_Dlist marks the cached device list stale. haveBindSuccess makes the next
	 * getMyDeviceList fetch the list together with device states.
	 */
	private boolean isChange_Dlist = false;
	private boolean haveBindSuccess = false;
	private DeviceInfo device_local = null;

	/**
	 * Cache that getMyDeviceList refills. Callers only ever receive copies of this list.
	 */
	private List<DeviceInfo> deviceList_My = new ArrayList<DeviceInfo>();
	/**
	 * Last known online/offline status per device id, filled from device-session presence and
	 * copied onto cached entries.
	 */
	private Map<String, IgrsType.DeviceStatus> map_DeviceStatus = new Hashtable<String, IgrsType.DeviceStatus>();

	/**
	 * Namespace-to-listener lists. The values are CopyOnWriteArrayLists, so a listener can be
	 * added while a packet thread is iterating the same list.
	 */
	private Map<String, List<IgrsIQListener>> map_IQL = new ConcurrentHashMap<String, List<IgrsIQListener>>();
	private Map<String, List<IgrsExtListener>> map_ExtL = new ConcurrentHashMap<String, List<IgrsExtListener>>();
	private Vector<IgrsPresenceListener> devicePLS = new Vector<IgrsPresenceListener>();

	private FileTransferManager fileTransferManager_User = null;
	private FileTransferManager fileTransferManager_Device = null;
	private Vector<IgrsFileTransferListener> igrsFileTransferListeners = new Vector<IgrsFileTransferListener>();

	/**
	 * Connections are only created here, not connected. connect is called later, in register,
	 * user_Login and device_Login.
	 */
	protected Igrs() {
		conn_user = super.createConnection(false);
		if (deviceLoginStatus)  conn_device = super.createConnection(false);
	}

	protected int init_Device(String vendorCode, String model, String imei, IgrsType.DeviceType type, String vendorToken) {
		this.vendorCode = vendorCode;
		this.model = model;
		this.type = type.toString();
		this.vendorToken = vendorToken;
		// Example: vendorCode "V", model "M" and imei "42" give "d.v.m.42" after lowercasing.
		deviceid = "d." + vendorCode + "." + model + "." + imei;
		deviceid = deviceid.toLowerCase();
		// The password is derived from the same inputs as the id, so repeated init calls with
		// equal arguments produce the same credentials for register_Device and device_Login.
		device_pass = IgrsUtil.EncoderByMD5((vendorCode + model + imei + type).toLowerCase());
		igrs_init_ret = 2000;
		return igrs_init_ret;
	}

	protected void init_User(String userid, String password) {
		this.userid_C3ti = userid;
		this.userid = IgrsUtil.encode_To_IgrsID(userid);
		this.password = password;
	}

	protected String getLocalUserId() {
		return userid_C3ti;
	}

	protected String getLocalDeviceId() {
		return deviceid;
	}

	private void setIsChange_Dlist(boolean isChange) {
		this.isChange_Dlist = isChange;
	}

	@Override
	protected int register(String username, String password) {
		// Connects conn_user without logging in. Account creation needs only an open connection.
		// An XMPPException message is mapped to a code by IgrsUtil.getRetFromErrorMessage.
		int ret = connect(conn_user);
		if (ret == 2000) {
			AccountManager manager = conn_user.getAccountManager();
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", username);
			map.put("password", password);
			try {
				manager.createAccount(username, password, map);
				ret = 2000;
			} catch (XMPPException e) {
				ret = IgrsUtil.getRetFromErrorMessage(e.getMessage());
			}
		}
		return ret;

	}

	protected int changeUserPassword(String newPassword) {
		int ret = 2001;
		// When conn_user is not connected, returns 2001 without attempting the change.
		if (conn_user.isConnected()) {
			AccountManager manager = conn_user.getAccountManager();
			try {
				manager.changePassword(newPassword);
				ret = 2000;
			} catch (XMPPException e) {
				String error_Msg = e.getMessage();
				if (DEBUG) System.out.println("Change User Password failed:" + error_Msg);
				ret = IgrsUtil.getRetFromErrorMessage(error_Msg);
			}
		}
		return ret;
	}

	protected int register_User(String userid, String password) {
		int ret = 2001;
		HttpsResponseInfo hri = HttpsRegister.registerUser(userid, password);
		if (DEBUG) System.out.println("igrs_Register_User:" + "code=" + hri.getCode() + " message=" + hri.getMessage());
		// HTTP status mapping: 200 gives 2000, 421 gives 2008, 422 gives 2010, and any other
		// status gives 2001.
		if (hri.getCode() == 200) {
			ret = 2000;
		} else if (hri.getCode() == 421) {
			ret = 2008;
		} else if (hri.getCode() == 422) {
			ret = 2010;
		}
		return ret;
	}

	protected int register_Device() {
		HttpsResponseInfo hri = HttpsRegister.registerDevice(deviceid, device_pass, verifycode, vendorCode, model, type, vendorToken);
		int code = hri.getCode();
		if (DEBUG) System.out.println("register_Device:" + "code=" + code + "  Message=" + hri.getMessage());		
		// Both 200 and 424 are accepted, so igrs_Start goes on to the second bind in either case.
		boolean isSuccess = (code == 200) | (code == 424);
		if (isSuccess) return 2000;
		return 2001;
	}

	@Override
	protected int device_Login(String deviceid, String device_pass) {
		// When device login is disabled, returns 2000 without connecting, so igrs_Start treats
		// this step as passed.
		int ret = 2000;
		if(deviceLoginStatus){
			ret = super.connect(conn_device);
			if (ret == 2000) {
				// The packet listener is attached before login, so it sees packets from
				// authentication onward. The roster, service discovery and file transfer setup run
				// only after a successful login.
				addDevicePacketListener();
				ret = super.login(conn_device, deviceid, device_pass, deviceid);
				if (ret == 2000) {
					addDeviceRosterListener();
					//加载响应xep-0030
					new ServiceDiscoveryManager(conn_device);
					//加载响应xep-0047和xep-0096
					fileTransferManager_Device = new FileTransferManager(conn_device);
					addFileTransferListener(fileTransferManager_Device);
				}
			}
		}
		return ret;
	}

	@Override
	protected int user_Login(String userid, String password, String resource) {
		// Same order as device_Login. igrs_Start passes deviceid as the XMPP resource for the user
		// session.
		int ret = connect(conn_user);
		if (ret == 2000) {
			addUserPacketListener();
			ret = super.login(conn_user, userid, password, resource);
			if (ret == 2000) {
				addUserRosterListener();
				//加载响应xep-0030
				new ServiceDiscoveryManager(conn_user);
				//加载响应xep-0047和xep-0096
				fileTransferManager_User = new FileTransferManager(conn_user);
				addFileTransferListener(fileTransferManager_User);
			}
		}
		return ret;
	}

	protected int userBindDevice(String deviceid, String verifycode) {
		int ret = sendIQ_Sync_FromUser(new IgrsUserBindDevice(deviceid, userid, verifycode));
		// Both 2000 and 2007 are normalised to 2000. haveBindSuccess is set, so the next
		// getMyDeviceList fetches the list with states.
		if(ret == 2000 | ret == 2007) {
			ret = 2000;
			haveBindSuccess = true;
		}
		return ret;
	}

	protected int userUnBindDevice(String deviceid, String verifyCode) {
		int ret = sendIQ_Sync_FromUser(new IgrsUnBind("http://www.igrs.org/spec2.0/basic#unbind", userid, deviceid, userid, verifyCode));
		// A successful unbind marks the cache stale, so the next getMyDeviceList refetches it.
		if (ret == 2000)	setIsChange_Dlist(true);
		return ret;
	}


	@Override
	protected int igrs_Start() {
		// Trace: bind returns 2000 and device login is on, so device_Login runs. Bind returns 2000
		// and device login is off, so 2000 is returned directly. Bind returns 2006, so register,
		// bind again, then call device_Login, which itself returns 2000 when disabled. Any other
		// bind code is returned as is.
		int ret = igrs_init_ret;
		if (ret == 2000) {
			ret = user_Login(userid, password, deviceid);
			if (ret == 2000) {
				ret = userBindDevice(deviceid, verifycode);
				if (DEBUG) System.out.println("userBindDevice-first_ret=" + ret);
				if (ret == 2000 && deviceLoginStatus){
					ret = device_Login(deviceid, device_pass);
				}else if (ret == 2006) {
					ret = register_Device();
					if (ret == 2000) {
						ret = userBindDevice(deviceid, verifycode);
						if (DEBUG) System.out.println("userBindDevice-second-ret=" + ret);
						if (ret== 2000) {
							ret = device_Login(deviceid, device_pass);
						}
					}
				}
			}
		}
		return ret;
	}

	@Override
	protected boolean igrs_IsStarted() {
		if(deviceLoginStatus){
			// With the device session enabled, a stored 2000 is not enough: conn_device must also
			// still be connected.
			return conn_device.isConnected() & (igrsStartRet == 2000);
		}else{
			return igrsStartRet == 2000;
		}

	}

	@Override
	protected int igrs_Stop() {
		// Always returns 2000, and resets igrsStartRet so igrs_IsStarted reports false.
		conn_user.disconnect();
		if(deviceLoginStatus)	conn_device.disconnect();
		igrsStartRet = 2003;
		return 2000;
	}

	@Override
	public void run() {
		igrsStartRet = igrs_Start();
		super.notify_Igrs_User_Login_Result(igrsStartRet);
		// On a failed start, any connection already opened by the partial sequence is closed.
		if (igrsStartRet != 2000)	igrs_Stop();
	}

	private void addDevicePacketListener() {
		PacketFilter packetFilter = new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				// Accepts every packet; dispatch by packet type happens in the listener below.
				return true;
			}
		};
		PacketListener packetListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (DEBUG) printDebugInfo("Receive packet:" + "\n" + packet.toXML());
				if (packet instanceof IQ) {
					parseIQ(packet);
				} else if (packet instanceof Presence) {
					parseDevicePresence(packet);
				} else if (packet instanceof Message) {
					parseMessage(packet);
				}
			}
		};
		// Both IQs and normal messages from the device session share the same namespace-based
		// listeners as the user session.
		if (deviceLoginStatus)	conn_device.addPacketListener(packetListener, packetFilter);
	}

	private void addUserPacketListener() {
		PacketFilter packetFilter = new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return true;
			}
		};
		PacketListener packetListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (DEBUG) printDebugInfo("Receive packet:" + "\n" + packet.toXML());
				if (packet instanceof IQ) {
					// Presence on the user session is ignored; only the device session feeds
					// map_DeviceStatus.
					parseIQ(packet);
				} else if (packet instanceof Presence) {

				} else if (packet instanceof Message) {
					parseMessage(packet);
				}
			}
		};
		conn_user.addPacketListener(packetListener, packetFilter);
	}

	/**
	 * 添加玩家好友监听
	 */
	private void addDeviceRosterListener() {
		if(deviceLoginStatus){
			roster_device = conn_device.getRoster();
			// Manual mode means Smack does not accept incoming subscription requests
			// automatically.
			roster_device.setSubscriptionMode(Roster.SubscriptionMode.manual);
			roster_device.addRosterListener(new RosterListener() {
				@Override
				public void entriesAdded(Collection<String> c) {
					if (DEBUG) printDebugInfo("Roster_device entry added");
				}

				@Override
				public void entriesDeleted(Collection<String> c) {
					if (DEBUG) printDebugInfo("Roster_device entry delete");
				}

				@Override
				public void entriesUpdated(Collection<String> c) {
					if (DEBUG) printDebugInfo("Roster_device entry update");
				}

				@Override
				public void presenceChanged(Presence p) {
					if (DEBUG) printDebugInfo("Roster_device presence Changed");
				}
			});	
		}
	}

	/**
	 * 添加用户好友监听
	 */
	private void addUserRosterListener() {
		roster_user = conn_user.getRoster();
		roster_user.setSubscriptionMode(Roster.SubscriptionMode.manual);
		roster_user.addRosterListener(new RosterListener() {
			@Override
			public void entriesAdded(Collection<String> arg0) {
				if (DEBUG) printDebugInfo("Roster_user entry add");
			}

			@Override
			public void entriesDeleted(Collection<String> arg0) {
				if (DEBUG) printDebugInfo("Roster_user entry delete");
			}

			@Override
			public void entriesUpdated(Collection<String> arg0) {
				if (DEBUG) printDebugInfo("Roster_user entry update");
				// Any update to the user's roster, for example a device rename, makes the next
				// getMyDeviceList refetch.
				setIsChange_Dlist(true);
			}

			@Override
			public void presenceChanged(Presence arg0) {
			}
		});
	}

	private void parseIQ(Packet packet) {
		// IQs that are not TopBaseIQ instances carry no namespace lookup here and are dropped.
		if (packet instanceof TopBaseIQ) {
			TopBaseIQ topBaseIQ = (TopBaseIQ) packet;
			String ns = topBaseIQ.getNamespace();
			notify_IQListener(ns, topBaseIQ);
		}

	}

	private void parseMessage(Packet packet) {
		Message m = (Message) packet;
		Message.Type type = m.getType();
		String from = m.getFrom();
		// Only messages of type normal reach the extension listeners; chat, groupchat and other
		// types are not dispatched.
		if (type.equals(Message.Type.normal))	notifyExtListener(from, m);
	}

	private void parseDevicePresence(Packet packet) {
		Presence p = (Presence) packet;
		String id = IgrsUtil.getUserIdByFullID(p.getFrom());
		// Presence from this user or from this device is skipped, so only other entities update
		// the status map and the presence listeners.
		if (!id.equals(userid_C3ti)&!id.equals(deviceid)){
			flush_Map_DeviceStatus(id, p);
			notify_IgrsPresenceListener(id, p.getType(), devicePLS);	
		}
	}

	protected int sendPacketFromDevice(Packet packet) {
		if(deviceLoginStatus)	return super.sendPacket(conn_device, packet);
		// Returns 2003 when the device session is disabled.
		return 2003;
	}
	
	protected int sendPacketFromUser(Packet packet) {
		return super.sendPacket(conn_user, packet);
	}

	protected int sendIQ_Sync_FromUser(IQ iq) {
		return super.sendIQ_Sync(conn_user, iq);
	}
	
	protected int sendIQ_Sync_FromDevice(IQ iq) {
		if(deviceLoginStatus)	return super.sendIQ_Sync(conn_device, iq);
		return 2003;
	}	

	/**
	 * Unlike sendIQ_Sync_FromUser, returns the reply itself. It gives null when getReply throws
	 * XMPPException or the reply is not an IQ.
	 */
	protected IQ send_SyncIQ_FromUser(IQ iq) {
		IQ iq_receive = null;
		try {
			Packet packet = SyncPacketSend.getReply(conn_user, iq);
			if (packet instanceof IQ)	iq_receive = (IQ) packet;
		} catch (XMPPException e) {
		}
		return iq_receive;
	}

	private synchronized void flush_Map_DeviceStatus(String deviceId, Presence p) {
		// Only available and unavailable presence change the map; other types, such as
		// subscription requests, leave the stored status as it was.
		if (p.getType().equals(Presence.Type.available) | p.getType().equals(Presence.Type.unavailable)) {
			IgrsType.DeviceStatus status = p.getType().equals(Presence.Type.available) ? IgrsType.DeviceStatus.online : IgrsType.DeviceStatus.offline;
			if(map_DeviceStatus.containsKey(deviceId))	map_DeviceStatus.remove(deviceId);
			map_DeviceStatus.put(deviceId, status);
		}
	}

	private synchronized void flush_DeviceList_My() {
		for (DeviceInfo d : deviceList_My) {
			// Devices with no entry in the status map keep whatever status the server list gave
			// them.
			if(map_DeviceStatus.containsKey(d.deviceid))	d.setStatus(map_DeviceStatus.get(d.deviceid));
		}
	}
	
	private void removeLocalDeviceFromDeviceList(List<DeviceInfo> list){
		for (DeviceInfo d : list) {
			// Matches by suffix and removes at most one entry, the first match, then stops
			// iterating.
			if(d.deviceid.endsWith(deviceid)){
				list.remove(d);
				break;
			}
		}
	}

	protected List<DeviceInfo> getDeviceListByUser() {
		IgrsDeviceList idl = new IgrsDeviceList("http://www.igrs.org/spec2.0/basic#user#devicesinfo");
		return super.getDevicesList(conn_user, idl);
	}

	protected List<DeviceInfo> getDeviceListWithStateByUser() {
		IgrsDeviceList idl = new IgrsDeviceList("http://www.igrs.org/spec2.0/basic#user#devicesinfo_state");
		return super.getDevicesList(conn_user, idl);
	}

	protected synchronized List<DeviceInfo> getMyDeviceList() {
		if (DEBUG) {
			printDebugInfo("getMyDeviceList-isChange=" + isChange_Dlist);
			printDebugInfo("getMyDeviceList-haveBindSuccess=" + haveBindSuccess);
		}
		// After a bind, the state-bearing list replaces the cache and the presence merge is
		// skipped. Otherwise the plain list is refetched only when stale or empty, and then
		// overlaid with map_DeviceStatus.
		if (haveBindSuccess) {
			deviceList_My = getDeviceListWithStateByUser();
			haveBindSuccess = false;
		} else {
			// An empty cache counts as stale, so a user with no devices triggers a server request
			// on every call.
			if (isChange_Dlist | deviceList_My.size() == 0) {
				deviceList_My = getDeviceListByUser();
				setIsChange_Dlist(false);
			}
			flush_DeviceList_My();
		}
		// The returned list is a new ArrayList, but it holds the same DeviceInfo objects as the
		// cache.
		List<DeviceInfo> list = new ArrayList<DeviceInfo>(deviceList_My);
		removeLocalDeviceFromDeviceList(list);
		return list;
	}

	private DeviceInfo getLocalDeviceInfoFromList(List<DeviceInfo> list, String deviceid) {
		DeviceInfo deviceInfo = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).deviceid.equals(deviceid)) {
				deviceInfo = list.get(i);
				// Marks the found entry online. When the list is deviceList_My, this changes the
				// cached object. Returns null when no id matches exactly.
				deviceInfo.setStatus(IgrsType.DeviceStatus.online);
				break;
			}
		}
		return deviceInfo;
	}

	protected DeviceInfo getLocalDeviceInfo() {
		// When the cache is empty, a fresh list is fetched only for this lookup and is not stored
		// in deviceList_My.
		if (deviceList_My.size() > 0)
			device_local = getLocalDeviceInfoFromList(deviceList_My, this.deviceid);
		else
			device_local = getLocalDeviceInfoFromList(getDeviceListByUser(), this.deviceid);

		return device_local;
	}

	public int setNameOfDevice(String deviceid, String name) {
		// Uses roster_user, which is assigned only after a successful user_Login. Success marks
		// the cache stale so the new name is refetched.
		int ret = super.setRosterEntryName(roster_user, deviceid, name);
		if (ret == 2000)	setIsChange_Dlist(true);
		return ret;
	}
	
	public int setLocationOfDevice(String deviceid, String location){
		// Sent from the device session, so with that session disabled it returns 2003 and the
		// cache stays as it is.
		int ret = sendIQ_Sync_FromDevice(new IgrsLocation(location));
		if (ret == 2000)	setIsChange_Dlist(true);
		return ret;		
	}

	/**
	 * 为玩家登陆session添加一个PacketListener,内部抛出的IQ包信息由监听器处理
	 * @param packetListener
	 */
	protected void addPacketListenerToUser(PacketListener packetListener) {
		// A null filter makes Smack deliver every packet to this listener, alongside the internal
		// dispatching listener.
		conn_user.addPacketListener(packetListener, null);
	}

	/**
	 * 为设备登陆session添加一个PacketListener,内部抛出的IQ包信息由监听器处理
	 * @param packetListener
	 */
	protected void addPacketListenerToDevice(PacketListener packetListener) {
		if(deviceLoginStatus)	conn_device.addPacketListener(packetListener, null);
	}

	private void notify_IQListener(String ns, TopBaseIQ topBaseIQ) {
		// Namespaces with no registered listener are ignored.
		if (map_IQL.containsKey(ns)) {
			List<IgrsIQListener> list = map_IQL.get(ns);
			for (IgrsIQListener i : list) {
				if(i != null)	i.processIQ(ns, topBaseIQ);
			}
		} else {
			return;
		}
	}

	private void changeIQListener(IgrsIQListener iqListener, String nameSpace) {
		if (map_IQL.containsKey(nameSpace)) {
			List<IgrsIQListener> list = map_IQL.get(nameSpace);
			// Adding the same listener twice for a namespace has no effect. The remove-then-put
			// stores back the same list object.
			if (!list.contains(iqListener)) {
				list.add(iqListener);
				map_IQL.remove(nameSpace);
				map_IQL.put(nameSpace, list);
			}
		} else {
			List<IgrsIQListener> list = new CopyOnWriteArrayList<IgrsIQListener>();
			list.add(iqListener);
			map_IQL.put(nameSpace, list);
		}
	}

	/**
	 * 为一个命名空间添加一个IQ包监听器，并设置该命名空间下的包的解析类（详情请看smack库函数）
	 * @param iqListener
	 * 				 ：监听器
	 * @param elementName
	 * 				 ：子命名空间
	 * @param nameSpace
	 * 				 ：主命名空间
	 * @param iqProvider
	 * 				：IQ包解析类
	 */
	protected void addIQListener(IgrsIQListener iqListener, String elementName, String nameSpace, IQProvider iqProvider) {
		// ProviderManager is a process-wide singleton, so the provider applies to both connections
		// and to any other Smack connection in the process.
		ProviderManager.getInstance().addIQProvider(elementName, nameSpace, iqProvider);
		changeIQListener(iqListener, nameSpace);
	}

	private void notifyExtListener(String from, Message message) {
		Set<?> set = map_ExtL.entrySet();
		if (set != null) {
			Iterator<?> iterator = set.iterator();
			String ns;
			PacketExtension ext;
			while (iterator.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
				ns = (String) entry.getKey();
				// The first namespace, in map iteration order, that has an extension in the
				// message is dispatched, and then the loop stops. A message carrying several
				// registered extensions reaches listeners of only one of them.
				ext = message.getExtension(ns);
				if (ext != null) {
					List<IgrsExtListener> list = map_ExtL.get(ns);
					for (IgrsExtListener e : list) {
						e.processExt(from, ns, ext);
					}
					break;
				}
			}
		}
	}

	private void changeExtListener(IgrsExtListener extListener, String nameSpace) {
		if (map_ExtL.containsKey(nameSpace)) {
			List<IgrsExtListener> list = map_ExtL.get(nameSpace);
			// Duplicates are skipped as in changeIQListener; a new namespace gets a
			// CopyOnWriteArrayList so dispatch can iterate it while listeners are added.
			if (!list.contains(extListener)) {
				list.add(extListener);
				map_ExtL.remove(nameSpace);
				map_ExtL.put(nameSpace, list);
			}
		} else {
			List<IgrsExtListener> list = new CopyOnWriteArrayList<IgrsExtListener>();
			list.add(extListener);
			map_ExtL.put(nameSpace, list);
		}
	}

	/**
	 * 为一个命名空间添加一个扩展包监听器，并设置该命名空间下的包的解析类（详情请看smack库函数）
	 * @param extListener
	 * 				 ：监听器
	 * @param elementName
	 * 				 ：子命名空间
	 * @param nameSpace
	 * 				 ：主命名空间
	 * @param extProvider
	 * 				：扩展包解析类
	 */
	protected void addExtListener(IgrsExtListener extListener, String elementName, String nameSpace, PacketExtensionProvider extProvider) {
		ProviderManager.getInstance().addExtensionProvider(elementName, nameSpace, extProvider);
		changeExtListener(extListener, nameSpace);
	}

	/** 
	 * 为device或者user列表监听添加一个监听器 
	 * @param igrsPresenceListener
	 * @param isUser
	 * 				：此监听是监听user列表还是device列表
	 */
	protected void addIgrsPresenceListener(IgrsPresenceListener igrsPresenceListener, boolean isUser) {
		// Only device-list listeners are stored; with isUser true, this call does nothing. The
		// same listener is never added twice.
		if(!isUser & !devicePLS.contains(igrsPresenceListener)) devicePLS.addElement(igrsPresenceListener);
	}

	/** 
	 * 为device或者user列表监听删除一个监听器 
	 * @param igrsPresenceListener
	 * @param isUser
	 * 				：此监听是监听user列表还是device列表
	 */
	protected void removeIgrsPresenceListener(IgrsPresenceListener igrsPresenceListener, boolean isUser) {
		if(!isUser) devicePLS.remove(igrsPresenceListener);
	}

	protected void addIgrsFileTransferListener(IgrsFileTransferListener fileTransferListener) {
		// Duplicates are skipped. Each incoming file request is passed to every stored listener in
		// insertion order.
		if(!igrsFileTransferListeners.contains(fileTransferListener)) igrsFileTransferListeners.addElement(fileTransferListener);
	}

	private void addFileTransferListener(FileTransferManager manager) {
		// The same callback is installed on both managers, so requests arriving on either session
		// reach the same listeners.
		FileTransferListener fileTransferListener = new FileTransferListener() {
			@Override
			public void fileTransferRequest(FileTransferRequest request) {
				Enumeration<IgrsFileTransferListener> e = igrsFileTransferListeners.elements();
				while (e.hasMoreElements()) {
					IgrsFileTransferListener igrsFileTransferListener = e.nextElement();
					igrsFileTransferListener.process(request);
				}
			}
		};
		manager.addFileTransferListener(fileTransferListener);
	}

	protected void sendFile(File file, String to, String description, IgrsP2pPutListener p2pPutListener) {
		// Files are always sent from the user session. fileTransferManager_User is assigned only
		// after a successful user_Login.
		new IgrsFileTransferSend(fileTransferManager_User, file, to, description, p2pPutListener).sendFile();
	}
}
