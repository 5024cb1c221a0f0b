package com.beltenor.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.packet.PingIQ;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.protocol.MXAIdentExtension;
import com.beltenor.base.wan.assets.AssetsEntityManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Owns the XMPP connection to the server on its own HandlerThread. mHandler what 10 connects and
 * logs in with the stored user (data: MSN_ACK, the Messenger to answer, may be null; MSN_LOGIN,
 * true when the user asked for it), what 12 logs out. Results go to
 * ProviderRemoteService.getXMPPResultsHandler() as what 10: arg1 2000 ok, 2001 failed, 2018 no
 * user; arg2 1 when connected.
 */
public class WriterThread extends BaseModule {
	private static final String TAG = WriterThread.class.getSimpleName();
	private static final int RESULT_OK = 2000;
	private static final int RESULT_FAILED = 2001;
	private static final int RESULT_NO_USER = 2018;

	public Handler mHandler;
	public AssetsEntityManager assetsEntityManager = new AssetsEntityManager();

	private HandlerThread handlerThread;
	/**
	 * volatile: written on the writer thread, read from other threads such as
	 * FronterPacketProcesser's.
	 */
	private volatile XMPPConnection connection;
	// set by a logout, so the reconnection monitor does not log in again on its own
	private volatile boolean loggedOut;
	private ProviderRemoteService providerRemoteService;
	private SharedPreferences mPreferences;

	public WriterThread(String moduleName) {
		super(moduleName);
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		providerRemoteService = server;
		mPreferences = server.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider(PingIQ.ELEMENT, PingIQ.NAMESPACE, new PingIQ.Provider());
		pm.addExtensionProvider(MXAIdentExtension.ELEMENT, MXAIdentExtension.NAMESPACE,
				new MXAIdentExtension.Provider());
	}

	@Override
	public void start() throws IllegalStateException {
		handlerThread = new HandlerThread("exeWriter");
		handlerThread.setDaemon(true);
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				runMessage(msg);
			}
		};
	}

	@Override
	public void stop() {
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
	}

	@Override
	public void destroy() {
		XMPPConnection conn = connection;
		// the reader is told of the close first, then the connection goes
		if (conn != null)
			conn.disconnect();
		emptyXMPPConnection();
	}

	@Override
	public boolean isCheckRunning() {
		return handlerThread != null && handlerThread.isAlive();
	}

	public XMPPConnection getXMPPConnection() {
		return connection;
	}

	/** drops the current connection, so the next login builds a new one */
	public void emptyXMPPConnection() {
		XMPPConnection conn = connection;
		// Cleared before the listeners are removed, so other threads stop seeing the old
		// connection first.
		connection = null;
		if (conn != null) {
			ReaderThread reader = providerRemoteService.getReaderThreadWork();
			if (reader != null) {
				conn.removePacketListener(reader);
				conn.removeConnectionListener(reader);
			}
		}
		// The cache goes with the connection; login loads it again from the new roster.
		assetsEntityManager.destroyCache();
	}

	private void runMessage(Message msg) {
		Bundle data = msg.getData();
		Message reply = new Message();
		// The reply shares the request's data, so MSN_ACK goes back with it.
		reply.setData(data);
		if (msg.what == 10) {
			// A login the user asked for clears a logout; any other what 10 after a logout is
			// dropped and gets no reply.
			if (data.getBoolean("MSN_LOGIN", false))
				loggedOut = false;
			else if (loggedOut)
				return;
			reply.what = 10;
			reply.arg1 = login();
		} else if (msg.what == 12) {
			// Keeps later automatic what 10 requests from logging in until the user asks again.
			loggedOut = true;
			XMPPConnection conn = connection;
			if (conn != null)
				conn.disconnect();
			emptyXMPPConnection();
			providerRemoteService.getControlVarriableManger().keepOrReleaseWifiLock(false);
			reply.what = 10;
			reply.arg1 = RESULT_OK;
		} else {
			return;
		}
		XMPPConnection conn = connection;
		// arg2 reflects the connection after the step: 0 after a logout or a failed login.
		reply.arg2 = conn != null && conn.isConnected() && conn.isAuthenticated() ? 1 : 0;
		providerRemoteService.getXMPPResultsHandler().sendMessage(reply);
	}

	private int login() {
		String user = mPreferences.getString("pref_igrs_user", "").trim();
		String password = mPreferences.getString("pref_igrs_password", "");
		// No stored user: no connection is tried.
		if (user.length() == 0)
			return RESULT_NO_USER;
		String domain = mPreferences.getString("pref_host", "");
		XMPPConnection conn = connection;
		// The same user is still logged in: nothing to do; the names are compared ignoring case.
		if (conn != null && conn.isConnected() && conn.isAuthenticated()
				&& user.equalsIgnoreCase(org.jivesoftware.smack.util.StringUtils.parseName(conn.getUser())))
			return RESULT_OK;
		ControlVarriableManger control = providerRemoteService.getControlVarriableManger();
		// Set for the whole login and cleared in finally, whatever the outcome.
		control.getServerOpenCloseDoor().set(true);
		try {
			if (conn != null) {
				conn.disconnect();
				emptyXMPPConnection();
			}
			ConnectionConfiguration config = new ConnectionConfiguration(
					mPreferences.getString("xmppServer", "127.0.0.1"), mPreferences.getInt("xmppPort", 5222), domain);
			// Smack's defaults: STARTTLS, then SASL PLAIN, as the server asks (its key is not checked)
			// ProviderRemoteService's monitor does the reconnecting
			config.setReconnectionAllowed(false);
			config.setRosterLoadedAtLogin(true);
			conn = new XMPPConnection(config);
			conn.connect();
			ReaderThread reader = providerRemoteService.getReaderThreadWork();
			// The reader is added before login, so packets right after authentication reach it.
			conn.addPacketListener(reader, null);
			conn.addConnectionListener(reader);
			Roster roster = conn.getRoster();
			// Manual mode: Smack neither accepts nor rejects subscription requests on its own.
			roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
			// the resource tells others what this end is, e.g. "devicetv"
			IgrsType.DeviceType type = IgrsType.DeviceType.getTypeByValue(mPreferences.getInt("deviceType", 2));
			// deviceType defaults to 2, phone, giving "devicephone"; an unmapped number gives
			// "deviceunknown".
			conn.login(user, password, "device" + String.valueOf(type).toLowerCase());
			// Stored only after login succeeds, so other threads never see a connection that is
			// not logged in.
			connection = conn;
			assetsEntityManager.loadRoster(roster);
			// tells the connection callbacks and takes the Wi-Fi lock
			reader.reconnectionSuccessful();
			Log.i(TAG, "logged in as " + conn.getUser());
			return RESULT_OK;
		} catch (XMPPException e) {
			Log.e(TAG, "login failed: " + e.getMessage());
			// Closes the new connection when it failed before being stored.
			if (conn != null && conn != connection)
				conn.disconnect();
			return RESULT_FAILED;
		} finally {
			control.getServerOpenCloseDoor().set(false);
		}
	}

	@Override
	public void reStart() {
		stop();
		start();
	}
}
