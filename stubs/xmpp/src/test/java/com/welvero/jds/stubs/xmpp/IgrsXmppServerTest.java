package com.welvero.jds.stubs.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

/** Smack 3.2.1, configured as the stack's WriterThread configures it, against the server. */
public class IgrsXmppServerTest {
	private static final String BASIC = "http://www.igrs.org/spec2.0/basic";
	private static final String DEVICE = "d.acme.ac.0001";
	private static final String DEVICE_JID = DEVICE + "@127.0.0.1";
	private static final String TV = "http://www.igrslink.com/hisense";

	private IgrsXmppServer server;

	@Before
	public void startServer() throws Exception {
		server = new IgrsXmppServer("127.0.0.1", 0, "127.0.0.1");
		server.start();
		server.registerDevice(DEVICE, "devpass", "4711", "tv");
		ProviderManager.getInstance().addIQProvider("query", BASIC + "#user#devicesinfo_state", new Content());
		ProviderManager.getInstance().addIQProvider("query", TV, new Content());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void registersLogsInBindsByCodeAndListsDevicesWithTheirState() throws Exception {
		final XMPPConnection user = connect();
		user.getAccountManager().createAccount("alice", "secret");
		user.login("alice", "secret", "devicephone");
		assertEquals("alice@127.0.0.1/devicephone", user.getUser());

		assertEquals(2001, send(user, bind("#userbind", DEVICE, "1234")).getError().getCode());
		assertEquals(2006, send(user, bind("#userbind", "d.nobody", "4711")).getError().getCode());
		assertEquals(IQ.Type.RESULT, send(user, bind("#userbind", DEVICE, "4711")).getType());
		assertEquals(2007, send(user, bind("#userbind", DEVICE, "4711")).getError().getCode());
		assertEquals("tv offline", devices(user));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return user.getRoster().getEntry(DEVICE_JID) != null;
			}
		});
		assertEquals("device", user.getRoster().getEntry(DEVICE_JID).getGroups().iterator().next().getName());

		XMPPConnection device = connect();
		device.login(DEVICE, "devpass", DEVICE);
		awaitDevices(user, "tv online");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return user.getRoster().getPresence(DEVICE_JID).isAvailable();
			}
		});
		assertEquals(2006, send(user, location("hall")).getError().getCode());
		assertEquals(IQ.Type.RESULT, send(device, location("kitchen")).getType());
		device.disconnect();
		awaitDevices(user, "tv offline kitchen");

		assertEquals(IQ.Type.RESULT, send(user, bind("#unbind", DEVICE, "")).getType());
		assertEquals("", devices(user));
		assertEquals(2001, send(user, bind("#unbind", DEVICE, "")).getError().getCode());
		user.disconnect();
	}

	@Test
	public void relaysTvCommandsToTheResourceTheDeviceAskedFor() throws Exception {
		server.registerUser("bob", "secret");
		XMPPConnection user = connect();
		// as android/factory does: the user's session takes the device id as its resource, then the device's
		user.login("bob", "secret", DEVICE);
		XMPPConnection device = connect();
		device.login(DEVICE, "devpass", DEVICE);
		assertEquals("bob@127.0.0.1/" + DEVICE, user.getUser());

		IQ command = tv(IQ.Type.GET, DEVICE_JID + "/" + DEVICE, "power on");
		PacketCollector atDevice = device.createPacketCollector(new PacketIDFilter(command.getPacketID()));
		user.sendPacket(command);
		IQ received = (IQ) atDevice.nextResult(SmackConfiguration.getPacketReplyTimeout());
		assertNotNull(received);
		assertEquals("power on", received.getChildElementXML());
		assertEquals("bob@127.0.0.1/" + DEVICE, received.getFrom());

		IQ answer = tv(IQ.Type.RESULT, received.getFrom(), "done");
		answer.setPacketID(received.getPacketID());
		PacketCollector atUser = user.createPacketCollector(new PacketIDFilter(command.getPacketID()));
		device.sendPacket(answer);
		IQ reply = (IQ) atUser.nextResult(SmackConfiguration.getPacketReplyTimeout());
		assertNotNull(reply);
		assertEquals("done", reply.getChildElementXML());
		device.disconnect();
		user.disconnect();
	}

	@Test
	public void portalRegistersAndChangesPasswordsOfAccountsThatOutliveARestart() throws Exception {
		server.startPortal("127.0.0.1", 0);
		assertEquals(200, post("/user/register", "name=carol&password=one&host=127.0.0.1"));
		assertEquals(409, post("/user/register", "name=carol&password=two&host=127.0.0.1"));
		assertEquals(401, post("/user/modify", "name=carol&oldPassword=wrong&password=two"));
		assertEquals(200, post("/user/modify", "name=carol&oldPassword=one&password=two"));
		assertEquals(424, post("/device/register", "deviceid=" + DEVICE + "&password=x&verifycode=1"));
		HttpURLConnection host = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPortalPort()
				+ "/user/host?name=carol").openConnection();
		assertEquals("carol@127.0.0.1", new String(host.getInputStream().readAllBytes(), "UTF-8"));

		XMPPConnection user = connect();
		try {
			user.login("carol", "one", "devicephone");
			fail("old password taken");
		} catch (XMPPException e) {
			// refused
		}
		user.disconnect();
		final XMPPConnection carol = connect();
		carol.login("carol", "two", "devicephone");
		server.stop();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !carol.isConnected();
			}
		});
		server.start();
		user = connect();
		user.login("carol", "two", "devicephone");
		assertTrue(user.isAuthenticated());
		user.disconnect();
	}

	private int post(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPortalPort() + path)
				.openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		return conn.getResponseCode();
	}

	private XMPPConnection connect() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "127.0.0.1");
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		return conn;
	}

	/** a #userbind or #unbind query */
	private static IQ bind(final String query, final String deviceid, final String code) {
		IQ iq = new IQ() {
			public String getChildElementXML() {
				return "<query xmlns='" + BASIC + query + "'><deviceid>" + deviceid
						+ "</deviceid><userid>alice</userid><verifycode>" + code + "</verifycode></query>";
			}
		};
		iq.setType(IQ.Type.SET);
		iq.setTo("127.0.0.1");
		return iq;
	}

	/** a TV command query */
	private static IQ tv(IQ.Type type, String to, final String text) {
		IQ iq = new IQ() {
			public String getChildElementXML() {
				return "<query xmlns='" + TV + "'><cmd>" + text + "</cmd></query>";
			}
		};
		iq.setType(type);
		iq.setTo(to);
		return iq;
	}

	/** a #modify#location query */
	private static IQ location(final String location) {
		IQ iq = new IQ() {
			public String getChildElementXML() {
				return "<query xmlns='" + BASIC + "#modify#location'><location>" + location + "</location></query>";
			}
		};
		iq.setType(IQ.Type.SET);
		iq.setTo("127.0.0.1");
		return iq;
	}

	/** the user's devices as "type status location" */
	private static String devices(XMPPConnection user) {
		IQ iq = new IQ() {
			public String getChildElementXML() {
				return "<query xmlns='" + BASIC + "#user#devicesinfo_state'/>";
			}
		};
		iq.setTo("127.0.0.1");
		return send(user, iq).getChildElementXML().trim();
	}

	private static IQ send(XMPPConnection conn, IQ iq) {
		PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		conn.sendPacket(iq);
		Packet reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		assertNotNull("no reply to " + iq.toXML(), reply);
		return (IQ) reply;
	}

	private static void awaitDevices(final XMPPConnection user, final String expected) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return devices(user).equals(expected);
			}
		});
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
	}

	/** a query's content: each device as "type status location", else its text */
	private static class Content implements IQProvider {
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			final StringBuilder content = new StringBuilder();
			while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("query")) {
				if (parser.getEventType() == XmlPullParser.TEXT)
					content.append(parser.getText());
				else if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("device"))
					content.append(parser.getAttributeValue("", "type")).append(' ')
							.append(parser.getAttributeValue("", "status")).append(' ')
							.append(parser.getAttributeValue("", "location"));
			}
			return new IQ() {
				public String getChildElementXML() {
					return content.toString();
				}
			};
		}
	}
}
