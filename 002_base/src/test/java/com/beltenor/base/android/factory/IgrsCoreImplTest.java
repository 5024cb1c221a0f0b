package com.beltenor.base.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltenor.base.android.packet.IgrsUserBindDevice;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.SyncPacketSend;
import org.junit.Rule;
import org.junit.Test;

/**
 * The WAN library through its entry, IgrsCoreImpl, against the registration and XMPP servers at the
 * addresses of its settings, with plain Smack sessions as the peers.
 */
public class IgrsCoreImplTest {
	@Rule
	public Wan wan = new Wan();

	@Test
	public void userRegistrationMapsTheServersAnswers() throws Exception {
		IgrsCoreImpl core = wan.core;
		// Returns 2000 on success. The server's answers below map to 2008 and 2010, and an
		// unreachable server gives 2001.
		assertEquals(2000, core.register_User(Wan.USER, "secret"));
		// the account is the XMPP server's: the user logs in as the escaped id
		wan.peer("alice\\40example.org", "secret", "phone");
		// 421: the user exists
		assertEquals(2008, core.register_User(Wan.USER, "other"));
		// 422: refused
		assertEquals(2010, core.register_User("bob@example.org", ""));
		wan.register.stop();
		assertEquals(2001, core.register_User("carol@example.org", "secret"));
	}

	@Test
	public void inBandRegistrationAndPasswordChange() throws Exception {
		// In-band registration on the XMPP server, using a plain account name.
		assertEquals(2000, wan.core.register("carol", "one"));
		// the account exists
		assertEquals(2008, wan.core.register("carol", "two"));
		wan.peer("carol", "one", "phone");

		// changeUserPassword needs the started core's session, and it changes the core user's
		// password.
		wan.startCore();
		assertEquals(2000, wan.core.changeUserPassword("new"));
		// This login succeeds with the new password.
		wan.peer("alice\\40example.org", "new", "phone");
	}

	@Test
	public void deviceIsRegisteredWithItsMd5Password() throws Exception {
		Igrs3GConfigurition conf = new Igrs3GConfigurition(Wan.USER, "secret", null, null, null, null, true, true);
		assertEquals(2000, wan.core.igrs_Init(conf, "Vendor", "Model", "IMEI1", IgrsType.DeviceType.tv, "token"));
		assertEquals(Wan.DEVICE, wan.core.getLocalDeviceId());
		assertEquals(Wan.USER, wan.core.getLocalUserId());
		assertEquals(2000, IgrsCoreImpl.getIgrs().register_Device());
		// The device's password is the MD5 of vendor, model, IMEI and type, lower-cased and joined
		// ("vendormodelimei1tv"), as 32 hex digits. %032x keeps the leading zeros that BigInteger
		// alone would drop.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("vendormodelimei1tv".getBytes(StandardCharsets.UTF_8));
		// A successful login proves the registration, under any resource.
		wan.peer(Wan.DEVICE, String.format("%032x", new BigInteger(1, md5)), "x");
		// 424: registered already, which is fine
		assertEquals(2000, IgrsCoreImpl.getIgrs().register_Device());
	}

	@Test
	public void startBindsTheDeviceRegisteringItWhenTheServerDoesNotKnowIt() throws Exception {
		// the first bind finds the device unknown (2006): registered, then bound
		wan.startCore();
		assertTrue(wan.core.igrs_IsStarted());
		wan.core.igrs_Stop();
		assertFalse(wan.core.igrs_IsStarted());
		// bound already (2007) is started too
		assertEquals(2000, wan.start(Wan.PASSWORD));
		assertTrue(wan.core.igrs_IsStarted());
		wan.core.igrs_Stop();
		// a wrong password: not started
		assertEquals(2001, wan.start("wrong"));
		assertFalse(wan.core.igrs_IsStarted());
	}

	@Test
	public void deviceListHoldsTheUsersOtherDevicesByTheirNames() throws Exception {
		wan.startCore();
		wan.boundDevice("d.peer.tv.1");
		// The format is the id, the name, and then the status when there is one.
		awaitDevices("d.peer.tv.1 d.peer.tv.1 online");
		// this device is left out of the list, not out of the core
		assertEquals(Wan.DEVICE, wan.core.getLocalDeviceInfo().deviceid);
		assertEquals(2000, wan.core.setNameOfDevice("d.peer.tv.1", "Kitchen"));
		// The rename shows up as the name, and this entry has no status part.
		awaitDevices("d.peer.tv.1 Kitchen");
		// An unknown device id gives 2001.
		assertEquals(2001, wan.core.setNameOfDevice("d.nobody", "Hall"));
		// this device's location, set by its session
		assertEquals(2000, wan.core.setLocationOfDevice(Wan.DEVICE, "hall"));
	}

	@Test
	public void unbindEndsTheBinding() throws Exception {
		wan.startCore();
		wan.boundDevice("d.peer.tv.1");
		awaitDevices("d.peer.tv.1 d.peer.tv.1 online");
		assertEquals(2000, wan.core.userUnBindDevice("d.peer.tv.1", "4711"));
		// After the unbind, the list becomes empty.
		awaitDevices("");
		// no such binding
		assertEquals(2001, wan.core.userUnBindDevice("d.peer.tv.1", "4711"));
	}

	@Test
	public void theDeviceHearsOfTheOtherUsersThatBoundIt() throws Exception {
		wan.startCore();
		final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		wan.core.addIgrsPresenceListener((id, type) -> heard.add(id + " " + type), false);
		wan.xmpp.registerUser("bob", "pw");
		Wan.Peer bob = wan.peer("bob", "pw", "phone");
		// bob binds the core's device and waits for the reply. The core then hears bob's presence
		// changes.
		SyncPacketSend.getReply(bob.conn, new IgrsUserBindDevice(Wan.DEVICE, "bob", "000000"));
		assertEquals("bob " + Presence.Type.available, heard.poll(10, TimeUnit.SECONDS));
		bob.conn.disconnect();
		assertEquals("bob " + Presence.Type.unavailable, heard.poll(10, TimeUnit.SECONDS));
	}

	/** waits until the core lists its user's other devices as "id name [status]", space-separated */
	private void awaitDevices(String expected) throws Exception {
		// A 10 s limit, checked every 50 ms. The failure message shows the last list seen.
		long deadline = System.currentTimeMillis() + 10000;
		String devices;
		while (!(devices = devices(wan.core.getMyDeviceList())).equals(expected)) {
			assertTrue("devices: " + devices, System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
	}

	private static String devices(List<DeviceInfo> list) {
		StringBuilder sb = new StringBuilder();
		for (DeviceInfo d : list)
			sb.append(sb.length() > 0 ? " " : "").append(d.deviceid).append(' ').append(d.name).append(d.status == null ? "" : " " + d.status);
		// An empty list gives "".
		return sb.toString();
	}
}
