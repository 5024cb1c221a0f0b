package com.beltenor.base.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.beltenor.base.android.packet.IgrsUserBindDevice;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.stubs.register.RegisterServer;
import com.welvero.jds.stubs.xmpp.IgrsXmppServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.rules.ExternalResource;

/**
 * The servers at the addresses of the WAN library's settings, sharing their accounts (a user or
 * device the registration server registers can log in to the XMPP server), a core of the library
 * and the peers of a test: plain Smack sessions.
 */
class Wan extends ExternalResource {
	/**
	 * An e-mail-like id; as a JID node its '@' is escaped (see the "alice\\40example.org" peer).
	 */
	static final String USER = "alice@example.org";
	static final String PASSWORD = "secret";
	static final String DEVICE = "d.vendor.model.imei1";
	/**
	 * The XMPP domain from the library's settings. The server is started with it so that the JIDs
	 * IgrsUtil builds name this server.
	 */
	static final String HOST = Config.getKey("igrs.server.host");

	IgrsXmppServer xmpp;
	RegisterServer register;
	IgrsCoreImpl core;
	private final List<Peer> peers = new ArrayList<Peer>();

	@Override
	protected void before() throws Exception {
		// The XMPP server comes first, then the registration server started from it (so they share
		// accounts), then the core.
		xmpp = new IgrsXmppServer(Config.getKey("igrs.server.address"), Integer.parseInt(Config.getKey("igrs.server.port")), HOST);
		xmpp.start();
		register = xmpp.startRegister(Config.getKey("igrs.register.url"));
		core = new IgrsCoreImpl();
	}

	@Override
	protected void after() {
		// Clients are closed before the servers they are connected to.
		core.igrs_Stop();
		for (Peer peer : peers)
			peer.conn.disconnect();
		register.stop();
		xmpp.stop();
	}

	/** initialises the core with the user and this device and starts it: the result of the start */
	int start(String password) throws Exception {
		// DEVICE is the core's own device id, which IgrsVideoImplTest addresses. These vendor,
		// model and IMEI values and DEVICE go together.
		core.igrs_Init(new Igrs3GConfigurition(USER, password, null, null, null, null, true, true), "Vendor", "Model", "IMEI1",
				IgrsType.DeviceType.tv, "token");
		BlockingQueue<Integer> result = new LinkedBlockingQueue<Integer>();
		// Added before igrs_Start so that an early result is not missed.
		core.addIgrsUserLoginListener(result::add);
		core.igrs_Start();
		// 20 s covers login, device registration and binding. No result fails the test instead of
		// blocking.
		Integer ret = result.poll(20, TimeUnit.SECONDS);
		assertNotNull("no start result", ret);
		return ret;
	}

	/** registers the user and starts the core, which registers and binds this device */
	void startCore() throws Exception {
		// The user must exist before the core logs in with it.
		assertEquals(2000, core.register_User(USER, PASSWORD));
		assertEquals(2000, start(PASSWORD));
	}

	/** a second client logged in as node with the resource */
	Peer peer(String node, String password, String resource) throws Exception {
		Peer peer = new Peer();
		// Kept before connecting, so after() disconnects the peer even when connect or login
		// fails.
		peers.add(peer);
		peer.conn.connect();
		peer.conn.login(node, password, resource);
		return peer;
	}

	/** a device registered at the XMPP server (bind code 4711), online, and bound to the core's user */
	Peer boundDevice(String deviceid) throws Exception {
		// The bind code given here must match the one in the IgrsUserBindDevice request below.
		xmpp.registerDevice(deviceid, "devpass", "4711", "phone");
		final Peer device = peer(deviceid, "devpass", deviceid);
		// the server has its presence once it echoes it
		device.next(Presence.class, p -> device.conn.getUser().equals(p.getFrom()));
		assertEquals(2000, IgrsCoreImpl.getIgrs().sendIQ_Sync_FromUser(new IgrsUserBindDevice(deviceid, USER, "4711")));
		return device;
	}

	/** a plain Smack session that keeps what it receives */
	static class Peer {
		final XMPPConnection conn;
		private final BlockingQueue<Packet> received = new LinkedBlockingQueue<Packet>();

		Peer() {
			ConnectionConfiguration config = new ConnectionConfiguration(Config.getKey("igrs.server.address"),
					Integer.parseInt(Config.getKey("igrs.server.port")), HOST);
			// No reconnection, so a peer disconnected in after() stays down.
			config.setReconnectionAllowed(false);
			conn = new XMPPConnection(config);
			// A null filter keeps every packet. next() sorts them by type and predicate.
			conn.addPacketListener(received::add, null);
		}

		/** the next packet received that matches, within 10 s */
		@SuppressWarnings("unchecked")
		<T extends Packet> T next(Class<T> type, Predicate<T> matches) throws InterruptedException {
			// One deadline covers the whole search. Packets that do not match are taken off the
			// queue and lost to later calls.
			long deadline = System.currentTimeMillis() + 10000;
			// Once the deadline has passed, the remaining time is zero or negative and poll
			// returns null at once.
			for (Packet p; (p = received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if (type.isInstance(p) && matches.test((T) p))
					return (T) p;
			}
			throw new AssertionError("nothing received of " + type.getSimpleName());
		}
	}
}
