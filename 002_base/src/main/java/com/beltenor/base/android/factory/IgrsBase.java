package com.beltenor.base.android.factory;

import com.beltenor.base.android.listener.IgrsUserLoginListener;
import com.beltenor.base.android.packet.IgrsDeviceList;
import com.beltenor.base.android.provider.IgrsDeviceListProvider;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.SyncPacketSend;

/**
 * The XMPP side of the WAN library: connections to the server of the settings, login, sending,
 * synchronous IQs with their IGRS result codes, the device list, roster names and the listeners.
 * Codes: 2000 done, 2001 failed, 2003 not connected, else the server's IGRS code.
 */
abstract class IgrsBase {
	/**
	 * This is read once, when the class loads; only the trimmed value "true" turns on debug output
	 * to stdout.
	 */
	protected static final boolean DEBUG = Config.getKey("igrs.debug").trim().equals("true");

	/**
	 * Listeners are notified on a copy of the Vector, so one may add listeners during a
	 * notification.
	 */
	private Vector<IgrsUserLoginListener> userLoginListeners = new Vector<IgrsUserLoginListener>();

	protected abstract int register(String username, String password);

	protected abstract int device_Login(String deviceid, String device_pass);

	protected abstract int user_Login(String userid, String password, String resource);

	protected abstract int igrs_Start();

	protected abstract boolean igrs_IsStarted();

	protected abstract int igrs_Stop();

	/**
	 * A connection (not yet connected) to the server of the settings, logging in as the server asks
	 * (Smack's defaults: STARTTLS, then SASL PLAIN; the server's key is not checked), reconnecting
	 * by itself when reconnect is true.
	 */
	protected XMPPConnection createConnection(boolean reconnect) {
		// Address, port and XMPP domain come from Config, trimmed; the port must parse as an int.
		ConnectionConfiguration config = new ConnectionConfiguration(Config.getKey("igrs.server.address").trim(),
				Integer.parseInt(Config.getKey("igrs.server.port").trim()), Config.getKey("igrs.server.host").trim());
		config.setReconnectionAllowed(reconnect);
		return new XMPPConnection(config);
	}

	protected int connect(XMPPConnection conn) {
		// An existing connection counts as success and is not reconnected.
		if (conn.isConnected())
			return 2000;
		try {
			conn.connect();
			return 2000;
		} catch (XMPPException e) {
			if (DEBUG) printDebugInfo("connect failed:" + e.getMessage());
			// Every connect failure gives 2001; the reason is printed only under DEBUG.
			return 2001;
		}
	}

	protected int login(XMPPConnection conn, String user, String pass, String resource) {
		try {
			conn.login(user, pass, resource);
			return 2000;
		} catch (XMPPException e) {
			if (DEBUG) printDebugInfo("login failed:" + e.getMessage());
			// The server's error text is turned into its IGRS code.
			return IgrsUtil.getRetFromErrorMessage(e.getMessage());
		}
	}

	protected int sendPacket(XMPPConnection conn, Packet packet) {
		if (!conn.isConnected())
			return 2003;
		// 2000 means the packet was sent, not answered.
		conn.sendPacket(packet);
		return 2000;
	}

	/** Sends the IQ and waits for its answer: 2000 for a result, the error's IGRS code else. */
	protected int sendIQ_Sync(XMPPConnection conn, IQ iq) {
		if (!conn.isConnected())
			return 2003;
		try {
			// getReply waits for the answer and throws XMPPException on an error reply or when
			// none comes.
			SyncPacketSend.getReply(conn, iq);
			return 2000;
		} catch (XMPPException e) {
			if (DEBUG) printDebugInfo("IQ failed:" + e.getMessage());
			return IgrsUtil.getRetFromErrorMessage(e.getMessage());
		}
	}

	/** The devices of the server's answer to the request; empty when there is none. */
	protected List<DeviceInfo> getDevicesList(XMPPConnection conn, IgrsDeviceList request) {
		// The provider is put in place on every call so that the reply parses as IgrsDeviceList.
		ProviderManager.getInstance().addIQProvider("query", request.getNamespace(), new IgrsDeviceListProvider());
		if (conn.isConnected()) {
			try {
				Packet reply = SyncPacketSend.getReply(conn, request);
				// Any other reply, an error, or no connection falls through to a new empty list.
				if (reply instanceof IgrsDeviceList)
					return ((IgrsDeviceList) reply).getDeviceList();
			} catch (XMPPException e) {
				if (DEBUG) printDebugInfo("device list failed:" + e.getMessage());
			}
		}
		return new ArrayList<DeviceInfo>();
	}

	/** Names the device in the user's roster: 2000, 2001 when it is not there, 2003 before login. */
	protected int setRosterEntryName(Roster roster, String deviceid, String name) {
		if (roster == null)
			return 2003;
		// The device id is looked up in the roster by its bare JID.
		RosterEntry entry = roster.getEntry(IgrsUtil.getBareJidByUserID(deviceid));
		if (entry == null)
			return 2001;
		entry.setName(name);
		return 2000;
	}

	protected void addIgrsUserLoginListener(IgrsUserLoginListener userLoginListener) {
		// Adding the same listener twice keeps a single entry.
		if (!userLoginListeners.contains(userLoginListener)) userLoginListeners.addElement(userLoginListener);
	}

	protected void notify_Igrs_User_Login_Result(int ret) {
		for (IgrsUserLoginListener l : new ArrayList<IgrsUserLoginListener>(userLoginListeners)) {
			l.igrs_User_Login_Result(ret);
		}
	}

	protected void notify_IgrsPresenceListener(String id, Presence.Type type, Vector<IgrsPresenceListener> listeners) {
		for (IgrsPresenceListener l : new ArrayList<IgrsPresenceListener>(listeners)) {
			l.processPresence(id, type);
		}
	}

	protected void printDebugInfo(String info) {
		System.out.println(info);
	}
}
