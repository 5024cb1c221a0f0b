/*
 * Runs the stack's WAN jobs end to end. The stub XMPP server, its portal and the cloud login are
 * started in process on free ports, and the service is created under Robolectric with its stored
 * settings pointed at those ports before a client binds. Queries go out through sendIgrsBaseQuery
 * with one Messenger taking both ack and result reports, which a client HandlerThread records as
 * what/arg1/arg2 strings. Answers arrive through IQ callbacks and connection changes through a
 * connection callback, each into its own queue. next() waits on those queues while idling the main
 * looper, because the service's results handler runs there and would otherwise not forward its
 * reports.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.welvero.jds.stubs.xmpp.CloudLogin;
import com.welvero.jds.stubs.xmpp.IgrsXmppServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The stack's WAN jobs from a client bound through IndependecServiceController, against the XMPP server,
 * its account portal and the cloud login (stubs/xmpp) run in this process on free ports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "app/AndroidManifest.xml", shadows = ShadowTargetSdkContextImpl.class)
public class WanJobsTest {
	/**
	 * The base of every query namespace; send and ask append the job's path, such as
	 * user/register.
	 */
	private static final String NS = "http://www.igrs.org/";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences the test overwrites with this run's ports and cloud address once the service
	 * is created.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
	private IgrsXmppServer server;
	private CloudLogin cloud;
	private ServiceController<ProviderRemoteService> controller;
	private ProviderRemoteService service;
	private IProviderExporterService igrsBase;
	private HandlerThread client;
	private Messenger ack;
	// reports to the Messenger as what/arg1/arg2, the answers to the callbacks, the connection callback's states
	private final BlockingQueue<String> acks = new LinkedBlockingQueue<String>();
	private final BlockingQueue<IgrsBaseQuery> answers = new LinkedBlockingQueue<IgrsBaseQuery>();
	private final BlockingQueue<Boolean> connections = new LinkedBlockingQueue<Boolean>();
	/**
	 * Packet id counter, so the queries of a test are w1, w2, and so on.
	 */
	private int ids;

	@Before
	public void start() throws Exception {
		// Port 0 leaves the choice of a free port to the system; getPort and getPortalPort give
		// the ports actually chosen.
		server = new IgrsXmppServer("127.0.0.1", 0, "127.0.0.1");
		server.start();
		server.startPortal("127.0.0.1", 0);
		cloud = new CloudLogin(server);
		// Port 0 again; getAddress then yields the real address that goes into the settings.
		cloud.start("http://127.0.0.1:0/login");
		controller = Robolectric.buildService(ProviderRemoteService.class).create();
		service = controller.get();
		// after ParserServerConfig has stored the settings: the servers' ports of this run
		prefs.edit().putInt("xmppPort", server.getPort()).putInt("httpPort", server.getPortalPort())
				.putString("cloudLoginAdress", cloud.getAddress()).commit();
		// The bound interface every registration and query below goes through.
		igrsBase = HostBinding.connect(app, service, null);
		igrsBase.registerConnectionCallback(new IConnectionCallback.Stub() {
			public void onConnectionChanged(boolean connected) {
				connections.add(connected);
			}
		});
		IgrsBaseIgrsQueryCallback callback = new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery iq) {
				answers.add(iq);
			}
		};
		// Answers in user/user_request and device/request_reply land in answers; ask relies on
		// these two filters.
		igrsBase.registerIQCallback(callback, "query", NS + "user/user_request");
		igrsBase.registerIQCallback(callback, "query", NS + "device/request_reply");
		client = new HandlerThread("client");
		client.start();
		// The Messenger's handler runs on the client thread rather than the main looper, so
		// reports are recorded while next() idles the main looper on the test thread.
		ack = new Messenger(new Handler(client.getLooper()) {
			public void handleMessage(Message msg) {
				acks.add(msg.what + "/" + msg.arg1 + "/" + msg.arg2);
			}
		});
	}

	@After
	public void stop() {
		// Unbinds before destroying the service, then stops the client thread and the stubs in the
		// reverse order of their start.
		IndependecServiceController.get().unbindService(app);
		controller.destroy();
		client.quit();
		cloud.stop();
		server.stop();
	}

	@Test
	public void registersLogsInByTheNameRuleGetsTheCloudTokenAndLogsOut() throws Exception {
		// registration at the portal: its status, 2018 without a password
		assertEquals("60/200/0", send("user/register", "<userName>alice_01</userName><password>secret</password>"));
		// Registering the same name again puts the portal's 409 in arg1.
		assertEquals("60/409/0", send("user/register", "<userName>alice_01</userName><password>other</password>"));
		assertEquals("60/2018/0", send("user/register", "<userName>alice_02</userName>"));

		// 6 to 18 characters: a lower-case letter first, then lower-case letters, digits and _, not ending in _
		for (String name : new String[] { "alice", "Alice_01", "1alice", "alice_", "alice-01", "a234567890123456789" })
			assertEquals(name, "10/2019/0", send("user/want_login", login(name, "secret")));
		// A valid name with an empty password gets 2018, the same as a registration without a
		// password.
		assertEquals("10/2018/0", send("user/want_login", login("alice_01", "")));
		// not logged in: no user, no token
		assertEquals("", ask("user/user_request", "").payload);

		// The valid login reports arg2 1. Then the connection callback sees true, and the XMPP
		// user is the name at the server host with resource devicephone.
		assertEquals("10/2000/1", send("user/want_login", login("alice_01", "secret")));
		assertEquals(Boolean.TRUE, next(connections));
		assertEquals("alice_01@127.0.0.1/devicephone", service.getXmppWriteWorker().getXMPPConnection().getUser());
		// The token is only checked to be lower-case hex, because its value comes from the cloud
		// stub.
		assertTrue(ask("user/user_request", "").payload.matches("<userName>alice_01</userName><token>[0-9a-f]+</token>"));

		// isLoginOrDisconnect false ends the session: 2000 with arg2 0, and false to the
		// connection callback.
		assertEquals("10/2000/0", send("user/want_login", "<isLoginOrDisconnect>false</isLoginOrDisconnect>"));
		assertEquals(Boolean.FALSE, next(connections));
		// After the logout, a wrong password gets 2001.
		assertEquals("10/2001/0", send("user/want_login", login("alice_01", "wrong")));
	}

	@Test
	public void changesThePasswordAtThePortal() throws Exception {
		// The account is made directly on the stub server, without the portal.
		server.registerUser("bob_user", "old_pw");
		// a refusal goes to the ack Messenger, the change to the result Messenger
		assertEquals("14/35/0", send("av/update_user_password", "<user>bob_user</user><password>new_pw</password><oldPassword>wrong</oldPassword>"));
		assertEquals("14/21/0", send("av/update_user_password", "<user>bob_user</user><password>new_pw</password><oldPassword>old_pw</oldPassword>"));
		// The old password no longer logs in and the new one does, so the change reached the
		// server.
		assertEquals("10/2001/0", send("user/want_login", login("bob_user", "old_pw")));
		assertEquals("10/2000/1", send("user/want_login", login("bob_user", "new_pw")));
	}

	@Test
	public void listsTheBoundDevicesOnlyTheOnlineOnesWhenAsked() throws Exception {
		server.registerUser("carol_01", "secret");
		// 4711 and 4712 are the verify codes the bind loop below sends for each device.
		server.registerDevice("aircon01", "pw1", "4711", "aircondition");
		server.registerDevice("aircon02", "pw2", "4712", "aircondition");
		assertEquals("10/2000/1", send("user/want_login", login("carol_01", "secret")));
		for (String device : new String[] { "aircon01", "aircon02" }) {
			// Devices ending in 1 send 4711 and the other sends 4712, matching their
			// registrations.
			IgrsBaseQuery bind = query("http://www.igrs.org/spec2.0/basic#userbind", "<deviceid>" + device + "</deviceid><verifycode>" + (device.endsWith("1") ? 4711 : 4712) + "</verifycode>");
			bind.type = "set";
			bind.to = "127.0.0.1";
			// ack serves as both ack and result, so a bind yields 11/21 and then 13/21 on the same
			// queue.
			igrsBase.sendIgrsBaseQuery(bind, ack, ack);
			assertEquals("11/21/0", next(acks));
			assertEquals("13/21/0", next(acks));
		}
		// A plain XMPP session logs aircon01 in so the server shows it online; aircon02 never logs
		// in.
		XMPPConnection aircon = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.getPort(), "127.0.0.1"));
		aircon.connect();
		aircon.login("aircon01", "pw1", "deviceaircondition");
		String online = "<device><name>aircon01</name><deviceid>aircon01</deviceid><type>aircondition</type><status>online</status></device>";
		String offline = "<device><name>aircon02</name><deviceid>aircon02</deviceid><type>tv</type><status>offline</status></device>";
		// Waits until the online-only list holds just aircon01; the full list that follows may
		// hold both devices in either order.
		awaitDevices("true", online);
		String all = devices("false");
		assertTrue(all, all.equals(online + offline) || all.equals(offline + online));
		aircon.disconnect();
		// Once aircon01 disconnects, the online-only list is expected to become empty.
		awaitDevices("true", "");
	}

	@Test
	public void tellsTheLossAndLogsInAgainOnceTheServerIsBack() throws Exception {
		server.registerUser("dave_01", "secret");
		assertEquals("10/2000/1", send("user/want_login", login("dave_01", "secret")));
		assertEquals(Boolean.TRUE, next(connections));
		// Stopping the server drops the stack's connection, and the callback is expected to report
		// false.
		server.stop();
		assertEquals(Boolean.FALSE, next(connections));
		// the accounts outlive the restart; the monitor (every 30 s) logs in again
		server.start();
		// ReconnectionMonister is a private inner class, so it is built by reflection and run once
		// right away instead of on its schedule.
		java.lang.reflect.Constructor<?> monitor = Class.forName(ProviderRemoteService.class.getName() + "$ReconnectionMonister")
				.getDeclaredConstructor(ProviderRemoteService.class);
		monitor.setAccessible(true);
		((Runnable) monitor.newInstance(service)).run();
		// Smack's reader and writer may each tell of the loss
		while (!next(connections))
			;
		// Once a true has come in, the connection must be authenticated again.
		assertTrue(service.getXmppWriteWorker().getXMPPConnection().isAuthenticated());
	}

	private static String login(String name, String password) {
		// Payload for user/want_login; an empty password stays an empty userPassword element.
		return "<isLoginOrDisconnect>true</isLoginOrDisconnect><userName>" + name + "</userName><userPassword>" + password + "</userPassword>";
	}

	/** sends the query with the Messenger for the reports (as ack and result); the first report */
	private String send(String ns, String payload) throws Exception {
		// One Messenger for ack and result, so whichever report comes first is returned.
		igrsBase.sendIgrsBaseQuery(query(NS + ns, payload), ack, ack);
		return next(acks);
	}

	/** sends the query; the answer to the callback */
	private IgrsBaseQuery ask(String ns, String payload) throws Exception {
		// No Messengers: the answer is expected only through the registered IQ callbacks.
		igrsBase.sendIgrsBaseQuery(query(NS + ns, payload), null, null);
		IgrsBaseQuery answer = next(answers);
		// Both callbacks share the answers queue, so the namespace confirms this is the answer to
		// the query just sent.
		assertEquals(NS + ns, answer.namespace);
		return answer;
	}

	private String devices(String onlyOnline) throws Exception {
		// The answer's payload repeats the request element; removing it leaves only the device
		// entries.
		return ask("device/request_reply", "<requestOnlyOnLine>" + onlyOnline + "</requestOnlyOnLine>").payload
				.replace("<requestOnlyOnLine>" + onlyOnline + "</requestOnlyOnLine>", "");
	}

	/** the roster and presences come in on their own: asks until the list is as expected */
	private void awaitDevices(String onlyOnline, String expected) throws Exception {
		String got = devices(onlyOnline);
		// Asks again every 50 ms for up to 20 s; the assertion afterwards shows the last list if
		// it never matched.
		for (long end = System.currentTimeMillis() + 20000; !got.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(50))
			got = devices(onlyOnline);
		assertEquals(expected, got);
	}

	/** the next item, running the main looper (where the stack's results handler lives) meanwhile */
	private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		T item = null;
		// Polls for 20 ms at a time for up to 20 s, idling the main looper each turn so that
		// reports posted there get delivered.
		for (long end = System.currentTimeMillis() + 20000; item == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			item = queue.poll(20, TimeUnit.MILLISECONDS);
		}
		// A timeout fails here rather than returning null to the caller.
		assertNotNull(item);
		return item;
	}

	private IgrsBaseQuery query(String namespace, String payload) {
		IgrsBaseQuery iq = new IgrsBaseQuery();
		iq.type = "get";
		// Pre-increment: the first query of a test gets w1.
		iq.packetID = "w" + ++ids;
		iq.childElement = "query";
		iq.namespace = namespace;
		iq.payload = payload;
		return iq;
	}
}
