package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsApplication;
import com.beltenor.base.android.IgrsResource;
import com.beltenor.base.android.IgrsVideo;
import com.beltenor.base.android.listener.IgrsUserLoginListener;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;

/**
 * The entry of the WAN library: holds the one Igrs (a new core replaces it), initialises it with a
 * user and this device, starts and stops it, and hands out the application, resource and video
 * parts, which are made after the Igrs so that they register with it. The int results are IGRS
 * codes (2000 done). The device session runs when the setting wan.deviceLogin.status is true.
 */
public class IgrsCoreImpl {
	/**
	 * Every new IgrsCoreImpl overwrites this one static field, so getIgrs and this class's
	 * delegates act on the core of the most recently built instance.
	 */
	private static Igrs igrs = null;
	private IgrsApplication igrsApplication;
	private IgrsResource igrsResource;
	private IgrsVideo igrsVideo;

	public IgrsCoreImpl() {
		// Assigned before the three parts below are built, so the parts see this core and not the
		// previous one.
		igrs = new Igrs();
		igrsApplication = new IgrsApplicationImpl();
		igrsResource = new IgrsResourceImpl();
		igrsVideo = new IgrsVideoImpl();
	}

	/**
	 * Package-private: the parts in this package reach the core through this. It is null until the
	 * first IgrsCoreImpl is constructed.
	 */
	static Igrs getIgrs() {
		return igrs;
	}

	/**
	 * The user of the configuration (its user name and password) and this device, whose id
	 * (d.vendor.model.imei) and password (an MD5 of them and the type) come of its parts: 2000.
	 */
	public int igrs_Init(Igrs3GConfigurition configurition, String vendorCode, String model, String imei,
			IgrsType.DeviceType type, String vendorToken) {
		// The user is set before the device. A null configuration throws here, before the device
		// is set up.
		igrs.init_User(configurition.getConnUserName(), configurition.getConnPassword());
		return igrs.init_Device(vendorCode, model, imei, type, vendorToken);
	}

	/**
	 * Starts in a thread of its own: logs the user in, binds this device (registering it first when
	 * the server does not know it), logs the device in; the listeners hear the result.
	 */
	public void igrs_Start() {
		// Returns at once, so the result arrives only through the listeners. Add them before
		// starting, or the result may be missed. Each call starts another thread on the same Igrs.
		new Thread(igrs, "Igrs").start();
	}

	public int igrs_Stop() {
		return igrs.igrs_Stop();
	}

	public boolean igrs_IsStarted() {
		return igrs.igrs_IsStarted();
	}

	public void addIgrsUserLoginListener(IgrsUserLoginListener userLoginListener) {
		igrs.addIgrsUserLoginListener(userLoginListener);
	}

	public IgrsApplication getIgrsApplication() {
		return igrsApplication;
	}

	public IgrsResource getIgrsResource() {
		return igrsResource;
	}

	public IgrsVideo getIgrsVideo() {
		return igrsVideo;
	}

	/** at the registration server: 2000, 2008 the user exists, 2010 refused, 2001 failed */
	public int register_User(String userid, String password) {
		return igrs.register_User(userid, password);
	}

	/** in-band at the XMPP server (userid as the node, see IgrsUtil.encode_To_IgrsID) */
	public int register(String username, String password) {
		return igrs.register(username, password);
	}

	public int changeUserPassword(String newPassword) {
		return igrs.changeUserPassword(newPassword);
	}

	public int userUnBindDevice(String deviceid, String verifyCode) {
		return igrs.userUnBindDevice(deviceid, verifyCode);
	}

	/** the user's other devices */
	public List<DeviceInfo> getMyDeviceList() {
		return igrs.getMyDeviceList();
	}

	public DeviceInfo getLocalDeviceInfo() {
		return igrs.getLocalDeviceInfo();
	}

	public int setNameOfDevice(String deviceid, String name) {
		return igrs.setNameOfDevice(deviceid, name);
	}

	public int setLocationOfDevice(String deviceid, String location) {
		return igrs.setLocationOfDevice(deviceid, location);
	}

	public void addIgrsPresenceListener(IgrsPresenceListener igrsPresenceListener, boolean isUser) {
		igrs.addIgrsPresenceListener(igrsPresenceListener, isUser);
	}

	public void removeIgrsPresenceListener(IgrsPresenceListener igrsPresenceListener, boolean isUser) {
		igrs.removeIgrsPresenceListener(igrsPresenceListener, isUser);
	}

	public String getLocalUserId() {
		return igrs.getLocalUserId();
	}

	public String getLocalDeviceId() {
		return igrs.getLocalDeviceId();
	}

	public int sendPacketFromDevice(Packet packet) {
		return igrs.sendPacketFromDevice(packet);
	}
}
