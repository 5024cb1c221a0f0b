package com.beltenor.base.services.fileProviders;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The host's part for the file sharing tests: Wi-Fi on 127.0.0.1, the stack's service, a share
 * directory, an app client of the stack's IQs, and HTTP requests as a peer sends them.
 */
public final class ShareTestSupport {
	/**
	 * Namespaces of the stack's IQs that the tests register for and send.
	 */
	public static final String MEDIA_CHANGE = "http://www.igrs.org/lan/multiMediaChange";
	public static final String SHARE_DIRECTORY = "http://www.igrs.org/lan/shareDirectory";
	public static final String LOCAL_ADDRESS = "http://www.igrs.org/relocalAddress";

	private ShareTestSupport() {
	}

	public static SharedPreferences settings() {
		// The settings file the stack reads the share directory and file server port from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
	}

	/** The stack's service created as the phone would, no Wi-Fi (so no LAN) yet; a fresh process knows no LAN address. */
	public static ServiceController<ProviderRemoteService> startStack() throws Exception {
		// The manager is a singleton that outlives a test. Clearing it keeps an earlier test's
		// address out.
		IgrsResourceManager.getInstance().ipAddress = null;
		return Robolectric.buildService(ProviderRemoteService.class).create();
	}

	/** Wi-Fi connected with the loopback address, then the stack created: its LAN starts (mDNS). */
	public static ServiceController<ProviderRemoteService> startStackOnWifi() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// All of the Wi-Fi state must be in place before startStack, because creating the service
		// reads it.
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return startStack();
	}

	/** A share directory (set as the share setting) holding sub/ and snapshots/. */
	public static File newShare(TemporaryFolder tmp) throws Exception {
		// Canonical, so the path matches the paths the stack reports (currentDir,
		// getProxyLocalSharingDirectory) even when the temporary folder is reached through a link.
		File share = tmp.newFolder("my_share").getCanonicalFile();
		// snapshots/ serves as the folder whose changes must cause no notice.
		assertTrue(new File(share, "sub").mkdir() && new File(share, "snapshots").mkdir());
		// commit writes synchronously, so the stack reads the setting at once.
		settings().edit().putString("shareDirectory", share.getPath()).commit();
		return share;
	}

	/** Shares root (null: nothing) through IgrsResourceManager without the stack; no file server listens. */
	public static void shareWithoutStack(String root) {
		HttpFileResourceServer server = new HttpFileResourceServer("share");
		server.setSharingRoot(root);
		// With a null root, no server is set at all.
		IgrsResourceManager.getInstance().setFileServer(root == null ? null : server, null);
	}

	/** Sets the file server's port setting to a free port. */
	public static int setFreePort() throws Exception {
		// Port 0 lets the system choose a free port. The socket is closed so the file server can
		// bind the port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		settings().edit().putInt("fileServerPort", port).commit();
		return port;
	}

	public static File write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public interface Condition {
		boolean done() throws Exception;
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean waitFor(Condition c, long millis) throws Exception {
		// One last check after time is up, so a condition met during the final sleep still counts.
		long end = System.currentTimeMillis() + millis;
		do {
			// Pending main-thread work runs first, since the condition usually depends on it.
			shadowOf(Looper.getMainLooper()).idle();
			if (c.done())
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return c.done();
	}

	/** GET of a URL: the body, or null when the answer is not 200. */
	public static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			// Any non-200 answer gives null without reading a body.
			if (conn.getResponseCode() != 200)
				return null;
			return new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	/** The status line of a raw request target, sent as it is (no client normalizes it). */
	public static String status(int port, String target) throws Exception {
		// A raw socket, because URL and HttpURLConnection would normalize targets such as "..".
		Socket socket = new Socket("127.0.0.1", port);
		try {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			// HTTP/1.1 requires the Host header. ISO-8859-1 sends each character of the target as
			// one byte.
			out.write(("GET " + target + " HTTP/1.1\r\nHost: peer\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			// Reads until the server closes; after 5 s of silence the read throws. The result is
			// the status line, up to the first CRLF.
			String answer = new String(readAll(socket.getInputStream()), StandardCharsets.ISO_8859_1);
			return answer.substring(0, answer.indexOf("\r\n"));
		} finally {
			socket.close();
		}
	}

	/**
	 * Any failure to connect counts as refused.
	 */
	public static boolean refused(int port) {
		try {
			new Socket("127.0.0.1", port).close();
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	/** An app bound to the stack: registers for IQs and sends queries through the front door. */
	public static class Client extends IgrsBaseIgrsQueryCallback.Stub {
		private final LinkedBlockingQueue<IgrsBaseQuery> received = new LinkedBlockingQueue<IgrsBaseQuery>();
		private final IProviderExporterService stack;

		public Client(ProviderRemoteService service, String... namespaces) throws Exception {
			// Binds to the stack's interface as an app would.
			stack = IProviderExporterService.Stub.asInterface(service.onBind(new Intent()));
			for (String namespace : namespaces)
				stack.registerIQCallback(this, "query", namespace);
		}

		@Override
		public void processIgrsQuery(IgrsBaseQuery iq) {
			received.add(iq);
		}

		/** The next IQ of the namespace, waiting at most millis (the main looper runs meanwhile). */
		public IgrsBaseQuery next(String namespace, long millis) throws Exception {
			long end = System.currentTimeMillis() + millis;
			do {
				shadowOf(Looper.getMainLooper()).idle();
				// IQs of other namespaces are taken off and dropped while waiting.
				IgrsBaseQuery iq = received.poll(20, TimeUnit.MILLISECONDS);
				if (iq != null && namespace.equals(iq.namespace))
					return iq;
			} while (System.currentTimeMillis() < end);
			return null;
		}

		public void send(String namespace, String payload) throws Exception {
			IgrsBaseQuery iq = new IgrsBaseQuery();
			iq.type = "get";
			iq.childElement = "query";
			iq.namespace = namespace;
			iq.payload = payload;
			stack.sendIgrsBaseQuery(iq, null, null);
		}
	}

	/** Reads a bean from an IQ the way the stack reads a query. */
	public static <T extends IgrsBaseBean> T parse(IgrsBaseQuery iq, T bean) throws Exception {
		// Mirrors the stack's parsing: the query is rebuilt as an IQImpl and its XML is read with
		// a namespace-aware parser.
		IQImpl packet = new IQImpl(iq.payload);
		packet.fromXMPPIQ(iq);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(packet.toXML()));
		bean.fromXML(xpp);
		return bean;
	}
}
