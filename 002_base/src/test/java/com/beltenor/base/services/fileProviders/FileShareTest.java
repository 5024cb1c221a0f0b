package com.beltenor.base.services.fileProviders;

import static com.beltenor.base.services.fileProviders.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The share over HTTP: served under /outer/ on the LAN address and the port setting, started by the
 * LAN, shared and revoked on request; a path leaving the share is refused.
 * The tests that start the LAN use mDNS: they run in the network namespace of test.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Null once a test has destroyed the stack itself, so that tearDown does not destroy it twice.
	 */
	private ServiceController<ProviderRemoteService> stack;

	@After
	public void tearDown() {
		if (stack != null)
			stack.destroy();
	}

	@Test
	public void theLanStartsTheFileServerOnItsAddressAndDestroyStopsIt() throws Exception {
		File share = newShare(tmp);
		// The space and the '+' check the URL encoding: they must come out as %20 and %2B.
		write(new File(share, "sub/clip 1+.mp4"), "movie bytes");
		// the LAN starts with the stack as at boot, and (re)starts the file server on its address
		stack = startStackOnWifi();
		final IgrsBaseLanService lan = stack.get().getIgrsBaseLanService();
		final HttpFileResourceServer server = stack.get().getHttpFileResourceServer();
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return lan.isRunning() && server.isCheckRunning();
			}
		}, 10000));
		// The port setting the file server listens on; 0 only when the setting is absent.
		int port = settings().getInt("fileServerPort", 0);

		String url = IgrsResourceManager.getInstance().getUrlBySharePath("/outer/sub/clip 1+.mp4");
		assertEquals("http://127.0.0.1:" + port + "/outer/sub/clip%201%2B.mp4", url);
		assertEquals("movie bytes", fetch(url));

		stack.destroy();
		stack = null;
		// Destroying the stack stops the file server, so its port refuses connections.
		assertTrue(refused(port));
	}

	@Test
	public void sharingIsStartedReportedAndRevoked() throws Exception {
		stack = startStackOnWifi();
		// the share and the port are set while the stack runs
		File share = newShare(tmp);
		write(new File(share, "sub/song.mp3"), "song bytes");
		// Set after the stack started. The LAN restart below must pick it up, which the URL check
		// confirms.
		final int port = setFreePort();
		final ProviderRemoteService service = stack.get();
		final HttpFileResourceServer server = service.getHttpFileResourceServer();
		IgrsBaseLanService lan = service.getIgrsBaseLanService();
		Client app = new Client(service, SHARE_DIRECTORY, LOCAL_ADDRESS);

		// the app closes the LAN (action 48) and opens it again (action 47): the LAN starts, the
		// share is started and served on the port now set
		app.send("http://www.igrs.org/lan_running_state",
				"<startLanService>true</startLanService><operterAction>48</operterAction>");
		// Waits until the LAN is down, so that action 47 starts it anew rather than finding it
		// running.
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return !service.getIgrsBaseLanService().isRunning();
			}
		}, 10000));
		app.send("http://www.igrs.org/lan_running_state",
				"<startLanService>true</startLanService><operterAction>47</operterAction>");
		// The share start is reported on SHARE_DIRECTORY with the share path and SHARING.
		IgrsBaseQuery notice = app.next(SHARE_DIRECTORY, 10000);
		assertNotNull(notice);
		assertTrue(notice.payload, notice.payload.contains("<currentDir>" + share.getPath() + "</currentDir>")
				&& notice.payload.contains("<shareSetting>SHARING</shareSetting>"));
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return server.isCheckRunning();
			}
		}, 10000));
		assertEquals(share.getPath(), lan.getProxyLocalSharingDirectory());

		// the app asks for the address of a shared file, a peer fetches it
		app.send(LOCAL_ADDRESS, "<absolutePath>sub/song.mp3</absolutePath>");
		IgrsBaseQuery address = app.next(LOCAL_ADDRESS, 10000);
		assertNotNull(address);
		// Takes the address out of the payload's acessAddress element (the payload's own
		// spelling).
		String url = address.payload.replaceAll(".*<acessAddress>(.*)</acessAddress>.*", "$1");
		assertEquals("http://127.0.0.1:" + port + "/outer/sub/song.mp3", url);
		assertEquals("song bytes", fetch(url));

		// revoked: told, nothing served, and a later check does not bring the server back
		lan.revokeSharingDirectoryStatus();
		notice = app.next(SHARE_DIRECTORY, 10000);
		assertNotNull(notice);
		assertTrue(notice.payload, notice.payload.contains("<shareSetting>REVOKING</shareSetting>"));
		// Revoking clears the shared directory to "" rather than null.
		assertEquals("", lan.getProxyLocalSharingDirectory());
		// A restart of the observer module must not bring the file server back after a revoke.
		service.getFileObserverModule().reStart();
		assertTrue(refused(port));
	}

	@Test
	public void aPathLeavingTheShareIsRefused() throws Exception {
		File share = newShare(tmp);
		write(new File(share, "sub/in.txt"), "inside");
		File outside = write(new File(share.getParentFile(), share.getName() + "-outside.txt"), "secret");
		// A link inside the share that points to the folder around it.
		Files.createSymbolicLink(new File(share, "link").toPath(), share.getParentFile().toPath());
		stack = startStack();
		int port = setFreePort();
		HttpFileResourceServer server = stack.get().getHttpFileResourceServer();
		// Started after setFreePort so that it listens on that port. No LAN is needed for this.
		server.reStart();
		assertEquals("HTTP/1.1 200 OK", status(port, "/outer/sub/in.txt"));
		// Climbing out of /outer/ is refused, both plainly and with %2e%2e and %2F encoded.
		assertEquals("HTTP/1.1 403 Forbidden", status(port, "/outer/../" + outside.getName()));
		assertEquals("HTTP/1.1 403 Forbidden", status(port, "/outer/sub/%2e%2e/..%2F" + outside.getName()));
		// The link leads outside the share and is not served.
		assertEquals("HTTP/1.1 404 Not Found", status(port, "/outer/link/" + outside.getName()));
		// Only /outer/ is served; the share folder's own name is no URL prefix.
		assertEquals("HTTP/1.1 404 Not Found", status(port, "/" + share.getName() + "/sub/in.txt"));
		// An empty root serves nothing, not even files inside the old share.
		server.setSharingRoot("");
		assertEquals("HTTP/1.1 404 Not Found", status(port, "/outer/sub/in.txt"));
	}
}
