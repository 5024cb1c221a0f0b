package stubs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.lan.IgrsLan;
import com.beltenor.base.lan.IgrsLanFactory;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.pakects.extensions.DefaultExt;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.parcelable.BaseNetWorkInfoBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.parcelable.LanReferenceCmdInfoBean;
import com.beltenor.base.parcelable.LanReferenceCommonInfoBean;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.services.callbacks.IFetchLanFriendsListCallback;
import com.beltenor.base.services.callbacks.IFetchMultimediaResourceCallback;
import com.beltenor.base.services.commend.CommonInfoRecommendBean;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The LAN jobs of the stack, run from a bound client against a LanDevice in another process (it runs
 * once for the class, on 127.0.0.2, with a second one on 127.0.0.3; this host is 127.0.0.1). Needs the
 * network namespace of test.sh. LanRequestsTest uses its setup and helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class LanJobsTest {
	static final String PEER = "aircon1";
	static final String AV = "http://www.igrs.org/av/";
	private static final String LOADING = "http://www.igrs.org/lan_service_loading";
	private static final String CLOSING = "http://www.igrs.org/lan_service_closing";
	static final String CONNECTED = "http://www.igrs.org/spec2.0/lan_service_connectDVC_response";
	private static final String CONTROL_RESP = AV + "control_resp";
	private static final String MARKER = "urn:test:marker";
	private static final long WAIT = 30000;

	// a second device, frozen to leave a request unanswered
	private static final String QUIET_PEER = "aircon2";
	private static Process peer;
	private static Process quietPeer;
	private static final List<String> quietPeerLines = new CopyOnWriteArrayList<String>();
	private static Writer peerInput;
	static final List<String> peerLines = new CopyOnWriteArrayList<String>();
	private static File peerShare;
	static File localShare;

	private ServiceController<ProviderRemoteService> controller;
	private ProviderRemoteService prs;
	IProviderExporterService front;
	private IgrsBaseLanService lanService;
	private IgrsBaseExporterLanService lan;
	// each test announces this host under a name of its own
	private static int hosts;
	private final String hostName = "host" + ++hosts;
	String localName = hostName;
	private HandlerThread clientThread;
	private Messenger messenger;
	private final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
	final List<IgrsBaseQuery> iqs = new CopyOnWriteArrayList<IgrsBaseQuery>();
	private final List<List<IgrsLanInfo>> friendUpdates = new CopyOnWriteArrayList<List<IgrsLanInfo>>();

	@BeforeClass
	public static void startPeers() throws Exception {
		peerShare = Files.createTempDirectory("peer-share").toFile();
		for (String name : new String[] { "clip.mp4", "photo.jpg", "song.mp3" })
			Files.write(new File(peerShare, name).toPath(), name.getBytes("UTF-8"));
		localShare = Files.createTempDirectory("local-share").toFile();
		peer = DeviceProcess.start(LanDevice.class, peerLines, "127.0.0.2", PEER, "aircondition", peerShare.getPath());
		peerInput = new OutputStreamWriter(peer.getOutputStream(), "UTF-8");
		quietPeer = DeviceProcess.start(LanDevice.class, quietPeerLines, "127.0.0.3", QUIET_PEER, "aircondition");
		awaitPeer(0, "ready " + PEER);
		awaitLine(quietPeerLines, 0, "ready " + QUIET_PEER);
	}

	@AfterClass
	public static void stopPeers() throws Exception {
		for (Process device : new Process[] { peer, quietPeer }) {
			if (device != null)
				DeviceProcess.stop(device);
		}
	}

	@Before
	public void createService() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("setting_infos", 0).edit()
				.putString("shareDirectory", localShare.getPath()).putString("serviceName", hostName).commit();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		controller = Robolectric.buildService(ProviderRemoteService.class).create();
		prs = controller.get();
		front = IProviderExporterService.Stub.asInterface(client(prs.onBind(new Intent(IProviderExporterService.class.getName()))));
		IgrsBaseIgrsQueryCallback callback = new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery iq) {
				iqs.add(iq);
			}
		};
		for (String namespace : new String[] { LOADING, CLOSING, CONNECTED, CONTROL_RESP, AV + "control", AV + "playto", AV + "AAA-info",
				AV + "epg-info-response", AV + "epg-channel-version-request", MARKER, AV + "epg-service-response", AV + "epg-play-response",
				AV + "ts-response", AV + "epg-channel-total-response", AV + "epg-channel-version-response" })
			front.registerIQCallback(callback, "query", namespace);
		lanService = prs.getIgrsBaseLanService();
		lan = IgrsBaseExporterLanService.Stub.asInterface(client(lanService.onBind(null)));
		clientThread = new HandlerThread("client");
		clientThread.start();
		messenger = new Messenger(new Handler(clientThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.arg1);
			}
		});
	}

	@After
	public void destroyService() throws Exception {
		controller.destroy();
		clientThread.quit();
	}

	@Test
	public void lanComesUpReportsAndGoesAndFollowsThePeer() throws Exception {
		IgrsLanInfo before = lan.getLocalLanInfo();
		assertEquals(localName, before.getServiceName());
		assertEquals(IgrsType.DeviceType.mobile, before.getDeviceType());
		assertNull(before.getHost());
		assertTrue(lan.getFriendsList().isEmpty());
		lan.registerIFetchLanFriendsListCallback(new IFetchLanFriendsListCallback.Stub() {
			public void processFriendsUpdate(List<IgrsLanInfo> friends) {
				friendUpdates.add(friends);
			}
		}, "test");

		// without Wi-Fi the LAN does not come up
		wifi(false);
		int mark = iqs.size();
		lanService.start();
		awaitIq(mark, LOADING, "<lanSerivceRunning>false</lanSerivceRunning>");
		assertFalse(lanService.isRunning());

		startLan();
		IgrsLanInfo after = lan.getLocalLanInfo();
		assertEquals("127.0.0.1", after.getHost());
		assertEquals(localName, after.getServiceName());
		assertEquals(IgrsType.DeviceType.mobile, after.getDeviceType());
		for (IgrsLanInfo friend : lan.getFriendsList())
			assertFalse(friend.getHost(), "127.0.0.1".equals(friend.getHost()));
		awaitFriends(0, true);

		// the peer goes and comes back: the callback follows
		int f = friendUpdates.size();
		peerSays("leave");
		awaitFriends(f, false);
		f = friendUpdates.size();
		peerSays("join");
		awaitFriends(f, true);
		awaitPeerListed();

		// a new name is announced: the peer sees it
		int p = peerLines.size();
		lanService.renameResolution("phone2");
		localName = "phone2";
		awaitPeer(p, "presence phone2 127.0.0.1 mobile");
		assertEquals("phone2", lan.getLocalLanInfo().getServiceName());

		// stop reports closing
		mark = iqs.size();
		lanService.stop();
		awaitIq(mark, CLOSING, "<lanSerivceClosing>true</lanSerivceClosing>");
		assertTrue(lan.getFriendsList().isEmpty());
		assertFalse(lanService.isRunning());
		awaitPeer(p, "gone phone2");
	}

	@Test
	public void connectionsWithThePeerAreListedAndClosed() throws Exception {
		startLan();
		// the peer connects to this host to send a command: it is listed among the devices connected here
		int mark = iqs.size();
		peerSends(AV + "control <cmdType>state</cmdType>");
		awaitIq(mark, CONNECTED, "<isAddOrRemove>true</isAddOrRemove><prviousServiceName>" + PEER + "</prviousServiceName>");
		mark = iqs.size();
		lanService.refreshDeviceConnectingHost();
		awaitIq(mark, CONNECTED, "<name>" + PEER + "</name>");

		// the keep-alive keeps live connections
		lanService.sendJmdnsKeepLivePacket("");
		mark = iqs.size();
		lanService.refreshDeviceConnectingHost();
		awaitIq(mark, CONNECTED, "<name>" + PEER + "</name>");
		awaitPeerListed();

		// autoDisConnect closes the connection with the peer
		mark = iqs.size();
		lanService.autoDisConnect(PEER);
		awaitIq(mark, CONNECTED, "<isAddOrRemove>false</isAddOrRemove><prviousServiceName>" + PEER + "</prviousServiceName>");
		mark = iqs.size();
		lanService.refreshDeviceConnectingHost();
		assertFalse(awaitIq(mark, CONNECTED, "<isAddOrRemove>").payload.contains(PEER));

		// a command connects this host to the peer again; the peer's lan_notify_offline closes that connection
		int p = peerLines.size();
		sendCommand("get", "");
		awaitPeer(p, "connected " + localName);
		peerSays("send " + localName + " http://www.igrs.org/lan_notify_offline");
		awaitPeer(p, "disconnected " + localName);
	}

	@Test
	public void commandsAndRecommendationsReachThePeer() throws Exception {
		startLan();
		// a command: the peer takes it, its track reply (its new state) reaches the apps under control_resp
		int p = peerLines.size();
		IgrsBaseQuery track = sendCommand("set", "{\"hcsetdegree\":24}");
		Matcher received = awaitPeer(p, "received " + AV + "control from " + localName + " id (\\S+) .*<cmdType>set</cmdType>.*hcsetdegree");
		assertEquals(received.group(1), track.packetID);
		assertTrue(track.payload, track.payload.contains("&quot;hssetdegree&quot;:&quot;24&quot;"));
		// this host acks the reply by its packet id
		awaitPeer(p, "ack " + track.packetID + " from " + localName);
		assertEquals(2001, lan.sendLanCmdMessage(new LanReferenceCmdInfoBean(), null));
		// to a device that is not there: sent, and the Messenger tells the failure
		LanReferenceCmdInfoBean lost = new LanReferenceCmdInfoBean();
		lost.setTo("nobody");
		lost.setCmdType("set");
		assertEquals(2000, lan.sendLanCmdMessage(lost, messenger));
		assertResult(2001);

		// a resource on the net goes as it is, typed by its suffix; a local file becomes a share URL
		LanReferenceCommonInfoBean common = new LanReferenceCommonInfoBean();
		common.setTo(PEER);
		common.setAddress("http://media.invalid/clip.mp4");
		common.setFileSuffixType("mp4");
		common.setTitle("clip");
		common.setOffset("5");
		assertEquals(2000, lan.sendLanCommonMessage(common, messenger));
		assertResult(2000);
		awaitPeer(p, "received " + AV + "playto from " + localName + " .*<gid>http://media.invalid/clip.mp4</gid>.*<type>1</type>");
		common.setNetworkType(BaseNetWorkInfoBean.NetworkType.INSIDE_LOCAL_RESOURCES);
		common.setAddress("movies/clip.mp4");
		assertEquals(2000, lan.sendLanCommonMessage(common, messenger));
		assertResult(2000);
		awaitPeer(p, "playto .*<gid>http://127.0.0.1:\\d+/outer/movies/clip.mp4</gid>.*<type>1</type>");

		CommonInfoRecommendBean recommend = new CommonInfoRecommendBean();
		recommend.setTo(PEER);
		recommend.setGid("http://media.invalid/song.mp3");
		recommend.setTitle("song");
		recommend.setPlayType(IgrsType.FileType.music);
		recommend.setTimestamp(7);
		lan.sendLanDevicePlayerMessage(recommend, messenger);
		assertResult(2000);
		awaitPeer(p, "playto .*<gid>http://media.invalid/song.mp3</gid><offset>7</offset>.*<type>2</type>");
		recommend.setPlayType(IgrsType.FileType.localBesideResource);
		recommend.setGid("music/song.mp3");
		lan.sendLanDevicePlayerMessage(recommend, messenger);
		assertResult(2000);
		awaitPeer(p, "playto .*<gid>http://127.0.0.1:\\d+/outer/music/song.mp3</gid>.*<type>2</type>");

		// a wait for the answer: the peer answers under the same packet id, so no fallback comes
		int mark = iqs.size();
		lanService.sendExtPacketForWait(PEER, "wait-1", new TvCommandPacketExtension("aircondition", "get", "", "", ""), CONTROL_RESP, 10000);
		awaitIq(mark, CONTROL_RESP, "<cmdType>track</cmdType>");
		awaitMarker();
		for (IgrsBaseQuery iq : DeviceProcess.since(iqs, mark))
			assertFalse(iq.payload, "wait-1".equals(iq.packetID) && iq.payload.contains("<cmdType>get</cmdType>"));
		// no answer in time, or no such device: the request comes back under the reply namespace
		mark = iqs.size();
		lanService.sendExtPacketForWait(PEER, "wait-2", new DefaultExt("query", AV + "epg-info-request", "<serviceId>7</serviceId>"), AV + "epg-info-response", 1000);
		assertEquals("wait-2", awaitIq(mark, AV + "epg-info-response", "<serviceId>7</serviceId>").packetID);
		mark = iqs.size();
		lanService.sendExtPacketForWait("nobody", "wait-3", new DefaultExt("query", AV + "epg-info-request", "<serviceId>8</serviceId>"), AV + "epg-info-response", 1000);
		assertEquals("wait-3", awaitIq(mark, AV + "epg-info-response", "<serviceId>8</serviceId>").packetID);
	}

	@Test
	public void reliableSendsWaitForTheAckOfTheirPacketId() throws Exception {
		startLan();
		IgrsLan stack = IgrsLanFactory.getInstance();
		// the peer does not ack an EPG request: the reliable send fails
		assertEquals(2001, stack.sendMultimediaResourceToLanDevices(PEER, "rel-1", new DefaultExt("query", AV + "epg-play-request", ""), true));
		// it acks a recommendation by its packet id: the send succeeds and opens the ack window
		int p = peerLines.size();
		ResourceMultiMediaPacketExtension recommend = new ResourceMultiMediaPacketExtension();
		recommend.setGid("http://media.invalid/clip.mp4");
		recommend.setType("1");
		assertEquals(2000, stack.sendMultimediaResourceToLanDevices(PEER, "rel-2", recommend, true));
		awaitPeer(p, "sent ack to " + localName + " id rel-2");
		// inside the window a send does not wait for an ack
		assertEquals(2000, stack.sendMultimediaResourceToLanDevices(PEER, "rel-3", new DefaultExt("query", AV + "epg-play-request", ""), true));
	}

	@Test
	public void resourceListsAndTheExpiryOfARequest() throws Exception {
		startLan();
		final BlockingQueue<List<ResourceInfo>> lists = new LinkedBlockingQueue<List<ResourceInfo>>();
		IFetchMultimediaResourceCallback callback = new IFetchMultimediaResourceCallback.Stub() {
			public void processMultimediaResource(List<ResourceInfo> list) {
				lists.add(list);
			}
		};
		Map<String, String> videos = new HashMap<String, String>();
		videos.put("fileType", "1");
		videos.put("pageCount", "10");
		lan.requestMultimediaResourceList(PEER, callback, videos);
		List<ResourceInfo> list = lists.poll(WAIT, TimeUnit.MILLISECONDS);
		assertEquals(1, list.size());
		assertEquals("clip.mp4", list.get(0).getName());
		assertEquals(new File(peerShare, "clip.mp4").getPath(), list.get(0).getPath());
		assertEquals(IgrsType.FileType.video.getTypeValue(), list.get(0).getType());
		assertEquals(8, list.get(0).getSize());

		// this host's own list: the shared media with their share URLs
		List<ResourceInfo> local = lan.getLocalResourceList(0, 10, IgrsType.FileType.video.getTypeValue());
		assertEquals(1, local.size());
		assertEquals("movie.mp4", local.get(0).getName());
		assertTrue(local.get(0).getPath(), local.get(0).getPath().matches("http://127.0.0.1:\\d+/outer/movie.mp4"));
		lan.requestMultimediaResourceList(localName, callback, videos);
		assertEquals("movie.mp4", lists.poll(WAIT, TimeUnit.MILLISECONDS).get(0).getName());

		// a device that does not answer: the pending request expires with an empty list
		awaitListed(QUIET_PEER, "127.0.0.3");
		final BlockingQueue<List<ResourceInfo>> expired = new LinkedBlockingQueue<List<ResourceInfo>>();
		signalQuietPeer("STOP");
		try {
			lan.requestMultimediaResourceList(QUIET_PEER, new IFetchMultimediaResourceCallback.Stub() {
				public void processMultimediaResource(List<ResourceInfo> list) {
					expired.add(list);
				}
			}, videos);
			list = expired.poll(40, TimeUnit.SECONDS);
		} finally {
			signalQuietPeer("CONT");
		}
		assertTrue(list != null && list.isEmpty());
		// the answered request was not answered again by the expiry
		assertTrue(lists.isEmpty());
	}

	@Test
	public void whatThePeerSendsGoesToItsInterceptor() throws Exception {
		startLan();
		// a command: acked by its packet id and handed to the apps
		int p = peerLines.size();
		int mark = iqs.size();
		String id = peerSends(AV + "control <cmdClass>aircondition</cmdClass><cmdType>state</cmdType><cmdValue>on</cmdValue>");
		awaitPeer(p, "ack " + id + " from " + localName);
		IgrsBaseQuery command = awaitIq(mark, AV + "control", "<cmdValue>on</cmdValue>");
		assertEquals(PEER, command.from);
		assertEquals(id, command.packetID);
		// a recommendation: acked and handed to the apps
		id = peerSends(AV + "playto <gid>http://media.invalid/a.mp4</gid><type>1</type>");
		awaitPeer(p, "ack " + id + " from " + localName);
		awaitIq(mark, AV + "playto", "<gid>http://media.invalid/a.mp4</gid>");
		// the user of this host
		id = peerSends(AV + "AAA-info <request>true</request>");
		awaitPeer(p, "received " + AV + "AAA-info from " + localName + " id \\S+ .*<request>false</request><userId></userId><fileType>0</fileType>");
		assertEquals(PEER, awaitIq(mark, AV + "AAA-info", "<userId></userId>").from);

		// EPG: no TV provider here, so the program and channel lists are not answered; what it plays is
		peerSends(AV + "epg-info-request <serviceId>1</serviceId>");
		peerSends(AV + "epg-service-request <currentPage>1</currentPage>");
		id = peerSends(AV + "epg-play-request");
		awaitPeer(p, "received " + AV + "epg-play-response from " + localName + " id " + id + " .*<request>false</request>");
		// requests and answers that are handed on to the apps as they are
		peerSends(AV + "epg-channel-version-request <version>2</version>");
		assertEquals(PEER, awaitIq(mark, AV + "epg-channel-version-request", "<version>2</version>").from);
		peerSends(AV + "epg-info-response <event>news</event>");
		assertEquals(PEER, awaitIq(mark, AV + "epg-info-response", "<event>news</event>").from);
		for (String line : DeviceProcess.since(peerLines, p))
			assertFalse(line, line.matches("received .*/(epg-info-response|epg-service-response) .*"));
	}

	/** Wi-Fi as the host gives it: on, with this host's loopback address, and connected. */
	private void wifi(boolean on) throws Exception {
		WifiManager wifi = (WifiManager) prs.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivity = (ConnectivityManager) prs.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (on) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
			shadowOf(wifi).setConnectionInfo(info);
			wifi.setWifiEnabled(true);
		}
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Starts the LAN and waits until the peer and this host see each other. */
	void startLan() throws Exception {
		wifi(true);
		int mark = iqs.size();
		int p = peerLines.size();
		lanService.start();
		awaitIq(mark, LOADING, "<lanSerivceRunning>true</lanSerivceRunning>");
		assertTrue(lanService.isRunning());
		awaitPeerListed();
		awaitPeer(p, "presence " + localName + " 127.0.0.1 mobile");
	}

	/** Sends a command to the peer, expects it sent (2000), and returns the peer's track reply. */
	private IgrsBaseQuery sendCommand(String type, String value) throws Exception {
		LanReferenceCmdInfoBean cmd = new LanReferenceCmdInfoBean();
		cmd.setTo(PEER);
		cmd.setCmdClass("aircondition");
		cmd.setCmdType(type);
		cmd.setCmdParam("temperature");
		cmd.setCmdCtrl("1");
		cmd.setCmdValue(value);
		int mark = iqs.size();
		assertEquals(2000, lan.sendLanCmdMessage(cmd, messenger));
		assertResult(2000);
		IgrsBaseQuery track = awaitIq(mark, CONTROL_RESP, "<cmdType>track</cmdType>");
		assertEquals(PEER, track.from);
		return track;
	}

	private void assertResult(int code) throws InterruptedException {
		Integer result = results.poll(WAIT, TimeUnit.MILLISECONDS);
		assertEquals(Integer.valueOf(code), result);
	}

	private void awaitPeerListed() throws Exception {
		awaitListed(PEER, "127.0.0.2");
	}

	private void awaitListed(String name, String host) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			for (IgrsLanInfo friend : lan.getFriendsList()) {
				if (name.equals(friend.getServiceName()) && host.equals(friend.getHost())
						&& friend.getDeviceType() == IgrsType.DeviceType.aircondition)
					return;
			}
			Thread.sleep(50);
		}
		fail(name + " is not listed: " + lan.getFriendsList().size() + " friends");
	}

	/** Waits for a friends update, from index from on, that lists the peer (or not). */
	private void awaitFriends(int from, boolean withPeer) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			for (List<IgrsLanInfo> friends : DeviceProcess.since(friendUpdates, from)) {
				boolean listed = false;
				for (IgrsLanInfo friend : friends)
					listed |= PEER.equals(friend.getServiceName());
				if (listed == withPeer)
					return;
			}
			Thread.sleep(50);
		}
		fail("no friends update " + (withPeer ? "with" : "without") + " the peer");
	}

	/** Waits for an IQ to the apps, from index from on, of the namespace whose payload holds text. */
	IgrsBaseQuery awaitIq(int from, String namespace, String text) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			for (IgrsBaseQuery iq : DeviceProcess.since(iqs, from)) {
				if (namespace.equals(iq.namespace) && iq.payload != null && iq.payload.contains(text))
					return iq;
			}
			Thread.sleep(50);
		}
		StringBuilder seen = new StringBuilder();
		for (IgrsBaseQuery iq : DeviceProcess.since(iqs, from))
			seen.append('\n').append(iq.namespace).append(' ').append(iq.payload);
		fail("no IQ " + namespace + " with " + text + "; got:" + seen);
		return null;
	}

	/** Waits until the reader has handed on everything queued before this call. */
	private void awaitMarker() throws InterruptedException {
		String tag = "<n>" + System.nanoTime() + "</n>";
		IQImpl marker = new IQImpl("query", MARKER, tag);
		marker.setType(IQ.Type.RESULT);
		int mark = iqs.size();
		prs.getReaderThreadWork().processPacket(marker);
		awaitIq(mark, MARKER, tag);
	}

	static void peerSays(String line) throws Exception {
		peerInput.write(line + "\n");
		peerInput.flush();
	}

	/** The peer sends this host a query (namespace and payload); returns its packet id. */
	String peerSends(String query) throws Exception {
		int p = peerLines.size();
		peerSays("send " + localName + " " + query);
		String namespace = query.split(" ")[0];
		return awaitPeer(p, "sent " + Pattern.quote(namespace) + " to " + localName + " id (\\S+)").group(1);
	}

	private static void signalQuietPeer(String signal) throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "-c", "kill -" + signal + " " + quietPeer.pid()).start().waitFor());
	}

	/** Waits for a line of the peer, from index from on, that matches regex. */
	static Matcher awaitPeer(int from, String regex) throws InterruptedException {
		return awaitLine(peerLines, from, regex);
	}

	private static Matcher awaitLine(List<String> lines, int from, String regex) throws InterruptedException {
		Matcher matcher = DeviceProcess.awaitLine(lines, from, regex, WAIT);
		if (matcher == null)
			fail("no device line " + regex + "; it printed:\n" + String.join("\n", DeviceProcess.since(lines, from)));
		return matcher;
	}

	/** A client's end of a binder: it reaches the service only through parcels, as a bound client does. */
	private static IBinder client(final IBinder service) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return service.transact(code, data, reply, flags);
			}
		};
	}

	/** The media store of the host: one video in this host's share directory. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				if ("_data".equals(projection[i]))
					row[i] = new File(localShare, "movie.mp4").getAbsolutePath();
				else if ("_display_name".equals(projection[i]))
					row[i] = "movie.mp4";
				else if ("_size".equals(projection[i]))
					row[i] = 9L;
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
