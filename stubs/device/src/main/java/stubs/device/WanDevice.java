// Stand-in for the air conditioner on the WAN: the LanDevice that this class's main starts also
// registers at the WAN's account portal as its device, logs in to the WAN's XMPP server and answers the
// commands it gets there as on the LAN, by LanDevice's answer.
package stubs.device;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Properties;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * A command is an IQ get or set to the device's full JID, DEVICE_ID@pref_host/deviceaircondition (the
 * resource tells the stack the device's type), whose query is an av/control command
 * (TvCommandPacketExtension); the server relays it once a user has bound the device. The device answers
 * with an IQ result under the command's packet id, its query an av/control_resp "track" command carrying
 * answer(cmdValue), the namespace the stack gives a track on the LAN; a track gets an empty result. It
 * prints what it sees as LanDevice does.
 *
 * Usage: WanDevice SETTINGS DEVICE_ID PASSWORD BIND_CODE ADDRESS SERVICE_NAME DEVICE_TYPE [LanDevice's
 * further arguments]; SETTINGS are the stack's (server_config.properties: xmppServer, xmppPort,
 * pref_host, httpServer, httpPort), BIND_CODE the code a user binds the device with.
 */
public class WanDevice {
	static final String CONTROL = "http://www.igrs.org/av/control";
	static final String RESOURCE = "device" + IgrsType.DeviceType.aircondition;
	// the WAN arguments of main, kept until LanDevice's main has made the device
	private static String[] wan;
	private final LanDevice device;
	private final XMPPConnection connection;

	public static void main(String[] args) throws Exception {
		if (args.length < 7) {
			System.err.println("usage: WanDevice SETTINGS DEVICE_ID PASSWORD BIND_CODE ADDRESS SERVICE_NAME DEVICE_TYPE [...]");
			System.exit(2);
		}
		wan = Arrays.copyOf(args, 4);
		LanDevice.main(Arrays.copyOfRange(args, 4, args.length));
	}

	/** Called by LanDevice's main with its device: puts it on the WAN too when this main started it. */
	static void join(LanDevice device) throws Exception {
		if (wan != null) {
			Properties settings = new Properties();
			InputStream in = new FileInputStream(wan[0]);
			settings.load(in);
			in.close();
			new WanDevice(device, settings, wan[1], wan[2], wan[3]);
		}
	}

	WanDevice(LanDevice device, Properties settings, String deviceId, String password, String bindCode) throws Exception {
		this.device = device;
		register(settings, deviceId, password, bindCode);
		ProviderManager.getInstance().addIQProvider("query", CONTROL, new IQProvider() {
			public IQ parseIQ(XmlPullParser parser) throws Exception {
				TvCommandPacketExtension query = new TvCommandPacketExtension();
				query.fromXML(parser);
				return new Command(query);
			}
		});
		ConnectionConfiguration config = new ConnectionConfiguration(settings.getProperty("xmppServer"),
				Integer.parseInt(settings.getProperty("xmppPort")), settings.getProperty("pref_host"));
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				receive((Command) packet);
			}
		}, new PacketTypeFilter(Command.class));
		connection.login(deviceId, password, RESOURCE);
		print("wan ready " + connection.getUser());
	}

	/** Registers the device at the portal; it may be registered already. */
	private static void register(Properties settings, String deviceId, String password, String bindCode) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http", settings.getProperty("httpServer"),
				Integer.parseInt(settings.getProperty("httpPort")), "/device/register").openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		out.write(("deviceid=" + URLEncoder.encode(deviceId, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
				+ "&verifycode=" + URLEncoder.encode(bindCode, "UTF-8") + "&type=" + IgrsType.DeviceType.aircondition).getBytes("UTF-8"));
		out.close();
		int code = http.getResponseCode();
		if (code != 200 && code != 424)
			throw new Exception("device registration answered " + code);
		print("wan registered " + deviceId + (code == 424 ? " before" : ""));
	}

	private void receive(Command command) {
		TvCommandPacketExtension query = command.query;
		print("wan received " + CONTROL + " from " + command.getFrom() + " id " + command.getPacketID() + " " + query.toXML());
		if (command.getType() != IQ.Type.GET && command.getType() != IQ.Type.SET)
			return;
		TvCommandPacketExtension track = null;
		if (!"track".equalsIgnoreCase(query.getCmdType())) {
			synchronized (device) {
				track = new TvCommandPacketExtension(query.getCmdClass(), "track", query.getCmdParam(), query.getCmdCtrl(), device.answer(query.getCmdValue()));
			}
			track.setNamespace(CONTROL + "_resp");
		}
		Command reply = new Command(track);
		reply.setType(IQ.Type.RESULT);
		reply.setTo(command.getFrom());
		reply.setPacketID(command.getPacketID());
		connection.sendPacket(reply);
		print("wan sent " + (reply.query == null ? "result" : reply.query.getNamespace()) + " to " + command.getFrom() + " id " + command.getPacketID());
	}

	/** an IQ with one av/control query (none in an empty result) */
	private static class Command extends IQ {
		final TvCommandPacketExtension query;

		Command(TvCommandPacketExtension query) {
			this.query = query;
		}

		public String getChildElementXML() {
			return query == null ? null : query.toXML();
		}
	}

	private static void print(String line) {
		synchronized (System.out) {
			System.out.println(line);
			System.out.flush();
		}
	}
}
