package stubs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Xml;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.welvero.jds.stubs.xmpp.IgrsXmppServer;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.xmlpull.v1.XmlPullParser;

/**
 * A command over the WAN: this stack under Robolectric logs in to the XMPP server (run here) as a user,
 * binds the air conditioner (a WanDevice process, on the LAN at 127.0.0.5: needs test.sh's network
 * namespace) and sends it a command as the app does; the device's answer reaches the client's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class WanCommandTest {
	private static final String NS = "http://www.igrs.org/";
	private static final String DEVICE = "aircon01@127.0.0.1/" + WanDevice.RESOURCE;
	private final List<String> deviceLines = new CopyOnWriteArrayList<String>();
	private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

	@Test
	public void aCommandToTheBoundDeviceIsAnsweredToTheClientsCallback() throws Exception {
		IgrsXmppServer server = new IgrsXmppServer("127.0.0.1", 0, "127.0.0.1");
		server.start();
		server.startPortal("127.0.0.1", 0);
		server.registerUser("alice_01", "secret");
		File settings = File.createTempFile("wan", ".properties");
		Files.write(settings.toPath(), ("xmppServer=127.0.0.1\nxmppPort=" + server.getPort() + "\npref_host=127.0.0.1\nhttpServer=127.0.0.1\nhttpPort="
				+ server.getPortalPort() + "\n").getBytes("UTF-8"));
		Process device = DeviceProcess.start(WanDevice.class, deviceLines, settings.getPath(), "aircon01", "devpw", "4711", "127.0.0.5", "aircon5",
				"aircondition");
		ServiceController<ProviderRemoteService> controller = Robolectric.buildService(ProviderRemoteService.class).create();
		HandlerThread client = new HandlerThread("client");
		try {
			awaitDevice("wan ready " + DEVICE);
			RuntimeEnvironment.getApplication().getSharedPreferences("setting_infos", 0).edit().putInt("xmppPort", server.getPort()).commit();
			IProviderExporterService front = IProviderExporterService.Stub.asInterface(controller.get().onBind(new Intent()));
			front.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
				public void processIgrsQuery(IgrsBaseQuery iq) {
					results.add(iq);
				}
			}, "query", NS + "av/control_resp");
			client.start();
			Messenger messenger = new Messenger(new Handler(client.getLooper()) {
				public void handleMessage(Message msg) {
					Bundle data = msg.getData();
					data.setClassLoader(IgrsBaseQuery.class.getClassLoader());
					results.add(msg.what + "/" + msg.arg1 + (data.containsKey("IQ_RESULT") ? "/" + ((IgrsBaseQuery) data.getParcelable("IQ_RESULT")).type : ""));
				}
			});

			front.sendIgrsBaseQuery(query("get", null, NS + "user/want_login",
					"<isLoginOrDisconnect>true</isLoginOrDisconnect><userName>alice_01</userName><userPassword>secret</userPassword>"), messenger, null);
			assertEquals("10/2000", next());
			// the user binds the device by its bind code
			front.sendIgrsBaseQuery(query("set", "127.0.0.1", "http://www.igrs.org/spec2.0/basic#userbind",
					"<deviceid>aircon01</deviceid><verifycode>4711</verifycode>"), messenger, messenger);
			assertEquals("11/21", next());
			assertEquals("13/21/result", next());

			// the command as the app's sendBigContent(..., true) sends it
			IgrsBaseQuery command = query("set", DEVICE, NS + "av/control",
					new TvCommandPacketExtension("aircondition", "set", null, null, "{\"hcpoweronoff\":\"1\"}").payloadToXML());
			assertEquals(2000, front.sendIgrsBaseQuery(command, null, null));
			IgrsBaseQuery answer = (IgrsBaseQuery) next();
			assertEquals(command.packetID, answer.packetID);
			assertEquals(DEVICE, answer.from);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader("<query>" + answer.payload + "</query>"));
			TvCommandPacketExtension track = new TvCommandPacketExtension();
			track.fromXML(parser);
			assertEquals("track", track.getCmdType());
			assertTrue(track.getCmdValue(), track.getCmdValue().contains("poweronoff\":\"1\""));
			awaitDevice("wan sent " + NS + "av/control_resp to alice_01@127.0.0.1/devicephone id " + command.packetID);
		} finally {
			controller.destroy();
			client.quit();
			DeviceProcess.stop(device);
			server.stop();
			settings.delete();
		}
	}

	private static int ids;

	private static IgrsBaseQuery query(String type, String to, String namespace, String payload) {
		IgrsBaseQuery iq = new IgrsBaseQuery();
		iq.type = type;
		iq.to = to;
		iq.packetID = "wan" + ++ids;
		iq.childElement = "query";
		iq.namespace = namespace;
		iq.payload = payload;
		return iq;
	}

	/** the next result, running the main looper (where the stack's results handler lives) meanwhile */
	private Object next() throws InterruptedException {
		Object item = null;
		for (long end = System.currentTimeMillis() + 30000; item == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			item = results.poll(20, TimeUnit.MILLISECONDS);
		}
		assertNotNull(item);
		return item;
	}

	private void awaitDevice(String line) throws InterruptedException {
		if (DeviceProcess.awaitLine(deviceLines, 0, "^" + Pattern.quote(line) + "$", 30000) == null)
			fail("no device line " + line + "; it printed:\n" + String.join("\n", deviceLines));
	}
}
