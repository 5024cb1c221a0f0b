package stubs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.device.LanJobsTest.AV;
import static stubs.device.LanJobsTest.CONNECTED;
import static stubs.device.LanJobsTest.PEER;
import static stubs.device.LanJobsTest.awaitPeer;
import static stubs.device.LanJobsTest.peerSays;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.beltenor.base.parcelable.IgrsBaseQuery;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The LAN requests a bound client sends the stack as IgrsBaseQuery, and a peer that lists this host's
 * shared media and fetches one; with the LanDevice processes, setup and helpers of LanJobsTest. Needs
 * the network namespace of test.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class LanRequestsTest {
	private static final String NS = "http://www.igrs.org/";
	private final LanJobsTest lan = new LanJobsTest();
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private HandlerThread clientThread;
	private Messenger result;
	private int ids;

	@BeforeClass
	public static void startPeers() throws Exception {
		LanJobsTest.startPeers();
	}

	@AfterClass
	public static void stopPeers() throws Exception {
		LanJobsTest.stopPeers();
	}

	@Before
	public void startLan() throws Exception {
		lan.createService();
		lan.startLan();
		clientThread = new HandlerThread("result");
		clientThread.start();
		result = new Messenger(new Handler(clientThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what + "/" + msg.arg1);
			}
		});
	}

	@After
	public void stopLan() throws Exception {
		lan.destroyService();
		clientThread.quit();
	}

	@Test
	public void epgAndTsRequestsReachThePeerAndItsAnswersComeBack() throws Exception {
		// the program and channel lists wait for the answer; the others are sent, their answers come later
		for (String name : new String[] { "epg-info", "epg-service", "epg-play", "ts", "epg-channel-total", "epg-channel-version" }) {
			int p = lan.peerLines.size();
			int mark = lan.iqs.size();
			String id = send(PEER, AV + name + "-request", "<serviceId>7</serviceId>");
			awaitPeer(p, "received " + AV + name + "-request from " + lan.localName + " id " + id + " ");
			peerSays("reply " + lan.localName + " " + id + " " + AV + name + "-response <answer>" + name + "</answer>");
			IgrsBaseQuery answer = lan.awaitIq(mark, AV + name + "-response", "<answer>" + name + "</answer>");
			assertEquals(PEER, answer.from);
			assertEquals(id, answer.packetID);
		}
	}

	@Test
	public void renameAndMediaChange() throws Exception {
		// a name of letters and digits is announced, and the result Messenger told; another is refused unanswered
		int p = lan.peerLines.size();
		send(null, NS + "lan/rename", "<serviceName>phone-9</serviceName>");
		send(null, NS + "lan/rename", "<serviceName> phone9 </serviceName>");
		lan.localName = "phone9";
		awaitPeer(p, "presence phone9 127.0.0.1 mobile");
		assertEquals("15/21", awaitResult());
		assertNull(results.poll());
		for (String line : DeviceProcess.since(lan.peerLines, p))
			assertFalse(line, line.contains("phone-9"));

		// a change of the media has the share scanned
		send(null, NS + "lan/multiMediaChange", "");
		String share = "file://" + LanJobsTest.localShare.getPath();
		for (long end = System.currentTimeMillis() + 10000; !scanned(share); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end);
	}

	@Test
	public void connectedDevicesAreListedAndTheOfflineNoticeEndsTheConnection() throws Exception {
		// the peer connects to send a command: it is listed
		int mark = lan.iqs.size();
		lan.peerSends(AV + "control <cmdType>state</cmdType>");
		lan.awaitIq(mark, CONNECTED, "<isAddOrRemove>true</isAddOrRemove><prviousServiceName>" + PEER + "</prviousServiceName>");
		mark = lan.iqs.size();
		send(null, NS + "spec2.0/lan_service_connectDVC_request", "");
		lan.awaitIq(mark, CONNECTED, "<name>" + PEER + "</name>");

		// the notice reaches the peer, then the connection with it is closed
		int p = lan.peerLines.size();
		mark = lan.iqs.size();
		String id = send(PEER, NS + "lan_notify_offline", "");
		awaitPeer(p, "received " + NS + "lan_notify_offline from " + lan.localName + " id " + id);
		lan.awaitIq(mark, CONNECTED, "<isAddOrRemove>false</isAddOrRemove><prviousServiceName>" + PEER + "</prviousServiceName>");
		mark = lan.iqs.size();
		send(null, NS + "spec2.0/lan_service_connectDVC_request", "");
		assertFalse(lan.awaitIq(mark, CONNECTED, "<isAddOrRemove>").payload.contains(PEER));
	}

	@Test
	public void aPeerListsTheSharedMediaAndFetchesOne() throws Exception {
		Files.write(new File(LanJobsTest.localShare, "movie.mp4").toPath(), "the movie".getBytes("UTF-8"));
		int p = lan.peerLines.size();
		peerSays("send " + lan.localName + " " + AV + "browse <type>1</type><pageSize>10</pageSize>");
		String url = awaitPeer(p, "received " + AV + "resources from " + lan.localName
				+ " .*<name>movie.mp4</name><path>(http://127.0.0.1:\\d+/outer/movie.mp4)</path><type>1</type><size>9</size>").group(1);
		peerSays("fetch " + url);
		awaitPeer(p, "fetched " + Pattern.quote(url) + " the movie$");
	}

	/** Sends a query from the bound client, with the result Messenger; returns its packet id. */
	private String send(String to, String namespace, String payload) throws Exception {
		IgrsBaseQuery iq = new IgrsBaseQuery();
		iq.type = "get";
		iq.to = to;
		iq.packetID = "r" + System.nanoTime() + "-" + ++ids;
		iq.childElement = "query";
		iq.namespace = namespace;
		iq.payload = payload;
		assertEquals(2000, lan.front.sendIgrsBaseQuery(iq, null, result));
		return iq.packetID;
	}

	/** Waits for a report to the result Messenger; the stack hands it on in the main looper. */
	private String awaitResult() throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			String r = results.poll();
			if (r != null)
				return r;
		}
		return null;
	}

	private static boolean scanned(String share) {
		for (Intent intent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && share.equals(intent.getDataString()))
				return true;
		return false;
	}
}
