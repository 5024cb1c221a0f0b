// Stand-in for the air conditioner: a device of the LAN that the stack finds and drives. It is a second
// LAN stack in a process of its own, built from the same link-local layer (stubs/lib) and the stack's
// own packet classes, announced under its own service name and device type. It keeps the state of an
// air conditioner and takes the app's commands (RequestBean JSON), answering its state (ResponseBean JSON).
package stubs.device;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.lan.IgrsLanFactory;
import com.beltenor.base.lan.packet.ResourceReplyExt;
import com.beltenor.base.lan.packet.ResourceRequestExt;
import com.beltenor.base.pakects.extensions.DefaultExt;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.JmDNSService;
import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLPresenceListener;
import org.jivesoftware.smack.LLService;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.AsynchronousResultListener;

/**
 * The device answers each command (av/control) with a "track" command carrying answer(value), acks
 * commands and recommendations (av/playto) by their packet id as the stack does, and answers a
 * resource request (av/browse) with the files of its share directory. It prints what it sees, one
 * line each, on stdout. Lines on stdin: "send TO NAMESPACE [PAYLOAD]" sends a query, "reply TO ID
 * NAMESPACE [PAYLOAD]" sends one under the packet id of a request, "fetch URL" fetches a URL and prints
 * what it got, "leave" tells the devices it knows that it goes offline and withdraws, "join" announces
 * it again; the end of stdin makes it leave and end.
 *
 * Usage: LanDevice ADDRESS SERVICE_NAME DEVICE_TYPE [SHARE_DIR] [FIELD=VALUE...]; each FIELD=VALUE sets a
 * field of the state at start (hsfaultcodeofindoor=E1, hsdegreeofindoor=28, ...).
 *
 * It runs on a plain JVM: of Android it needs android-all on the classpath only for classes that are
 * plain Java there (the packet classes load android.net.Uri and Parcelable). It registers the stack's
 * extension providers itself rather than create the stack's IgrsLanImpl, which calls into Android.
 */
public class LanDevice {
	private static final String NOTIFY_OFFLINE = "http://www.igrs.org/lan_notify_offline";
	// the fields of the status JSON
	private static final String[] STATE = { "hscommandtype", "hspoweronoff", "hsfrequency", "hsfaultcodeofindoor", "hsfaultcodeofoutdoor",
			"hsrunmode", "hsrunwindspeed", "hssleep", "hssetdegree", "hsdegreeofindoor", "hsdegreeofoutdoor", "hsairdoorleftright",
			"hsairdoorupdown", "hshigheffect", "hsmute", "hsdualmodeswitch", "hsscheduleon", "hsscheduleoff", "hslefttimehours",
			"hslefttimeminutes", "hsairfresh", "hssavepower", "hspresetenable", "hspresetflag", "hspresetno", "hsbusyflag", "hsdefrost",
			"hspreventcoldair", "hsremoveresheat", "hsremoverescold", "refreshtime" };
	private final LLPresence presence;
	private final LLService service;
	private final File shareDir;
	// the air conditioner's state, under the fields of its status JSON (ResponseBean)
	private final Map<String, String> state = new LinkedHashMap<String, String>();

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: LanDevice ADDRESS SERVICE_NAME DEVICE_TYPE [SHARE_DIR] [FIELD=VALUE...]");
			System.exit(2);
		}
		int fields = args.length > 3 && !args[3].contains("=") ? 4 : 3;
		LanDevice device = new LanDevice(InetAddress.getByName(args[0]), args[1], args[2], fields == 4 ? new File(args[3]) : null,
				Arrays.copyOfRange(args, fields, args.length));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		WanDevice.join(device);
		String line;
		while ((line = in.readLine()) != null)
			device.command(line.trim().split(" ", 4));
		device.leave();
		device.service.close();
		System.exit(0);
	}

	LanDevice(InetAddress address, String serviceName, String deviceType, File shareDir, String[] fields) throws XMPPException {
		this.shareDir = shareDir;
		for (String field : STATE)
			state.put(field, "0");
		state.put("hssetdegree", "26");
		state.put("hsdegreeofindoor", "28");
		state.put("hsdegreeofoutdoor", "31");
		for (String field : fields)
			state.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
		IgrsLanFactory.registerProviders();
		presence = new LLPresence(serviceName);
		presence.setNick(serviceName);
		presence.setType(deviceType);
		presence.setNode("http://www.igrslab.com");
		presence.setHost(address.getHostAddress());
		service = JmDNSService.create(presence, address, serviceName);
		service.addPresenceListener(presenceListener);
		service.addLLPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				receive(packet);
			}
		});
		service.init(address, new AsynchronousResultListener() {
			public void back(int resultCode) {
				print("failed " + resultCode);
			}
		});
		print("ready " + presence.getServiceName());
	}

	/**
	 * The device's answer to a command value: a RequestBean JSON sets each field it carries (hcX as hsX;
	 * hcsetmode and hcsetwindspeed as the running mode and speed), unless it is a query (every field "0",
	 * as JsonUtil.createQueryBean); it answers its state as a ResponseBean JSON.
	 */
	String answer(String cmdValue) {
		Map<String, String> command = new LinkedHashMap<String, String>();
		try {
			for (Map.Entry<String, JsonElement> field : JsonParser.parseString(cmdValue).getAsJsonObject().entrySet()) {
				String name = field.getKey().replaceFirst("^hcset(mode|windspeed)$", "hsrun$1").replaceFirst("^hc", "hs");
				if (state.containsKey(name) && !field.getValue().isJsonNull())
					command.put(name, field.getValue().getAsString());
			}
		} catch (RuntimeException e) {
			print("not a command: " + cmdValue);
		}
		if (!new HashSet<String>(command.values()).equals(Collections.singleton("0")))
			state.putAll(command);
		String answer = new Gson().toJson(state);
		print("state " + answer);
		return answer;
	}

	private void receive(Packet packet) {
		if (!(packet instanceof Message))
			return;
		Message message = (Message) packet;
		String from = message.getFrom();
		String id = message.getPacketID();
		if (message.getExtensions().isEmpty()) {
			if (message.getType() == Message.Type.headline)
				print("ack " + id + " from " + from);
			return;
		}
		for (PacketExtension extension : message.getExtensions()) {
			print("received " + extension.getNamespace() + " from " + from + " id " + id + " " + extension.toXML());
			if (extension instanceof TvCommandPacketExtension) {
				send(from, id, null);
				TvCommandPacketExtension command = (TvCommandPacketExtension) extension;
				if (!"track".equalsIgnoreCase(command.getCmdType()))
					send(from, id, new TvCommandPacketExtension(command.getCmdClass(), "track", command.getCmdParam(), command.getCmdCtrl(), answer(command.getCmdValue())));
			} else if (extension instanceof ResourceMultiMediaPacketExtension) {
				send(from, id, null);
			} else if (extension instanceof ResourceRequestExt) {
				ResourceReplyExt reply = new ResourceReplyExt();
				reply.addResourceAllInfo(resources((ResourceRequestExt) extension));
				send(from, null, reply);
			}
		}
	}

	/** Sends the extension (none: an ack, a headline) to a device, under packetId when given. */
	private void send(String to, String packetId, PacketExtension extension) {
		Message message = new Message();
		message.setTo(to);
		if (packetId != null)
			message.setPacketID(packetId);
		message.setType(extension == null ? Message.Type.headline : Message.Type.normal);
		if (extension != null)
			message.addExtension(extension);
		String what = extension == null ? "ack" : extension.getNamespace();
		try {
			service.sendPacket(message);
			print("sent " + what + " to " + to + " id " + message.getPacketID());
		} catch (XMPPException e) {
			print("unsent " + what + " to " + to + " " + e.getMessage());
		}
	}

	/** One page of the files of the share directory, of the requested type (all types when unknown). */
	private List<ResourceInfo> resources(ResourceRequestExt request) {
		List<ResourceInfo> list = new ArrayList<ResourceInfo>();
		File[] files = shareDir == null ? null : shareDir.listFiles();
		if (files == null)
			return list;
		Arrays.sort(files);
		IgrsType.FileType wanted = request.getFileType();
		for (File file : files) {
			IgrsType.FileType type = IgrsTypeHelper.getFileTypeByName(file.getName());
			if (file.isFile() && (wanted == IgrsType.FileType.unknown || wanted == type))
				list.add(new ResourceInfo(file.getName(), file.getAbsolutePath(), type.getTypeValue(), file.length()));
		}
		int begin = Math.min(Math.max(request.getStartIndex(), 0), list.size());
		int end = request.getPageSize() > 0 ? Math.min(begin + request.getPageSize(), list.size()) : list.size();
		return new ArrayList<ResourceInfo>(list.subList(begin, end));
	}

	private void command(String[] words) throws XMPPException {
		if ("send".equals(words[0]) && words.length > 2)
			send(words[1], null, new DefaultExt("query", words[2], words.length > 3 ? words[3] : ""));
		else if ("reply".equals(words[0]) && words.length > 3) {
			String[] query = words[3].split(" ", 2);
			send(words[1], words[2], new DefaultExt("query", query[0], query.length > 1 ? query[1] : ""));
		} else if ("fetch".equals(words[0]) && words.length > 1)
			fetch(words[1]);
		else if ("leave".equals(words[0]))
			leave();
		else if ("join".equals(words[0])) {
			service.reannounceService(presence.getServiceName());
			print("joined " + presence.getServiceName());
		}
	}

	/** Fetches a URL and prints its body. */
	private void fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			print("fetched " + url + " " + new String(in.readAllBytes(), "UTF-8"));
		} catch (IOException e) {
			print("unfetched " + url + " " + e);
		}
	}

	/** Tells the other devices it knows that it goes offline, then withdraws its presence. */
	private void leave() {
		for (LLPresence p : new ArrayList<LLPresence>(service.getPresences())) {
			if (!presence.getServiceName().equals(p.getServiceName()))
				send(p.getServiceName(), null, new DefaultExt("query", NOTIFY_OFFLINE, ""));
		}
		service.makeUnavailable();
		print("left");
	}

	private final LLPresenceListener presenceListener = new LLPresenceListener() {
		public void presenceNew(LLPresence p) {
			print("presence " + p.getServiceName() + " " + p.getHost() + " " + p.getType());
		}

		public void presenceRemove(LLPresence p, boolean serviceNameReplace) {
			print("gone " + p.getServiceName());
		}

		public void notifyCurrentHostDevice(List<String> devices, boolean isAdd, String serviceName) {
			print((isAdd ? "connected " : "disconnected ") + serviceName);
		}
	};

	private static void print(String line) {
		synchronized (System.out) {
			System.out.println(line);
			System.out.flush();
		}
	}
}
