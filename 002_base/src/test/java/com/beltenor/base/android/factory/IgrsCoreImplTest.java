package com.beltenor.base.android.factory;

import static org.junit.Assert.assertEquals;

import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.stubs.register.RegisterServer;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The WAN library through its entry, IgrsCoreImpl, against the stand-ins at the addresses of its
 * settings: the registration server (the XMPP server's calls come with its stand-in).
 */
public class IgrsCoreImplTest {
	/** the accounts the registration server made: node -> password */
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private RegisterServer registerServer;
	private IgrsCoreImpl core;

	@Before
	public void startServers() throws Exception {
		URL url = new URL(Config.getKey("igrs.register.url"));
		registerServer = new RegisterServer(InetAddress.getByName(url.getHost()), url.getPort(), new RegisterServer.Accounts() {
			public boolean add(String node, String password) {
				return accounts.putIfAbsent(node, password) == null;
			}
		});
		registerServer.start();
		core = new IgrsCoreImpl();
	}

	@After
	public void stopServers() {
		if (registerServer != null)
			registerServer.stop();
	}

	@Test
	public void userRegistrationMapsTheServersAnswers() {
		assertEquals(2000, core.register_User("alice@example.org", "secret"));
		assertEquals("secret", accounts.get("alice\\40example.org"));
		// 421: the user exists
		assertEquals(2008, core.register_User("alice@example.org", "other"));
		// 422: refused
		assertEquals(2010, core.register_User("bob@example.org", ""));
		registerServer.stop();
		registerServer = null;
		assertEquals(2001, core.register_User("carol@example.org", "secret"));
	}

	@Test
	public void deviceIsRegisteredWithItsMd5Password() throws Exception {
		Igrs3GConfigurition conf = new Igrs3GConfigurition("alice@example.org", "secret", null, null, null, null, true, true);
		assertEquals(2000, core.igrs_Init(conf, "Vendor", "Model", "IMEI1", IgrsType.DeviceType.tv, "token"));
		assertEquals("d.vendor.model.imei1", core.getLocalDeviceId());
		assertEquals("alice@example.org", core.getLocalUserId());
		assertEquals(2000, IgrsCoreImpl.getIgrs().register_Device());
		byte[] md5 = MessageDigest.getInstance("MD5").digest("vendormodelimei1tv".getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), accounts.get("d.vendor.model.imei1"));
		// 424: registered already, which is fine
		assertEquals(2000, IgrsCoreImpl.getIgrs().register_Device());
	}
}
