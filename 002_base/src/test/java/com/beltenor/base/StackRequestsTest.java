/*
 * Exercises the requests the stack answers itself, sent from a bound client. Each such test calls
 * bind, which creates the service, connects through HostBinding and registers one callback that
 * puts every answer for five namespaces into the answers queue. ask then sends a query and takes
 * the next answer from that queue, and stopService unbinds and destroys whatever the test created.
 * Other tests run a Jingle relay against a local signalling server, and run the upgrade check
 * against a local UpgradeServer, either by comparing version strings or by running the check the
 * service scheduled.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.common.StackProtocolCheck;
import com.beltenor.base.common.WriterThread;
import com.beltenor.base.jingle.JingleP2pProxyManager;
import com.beltenor.base.lan.IgrsLanFactory;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.services.commend.CommonInfoRecommendBean;
import com.beltenor.base.util.ParserServerConfig;
import com.beltenor.p2pproxy.DefaultJP2PProxy;
import com.beltenor.p2pproxy.JP2PConnection;
import com.beltenor.p2pproxy.JP2PConnectionListener;
import com.beltenor.p2pproxy.JP2PSettings;
import com.beltenor.p2pproxy.SignallingServer;
import com.beltenor.stubs.upgrade.UpgradeServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The requests the stack answers itself, sent from a client bound through IndependecServiceController;
 * its upgrade check. One test starts the LAN (real mDNS): run this class only in test.sh's network namespace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "app/AndroidManifest.xml", shadows = ShadowTargetSdkContextImpl.class)
public class StackRequestsTest {
	/**
	 * The prefix joined to each short namespace name by query, ask and bind.
	 */
	private static final String NS = "http://www.igrs.org/";

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
	private ServiceController<ProviderRemoteService> controller;
	private ProviderRemoteService service;
	private IProviderExporterService igrsBase;
	/**
	 * Filled by the callback that bind registers and drained in order by ask, so every ask takes
	 * the oldest answer still waiting.
	 */
	private final BlockingQueue<IgrsBaseQuery> answers = new LinkedBlockingQueue<IgrsBaseQuery>();
	/**
	 * Receives the lan_service_loading payloads, which only the Wi-Fi LAN test registers for.
	 */
	private final BlockingQueue<String> loading = new LinkedBlockingQueue<String>();
	/**
	 * Numbers the packet ids. Within a test, query hands out q1, q2 and so on.
	 */
	private int ids;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopService() {
		// The upgrade test creates a controller without binding, so igrsBase stays null and only
		// destroy runs.
		if (igrsBase != null)
			IndependecServiceController.get().unbindService(app);
		if (controller != null)
			controller.destroy();
	}

	@Test
	public void licenceCheckIsLegitimateOnlyWithTheStoredDeviceId() throws Exception {
		bind();
		// An id that is not the one the stack expects must make the answer false.
		prefs.edit().putString("deviceID", "7").commit();
		assertTrue(ask("license_check", "").payload.contains("<legitimate>false</legitimate>"));
		// the id as the stack reads it
		prefs.edit().putString("deviceID", "AC-0017").commit();
		assertTrue(ask("license_check", "").payload.contains("<legitimate>true</legitimate>"));
	}

	@Test
	public void tokenOneSkipsTheLocalInterceptors() throws Exception {
		bind();
		final BlockingQueue<String> acks = new LinkedBlockingQueue<String>();
		Messenger ack = new Messenger(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				acks.add(msg.what + "/" + msg.arg1);
			}
		});
		// handled here: no report to the Messenger; with token 1 it goes to the server (not connected)
		igrsBase.sendIgrsBaseQuery(query("rereshJmdnsPacket", ""), ack, null);
		IgrsBaseQuery wan = query("license_check", "");
		wan.token = "1";
		// With token 1 the licence check skips the local handlers and goes toward the server. The
		// server is not connected, so only the Messenger hears back.
		igrsBase.sendIgrsBaseQuery(wan, ack, null);
		// the licence check is answered here only without the token; the requests are taken in order
		assertEquals("q" + (ids + 1), ask("license_check", "").packetID);
		shadowOf(Looper.getMainLooper()).idle();
		// The ack handler sits on the main looper, so the test idles it first. Exactly one
		// message, written as what/arg1, must have come back, and it comes from the token-1 query.
		assertEquals("[11/23]", acks.toString());
		// Nothing is left in the queue, so no other query was answered locally.
		assertNull(answers.poll());
	}

	@Test
	public void hotspotSettingGoesThroughTheWifiApi() throws Exception {
		bind();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// the host's soft-AP refuses to start: the setting is stored, the answer says so
		IgrsBaseQuery open = ask("wifi_spot_setting_request", "<mode>OPEN</mode><ssid>HomeAP</ssid><pwd>secret123</pwd>");
		assertTrue(open.payload, open.payload.contains("<mode>OPEN</mode>") && open.payload.contains("<result>false</result>")
				&& open.payload.contains("<isApEnabled>false</isApEnabled>"));
		// The SSID and password still reach the WifiManager's AP configuration even though the
		// start failed.
		assertEquals("HomeAP", wifi.getWifiApConfiguration().SSID);
		assertEquals("secret123", wifi.getWifiApConfiguration().preSharedKey);
		// the hotspot is off: closing does nothing, the query lists nobody
		assertTrue(ask("wifi_spot_setting_request", "<mode>CLOSE</mode>").payload.contains("<result>false</result>"));
		IgrsBaseQuery query = ask("wifi_spot_setting_request", "<mode>QUERY</mode>");
		// QUERY on a disabled hotspot must list no device elements.
		assertTrue(query.payload, query.payload.contains("<isApEnabled>false</isApEnabled>") && !query.payload.contains("<device>"));
	}

	@Test
	public void sharePathsBecomeUrlsAndMayNotLeaveTheShare() throws Exception {
		bind();
		// A regex that accepts any host but requires the stored fileServerPort and the /outer/
		// prefix.
		String url = "http://[^/]+:" + prefs.getInt("fileServerPort", 0) + "/outer/";
		IgrsBaseQuery local = ask("relocalAddress", "<absolutePath>music/my song.mp3</absolutePath>");
		// The space in the relative path must come back encoded as %20.
		assertTrue(local.payload, local.payload.matches(".*<acessAddress>" + url + "music/my%20song.mp3</acessAddress>.*"));
		IgrsBaseQuery resource = ask("spec2.0/resource_lan_tranfer", "<inputStrOrAddress>movies/clip.mp4</inputStrOrAddress>");
		// matches covers the whole payload here, so the URL must be followed exactly by fileType 1
		// and nothing else.
		assertTrue(resource.payload, resource.payload.matches("<inputStrOrAddress>" + url + "movies/clip.mp4</inputStrOrAddress><fileType>1</fileType>"));
		// Each of these paths reaches outside the share: with forward slashes, with backslashes,
		// or with dots padded by spaces. For each one the answer must leave out the
		// inputStrOrAddress element.
		for (String out : new String[] { "../secret.txt", "movies/../../secret.txt", "movies\\..\\..\\secret.txt", " .. /x" }) {
			resource = ask("spec2.0/resource_lan_tranfer", "<inputStrOrAddress>" + out + "</inputStrOrAddress>");
			assertFalse(out, resource.payload.contains("inputStrOrAddress"));
		}
	}

	@Test
	public void lanRunningStateWithWifiOff() throws Exception {
		bind();
		// 47: the LAN is asked for (kept for the next boot) but does not come up without Wi-Fi
		String start = "<startLanService>true</startLanService><operterAction>47</operterAction><requestLanRunning>true</requestLanRunning>";
		// Without Wi-Fi, the start request answers 202 while still recording the request.
		assertTrue(ask("lan_running_state", start).payload.contains("<replyPreBeginLanService>202</replyPreBeginLanService>"));
		// This is the flag the boot receiver reads, as StackEntryTest shows.
		assertTrue(prefs.getBoolean("boot_auto_completed", false));
		assertTrue(service.getControlVarriableManger().getLanOpenCloseDoor().get());
		assertFalse(service.getIgrsBaseLanService().isRunning());
		// 48 with nothing running changes nothing
		String stop = "<startLanService>true</startLanService><operterAction>48</operterAction><requestLanRunning>true</requestLanRunning>";
		// 48 with no LAN running still answers 202 and leaves the stored boot flag set.
		assertTrue(ask("lan_running_state", stop).payload.contains("<replyPreBeginLanService>202</replyPreBeginLanService>"));
		assertTrue(prefs.getBoolean("boot_auto_completed", false));
	}

	@Test
	public void lanRunningStateWithWifiOnAndARecommendationByIntent() throws Exception {
		bind();
		// A second callback, on the loading namespace, so the LAN state reports do not mix with
		// the answers that ask takes.
		igrsBase.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery iq) {
				loading.add(iq.payload);
			}
		}, "query", NS + "lan_service_loading");
		// the host's part: Wi-Fi is connected with a loopback address
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		// The shadows now report a connected Wi-Fi network with a loopback address, the condition
		// the LAN start waits for.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// 47: the LAN starts (200 while starting, 201 once up) and comes up
		String start = "<startLanService>true</startLanService><operterAction>47</operterAction><requestLanRunning>true</requestLanRunning>";
		// The regex accepts 200 or 201, since the answer can come before or after the LAN is up.
		assertTrue(ask("lan_running_state", start).payload.matches(".*<replyPreBeginLanService>20[01]</replyPreBeginLanService>.*"));
		// (each start of the service reports the LAN not running first)
		String up = "";
		// Each poll waits only for the time left until the 30-second deadline. The loop ends when
		// a payload reports the LAN running, or when poll times out and returns null.
		for (long end = System.currentTimeMillis() + 30000; up != null && !up.contains("<lanSerivceRunning>true");)
			up = loading.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		assertNotNull(up);
		assertTrue(service.getIgrsBaseLanService().isRunning());
		assertTrue(prefs.getBoolean("boot_auto_completed", false));

		// a rename with no reply Messenger: the LAN takes the name, its answer goes nowhere (requests run in order)
		igrsBase.sendIgrsBaseQuery(query("lan/rename", "<serviceName>Hall</serviceName>"), null, null);
		// >201< in the answer is the running code seen above.
		assertTrue(ask("lan_running_state", "<requestLanRunning>true</requestLanRunning>").payload.contains(">201<"));
		// Runs any work the rename posted to the main looper before the name is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hall", IgrsLanFactory.getInstance().getLocalLanInfo().getServiceName());

		// a recommendation pushed by intent goes to the LAN: nobody of that name is there
		final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
		// Replies go to a separate looper thread, so the blocking poll below can receive them
		// without the test idling the main looper.
		HandlerThread client = new HandlerThread("client");
		client.start();
		Bundle data = new Bundle();
		data.putParcelable("msg_ack", new Messenger(new Handler(client.getLooper()) {
			public void handleMessage(Message msg) {
				results.add(msg.arg1);
			}
		}));
		CommonInfoRecommendBean bean = new CommonInfoRecommendBean();
		bean.setTo("nobody");
		bean.setGid("http://media.invalid/song.mp3");
		bean.setPlayType(IgrsType.FileType.music);
		data.putParcelable("bean", bean);
		// The startCommand intent carries the bean and the reply Messenger in its data bundle, and
		// uses start id 2.
		controller.withIntent(new Intent().putExtra("requestNamespaces", NS + "multiMediaPush").putExtra("data", data)).startCommand(0, 2);
		// 2001 is the reply expected for a recommendation addressed to a name the LAN does not
		// know.
		assertEquals(Integer.valueOf(2001), results.poll(30, TimeUnit.SECONDS));
		client.quit();

		// 48: the LAN stops and is no longer asked for at boot
		String stop = "<startLanService>true</startLanService><operterAction>48</operterAction><requestLanRunning>true</requestLanRunning>";
		assertTrue(ask("lan_running_state", stop).payload.contains("<replyPreBeginLanService>202</replyPreBeginLanService>"));
		assertFalse(service.getIgrsBaseLanService().isRunning());
		// The default is true here, so false can only come from the stop request clearing the
		// stored flag.
		assertFalse(prefs.getBoolean("boot_auto_completed", true));
		assertFalse(service.getControlVarriableManger().getAutoServerLogin().get());
	}

	@Test
	public void jingleTransferRelaysTheFileToTheCounterpart() throws Exception {
		// The share folder and password are stored before bind, so they are already in place when
		// the service is created.
		File share = tmp.newFolder("share");
		Files.write(new File(share, "clip.mp4").toPath(), "the clip".getBytes(StandardCharsets.UTF_8));
		prefs.edit().putString("shareDirectory", share.getPath()).putString("pref_igrs_password", "pw").commit();
		bind();
		// The signalling server listens on the stunServer address and stunPort from the service's
		// settings.
		SignallingServer signalling = new SignallingServer(InetAddress.getByName(prefs.getString("stunServer", null)), prefs.getInt("stunPort", 0));
		signalling.start();
		try {
			// the WAN connection of this host: only its user and what it sends count here
			final BlockingQueue<Packet> sent = new LinkedBlockingQueue<Packet>();
			// A connection that is never opened. It reports a fixed user and collects every packet
			// sent through it.
			final XMPPConnection xmpp = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222)) {
				public String getUser() {
					return "phone1@127.0.0.1/devicemobile";
				}

				public void sendPacket(Packet packet) {
					sent.add(packet);
				}
			};
			// Puts that connection into the private field of the service's writer, so the stack's
			// outgoing packets land in sent.
			Field connection = WriterThread.class.getDeclaredField("connection");
			connection.setAccessible(true);
			connection.set(service.getXmppWriteWorker(), xmpp);

			// the counterpart is online on the signalling server
			DefaultJP2PProxy tv = new DefaultJP2PProxy(null);
			JP2PSettings settings = new JP2PSettings();
			settings.setSignallingServer("127.0.0.1", prefs.getInt("stunPort", 0));
			settings.setUser("tv1@127.0.0.1", "tvpw", "devicetv");
			tv.setSettings(settings);
			// The counterpart logs in to the same signalling server as tv1 with resource devicetv.
			tv.connect();

			String fileUrl = "http://127.0.0.1:" + prefs.getInt("fileServerPort", 0) + "/outer/clip.mp4";
			igrsBase.sendIgrsBaseQuery(query("jingle/transfer_file", "<transferFilePath>" + fileUrl
					+ "</transferFilePath><remoteUserJid>tv1@127.0.0.1</remoteUserJid>"), null, null);
			// the proxy came online, waits for the counterpart and tells it where the file is
			Packet playto = sent.poll(30, TimeUnit.SECONDS);
			assertNotNull(playto);
			// The host's proxy must already be in state 2 when the playto packet goes out.
			assertEquals(2, JingleP2pProxyManager.getInstance().getDefaultJP2PProxy().getState());
			assertEquals("tv1@127.0.0.1/devicetv", playto.getTo());
			String xml = playto.toXML();
			// The playto query must carry cid p2p and the file's URL as gid.
			assertTrue(xml, xml.contains("<query xmlns=\"http://www.igrs.org/av/playto\"><cid>p2p</cid><gid>" + fileUrl + "</gid>"));

			// the counterpart joins the relay as an incoming transfer does and reads the file
			for (int i = 0; i < 500 && tv.getState() != 2; i++)
				Thread.sleep(10);
			Uri uri = Uri.parse(fileUrl);
			Map<String, String> cond = new HashMap<String, String>();
			// the sender as the XMPP server stamps it on delivery
			cond.put("peerJid", xmpp.getUser());
			cond.put("targetIp", uri.getHost());
			cond.put("targetPort", String.valueOf(uri.getPort()));
			cond.put("path", uri.getPath());
			final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
			tv.connectCounterpart(cond, new JP2PConnectionListener() {
				public void onConnect(JP2PConnection conn) {
					try {
						// An HTTP/1.0 request without keep-alive, so the response ends with the
						// stream and read can return.
						conn.getOutputStream().write("GET /outer/clip.mp4 HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						got.add(read(conn.getInputStream()));
					} catch (Exception e) {
						got.add(e.toString());
					}
				}

				public void onDisconnect(JP2PConnection conn, int err) {
				}
			});
			String response = got.poll(30, TimeUnit.SECONDS);
			assertNotNull(response);
			// The relayed response must start with a status line and end with the header block's
			// blank line followed by the file's content.
			assertTrue(response, response.startsWith("HTTP/1.") && response.endsWith("\r\n\r\nthe clip"));
		} finally {
			// Closed in finally, so a failed assertion does not leave the signalling port bound.
			signalling.close();
		}
	}

	@Test
	public void versionsCompareNumberByNumber() throws Exception {
		// server version, this version, upgrade (a server version of up to 5 characters is never taken)
		Object[][] cases = { { "1.0.10", "1.0.9", true }, { "1.0.9", "1.0.10", false }, { "1.0.0.2", "1.0", true },
				{ "1.0.0.0", "1.0", false }, { "0.9.9.9", "1.0", false }, { "1.0.0.1", "1.0.0.1", false }, { "2.0.0", "1.0", false } };
		File apk = tmp.newFile("IgrsBase.apk");
		for (Object[] c : cases) {
			// Each case starts its own server on port 0, and the URL uses the port from getPort.
			UpgradeServer server = new UpgradeServer(InetAddress.getByName("127.0.0.1"), 0, apk, (String) c[0]);
			server.start();
			try {
				StackProtocolCheck check = new StackProtocolCheck("http://127.0.0.1:" + server.getPort(), (String) c[1], "igrs");
				assertEquals(c[0] + " against " + c[1], c[2], check.isCurrentVersionCheck());
				// The check must record the name of the served apk whatever the answer is.
				assertEquals(apk.getName(), check.fileName);
			} finally {
				server.stop();
			}
		}
	}

	@Test
	public void aNewerStackIsFetchedAndHandedToTheInstaller() throws Exception {
		// the host's part: the installed version is the manifest's
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		// a start before this one stored the settings: the upgrade server of upgradeAdress is asked
		new ParserServerConfig(app).initLoadServerCon();
		URI address = URI.create(prefs.getString("upgradeAdress", ""));
		File apk = tmp.newFile("IgrsBase-1.0.0.3.apk");
		Files.write(apk.toPath(), "new stack".getBytes(StandardCharsets.UTF_8));
		UpgradeServer server = new UpgradeServer(InetAddress.getByName(address.getHost()), address.getPort(), apk, "1.0.0.3");
		server.start();
		try {
			// The service is created but not bound, so stopService only destroys it.
			controller = Robolectric.buildService(ProviderRemoteService.class).create();
			// Runs the scheduled check now instead of waiting 30 seconds.
			runUpgradeCheck();
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("com.beltenor.base.installBaseStack", install.getAction());
			// The extras carry the served file name, the fixed local apk name and the served size.
			assertEquals(apk.getName(), install.getStringExtra("currentUpdateFileName"));
			assertEquals("IgrsBase.apk", install.getStringExtra("projectApk"));
			assertEquals(apk.length(), install.getIntExtra("fileSize", 0));

			Robolectric.buildActivity(InstallBaseStackActivity.class, install).setup();
			Intent installer = null;
			// The download finishes asynchronously. Each of up to 500 rounds sleeps 10 ms, idles
			// the main looper and looks for a newly started activity.
			for (int i = 0; i < 500 && installer == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				installer = shadowOf(app).getNextStartedActivity();
			}
			assertNotNull(installer);
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			File fetched = new File(installer.getData().getPath());
			// The fetched apk is saved under the files directory as IgrsBase.apk, not under the
			// served name.
			assertEquals(new File(app.getFilesDir(), "IgrsBase.apk"), fetched);
			assertEquals("new stack", new String(Files.readAllBytes(fetched.toPath()), StandardCharsets.UTF_8));
		} finally {
			server.stop();
		}
	}

	/** runs the upgrade check that the service scheduled 30 s after its creation */
	private static void runUpgradeCheck() throws Exception {
		// TaskEngine's executor is private, so reflection reaches its queue.
		Field field = TaskEngine.class.getDeclaredField("executor");
		field.setAccessible(true);
		ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) field.get(TaskEngine.getInstance());
		RunnableScheduledFuture<?> check = null;
		for (Runnable r : executor.getQueue()) {
			RunnableScheduledFuture<?> task = (RunnableScheduledFuture<?>) r;
			// Only one-shot tasks with more than 20 seconds left can be the check scheduled at 30
			// seconds. Among them the one with the longest delay wins.
			if (!task.isPeriodic() && task.getDelay(TimeUnit.SECONDS) > 20
					&& (check == null || task.getDelay(TimeUnit.MILLISECONDS) > check.getDelay(TimeUnit.MILLISECONDS)))
				check = task;
		}
		assertNotNull(check);
		// Removed first, so the executor does not run it a second time when its delay runs out.
		executor.remove(check);
		check.run();
	}

	private void bind() throws Exception {
		controller = Robolectric.buildService(ProviderRemoteService.class).create();
		service = controller.get();
		// A null listener: these tests only need the service handle.
		igrsBase = HostBinding.connect(app, service, null);
		IgrsBaseIgrsQueryCallback callback = new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery iq) {
				answers.add(iq);
			}
		};
		// Answers for these five namespaces go to answers. Any other namespace needs its own
		// callback, as the loading one does.
		for (String ns : new String[] { "license_check", "wifi_spot_setting_request", "relocalAddress", "spec2.0/resource_lan_tranfer",
				"lan_running_state" })
			igrsBase.registerIQCallback(callback, "query", NS + ns);
	}

	private IgrsBaseQuery query(String ns, String payload) {
		IgrsBaseQuery iq = new IgrsBaseQuery();
		iq.type = "get";
		// The pre-increment makes the first id of each test q1.
		iq.packetID = "q" + ++ids;
		iq.childElement = "query";
		iq.namespace = NS + ns;
		iq.payload = payload;
		return iq;
	}

	/** sends the query and returns the answer under its namespace */
	private IgrsBaseQuery ask(String ns, String payload) throws Exception {
		// The send must return 2000. The answer then arrives through the callback within 10
		// seconds.
		assertEquals(2000, igrsBase.sendIgrsBaseQuery(query(ns, payload), null, null));
		IgrsBaseQuery answer = answers.poll(10, TimeUnit.SECONDS);
		assertNotNull(ns, answer);
		// Checks the namespace and the result type, so a stray answer for another request fails
		// the test here.
		assertEquals(NS + ns, answer.namespace);
		assertEquals("result", answer.type);
		return answer;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads until the end of the stream and decodes the bytes as UTF-8 in one go.
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}
}
