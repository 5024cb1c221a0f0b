/*
 * Drives one ProviderRemoteService through its whole life in a single Robolectric test. First,
 * creating the service must build every module, start the writer, the packet processor, the
 * reader's handler and the file server, and register the network receiver. Next, the monitor runs
 * by hand, a startCommand intent gets a reply, and a bound client gets an answer to a licence
 * check. Finally, destroy must stop the workers and drop the registered callbacks. Every step
 * works on the same service instance, so the order matters.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.common.FronterPacketProcesser;
import com.beltenor.base.common.WriterThread;
import com.beltenor.base.conn.NetConnectReceiver;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.services.fileProviders.HttpFileResourceServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The stack's service as the app uses it: modules, the monitor, a client's request, the shutdown. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "app/AndroidManifest.xml", shadows = ShadowTargetSdkContextImpl.class)
public class ProviderRemoteServiceTest {

	@Test
	public void serviceStartsAnswersAClientAndStops() throws Exception {
		ServiceController<ProviderRemoteService> controller = Robolectric.buildService(ProviderRemoteService.class).create();
		final ProviderRemoteService service = controller.get();
		assertNotNull(service.getControlVarriableManger());
		assertNotNull(service.getComposeContainerExporterModule());
		assertNotNull(service.getRespondBusinessManager());
		assertNotNull(service.getLayerIQPacketHandlerManager());
		assertNotNull(service.getFileObserverModule());
		assertNotNull(service.getHttpFileResourceServer());
		assertNotNull(service.getIgrsBaseLanService());
		assertNotNull(service.getWifiHotspotManger());
		WriterThread writer = service.getXmppWriteWorker();
		assertTrue(writer.isCheckRunning());
		assertTrue(service.getFronterPacketProcesser().isCheckRunning());
		// The reader sets its handler on its own thread, so the test polls through waitFor instead
		// of asserting at once.
		assertTrue(waitFor(new Condition() {
			public boolean done() {
				return service.getReaderThreadWork().mHandler != null;
			}
		}));
		assertTrue(service.getHttpFileResourceServer().isCheckRunning());
		assertTrue(netReceiverRegistered());
		// Wi-Fi is not connected: the LAN does not start
		assertFalse(service.getIgrsBaseLanService().isRunning() || service.getIgrsBaseLanService().isExecuting());

		// the 30-second monitor, run at once: it also clears a cache of more than 2 MB
		File cached = new File(service.getCacheDir(), "cached");
		// Three megabytes is above the 2 MB limit, so the monitor has to delete this file.
		Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
		// The monitor is a nested, non-public class, so reflection builds it with the service as
		// its enclosing instance. The test then calls run directly rather than waiting 30 seconds.
		Class<?> monitor = Class.forName(ProviderRemoteService.class.getName() + "$ReconnectionMonister");
		java.lang.reflect.Constructor<?> ctor = monitor.getDeclaredConstructor(ProviderRemoteService.class);
		ctor.setAccessible(true);
		((Runnable) ctor.newInstance(service)).run();
		assertFalse(cached.exists());

		// an intent carrying requestNamespaces: the LAN's device list comes back to msg_ack
		final BlockingQueue<Object> lists = new LinkedBlockingQueue<Object>();
		Bundle data = new Bundle();
		// The reply Messenger wraps a handler on the main looper, so its messages arrive only when
		// the looper is idled below.
		data.putParcelable("msg_ack", new Messenger(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				lists.add(msg.obj);
			}
		}));
		controller.withIntent(new Intent().putExtra("requestNamespaces", "http://www.igrs.org/lan_currentDevicesList")
				.putExtra("data", data)).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// poll returns null when nothing arrived, so this check also proves that a reply came. The
		// list is empty because the LAN is not running.
		assertEquals(Collections.emptyList(), lists.poll());

		// the host's part: the service is running and its binder is what bindService hands out
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array, so the anonymous listener can record that it was called.
		final boolean[] connected = new boolean[1];
		IProviderExporterService igrsBase = HostBinding.connect(app, service, new IgrsBaseConnectListener() {
			public void onServiceConnected() {
				connected[0] = true;
			}

			public void onServiceDisconnected() {
			}
		});
		assertTrue(connected[0]);

		// the licence check, answered by the stack itself: no device id stored, not legitimate
		final BlockingQueue<IgrsBaseQuery> answers = new LinkedBlockingQueue<IgrsBaseQuery>();
		igrsBase.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery iq) {
				answers.add(iq);
			}
		}, "query", "http://www.igrs.org/license_check");
		IgrsBaseQuery check = new IgrsBaseQuery();
		check.type = "get";
		check.packetID = "check-1";
		check.childElement = "query";
		check.namespace = "http://www.igrs.org/license_check";
		check.payload = "";
		// The test expects 2000 from the send call. The answer itself arrives later on the
		// callback, which is why it is polled with a 10-second wait.
		assertEquals(2000, igrsBase.sendIgrsBaseQuery(check, null, null));
		IgrsBaseQuery answer = answers.poll(10, TimeUnit.SECONDS);
		assertNotNull(answer);
		assertEquals("check-1", answer.packetID);
		assertEquals("result", answer.type);
		assertTrue(answer.payload, answer.payload.contains("<legitimate>false</legitimate>"));

		// The client unbinds before the service is destroyed, as an app would.
		IndependecServiceController.get().unbindService(app);
		// These references are taken before destroy, so the checks below reach the objects the
		// service held even though getXmppWriteWorker returns null afterwards.
		ComposeContainerExporterModule compose = service.getComposeContainerExporterModule();
		FronterPacketProcesser fronter = service.getFronterPacketProcesser();
		HttpFileResourceServer fileServer = service.getHttpFileResourceServer();
		controller.destroy();
		assertNull(service.getXmppWriteWorker());
		assertFalse(writer.isCheckRunning());
		assertFalse(fronter.isCheckRunning());
		assertFalse(fileServer.isCheckRunning());
		// Zero means destroy removed the licence-check callback that was registered above.
		assertEquals(0, compose.mIQCallbacks.getRegisteredCallbackCount());
		assertFalse(netReceiverRegistered());
	}

	private static boolean netReceiverRegistered() {
		// Scans every receiver the shadow application holds for a NetConnectReceiver.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof NetConnectReceiver)
				return true;
		return false;
	}

	interface Condition {
		boolean done();
	}

	/**
	 * Tries up to 500 times with a 10 ms sleep between tries, about 5 seconds in all. It returns a
	 * last call to done, so a condition that becomes true during the final sleep still passes.
	 */
	static boolean waitFor(Condition c) throws InterruptedException {
		for (int i = 0; i < 500 && !c.done(); i++)
			Thread.sleep(10);
		return c.done();
	}
}
