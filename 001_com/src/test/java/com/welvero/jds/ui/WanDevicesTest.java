/*
 * Drives one session of the app's WAN device list end to end under Robolectric: an XMPP server and
 * account portal run in this JVM, a WanDevice process is pointed at them through a temporary
 * settings file, and the app's stack and MainActivity are started against both. The test then
 * walks a failed login, a refused and an accepted bind, a rename, choosing the device and sending
 * it a command, and two unbinds. Robolectric starts no child activities, so the helpers build each
 * started screen from its intent and hand its result back with receiveResult. The field listIntent
 * is set by list() and read by every later back() call.
 */
package com.welvero.jds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenor.base.IndependecServiceController;
import com.beltenor.base.ProviderRemoteService;
import com.welvero.jds.igrs.IgrsBaseProxyManager;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ShareDataUtil;
import com.welvero.jds.stubs.xmpp.IgrsXmppServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.device.DeviceProcess;
import stubs.device.WanDevice;
import stubs.host.Host;
import stubs.host.ShadowTargetSdkContextImpl;

/**
 * The WAN device list from MainActivity against the XMPP server (run here) and the air conditioner on
 * the WAN (a WanDevice process, also on the LAN at 127.0.0.5: needs test.sh's network namespace); the
 * user logs in with the account the stack stored at its last login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class WanDevicesTest {
	/**
	 * Timeout in milliseconds for each wait on the device, the server or the screen.
	 */
	private static final long WAIT = 30000;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The device process's output lines in order; awaitLine's second argument is the index to
	 * search from, so taking lines.size() first limits a search to lines printed after that point.
	 */
	private final List<String> lines = new CopyOnWriteArrayList<String>();
	// the started list, whose result goes back to MainActivity
	private Intent listIntent;

	@Test
	public void bindsRenamesChoosesCommandsAndUnbindsTheDevice() throws Exception {
		// Port 0 leaves the choice of port to the server, so the ports actually used are read back
		// with getPort and getPortalPort.
		IgrsXmppServer server = new IgrsXmppServer("127.0.0.1", 0, "127.0.0.1");
		server.start();
		server.startPortal("127.0.0.1", 0);
		server.registerUser("alice_01", "secret");
		File settings = File.createTempFile("wan", ".properties");
		// The device process reads these settings, which point it at this server's XMPP port and
		// its portal port.
		Files.write(settings.toPath(), ("xmppServer=127.0.0.1\nxmppPort=" + server.getPort() + "\npref_host=127.0.0.1\nhttpServer=127.0.0.1\nhttpPort="
				+ server.getPortalPort() + "\n").getBytes("UTF-8"));
		// The bind code 4711 given here is the one the bind screen must send, and the indoor
		// temperature 27 is the value awaited on the screen once the device is chosen.
		Process device = DeviceProcess.start(WanDevice.class, lines, settings.getPath(), "aircon01", "devpw", "4711", "127.0.0.5", "aircon5",
				"aircondition", "hsdegreeofindoor=27");
		ServiceController<ProviderRemoteService> stack = null;
		ActivityController<MainActivity> main = null;
		try {
			// Nothing on the app side starts until the device prints its WAN-ready line.
			assertNotNull(DeviceProcess.awaitLine(lines, 0, "^wan ready ", WAIT));
			// Shared prefs and the static Contents fields are cleared so the run starts with no
			// chosen device and not in WAN mode.
			AppTestUtil.resetShareData();
			Contents.DEVICE_NAME = "";
			Contents.ISWAN = false;
			Host.wifiOn(app);
			stack = Host.startStack(app);
			// the account as the stack's login stores it, first with a wrong password
			app.getSharedPreferences("setting_infos", 0).edit().putInt("xmppPort", server.getPort()).putString("pref_igrs_user", "alice_01")
					.putString("pref_igrs_password", "wrong").commit();
			ShareDataUtil.getInstans(app).edit().putBoolean("veryflag", true).commit();
			main = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity a = main.get();
			// The button click below needs this static manager, which appears only after
			// MainActivity's setup has run far enough.
			assertTrue(AppTestUtil.idleUntil(() -> MainActivity.transmissionMultiMediaManager != null, WAIT));
			// the login fails: told, no list opens
			a.findViewById(R.id.btn_change).performClick();
			assertTrue(AppTestUtil.idleUntil(() -> ShadowToast.showedToast(a.getString(R.string.online_fault_reline)), WAIT));
			// idleUntil returns false when its 2000 ms pass with no started activity, which shows
			// the failed login opened no list.
			assertFalse(AppTestUtil.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 2000));
			// The right password is stored now, so the next click on btn_change logs in.
			app.getSharedPreferences("setting_infos", 0).edit().putString("pref_igrs_password", "secret").commit();

			// no device bound yet; bind one by its bind code: a device row and its WAN flag
			Activity list = list(a, true);
			assertEquals(0, ((ListView) list.findViewById(R.id.lvdiviceList)).getCount());
			// Code 1234 differs from the 4711 the device was started with, so this result must end
			// in the bind-fault toast.
			shadowOf(a).receiveResult(listIntent, 31, new Intent().putExtra("type", 2).putExtra("devicebindName", "aircon01").putExtra("bindcode", "1234"));
			assertTrue(AppTestUtil.idleUntil(() -> ShadowToast.showedToast(a.getString(R.string.wlan_bind_fault)), WAIT));
			Activity bind = child(list, R.id.addbind);
			((EditText) bind.findViewById(R.id.bind_deceivename)).setText("aircon01");
			((EditText) bind.findViewById(R.id.bind_deceivecode)).setText("4711");
			// answer returns the bind screen's result to the list, and back then returns the
			// list's result to MainActivity, which performs the bind.
			answer(list, bind, R.id.bind_sure);
			back(a, listIntent, list);
			DeviceDAO dao = new DeviceDAO(app);
			// A successful bind shows up as the pref "iswan" plus the device name and as a DAO
			// row.
			assertTrue(AppTestUtil.idleUntil(() -> ShareDataUtil.getInstans(app).getBoolean("iswanaircon01", false), WAIT));
			assertNotNull(dao.deviceByName("aircon01"));
			assertTrue(ShadowToast.showedToast(a.getString(R.string.wlan_bind_success)));

			// the bound device is listed; renamed, the list opened again shows its label
			for (long end = System.currentTimeMillis() + WAIT; item(list) == null && System.currentTimeMillis() < end;)
				list = list(a, true);
			assertEquals("aircon01", item(list));
			shadowOf((ListView) list.findViewById(R.id.lvdiviceList)).performItemClick(0);
			Activity rename = child(list, R.id.rename);
			((EditText) rename.findViewById(R.id.deviceReName)).setText("Hall");
			answer(list, rename, R.id.RenameSure);
			back(a, listIntent, list);
			// No click here: after the rename's result MainActivity starts the list again by
			// itself, and list() only waits for that start.
			list = list(a, false);
			assertEquals("Hall", item(list));

			// chosen, it is asked for its state over the WAN; a command changes it and the screen
			shadowOf((ListView) list.findViewById(R.id.lvdiviceList)).performItemClick(0);
			list.findViewById(R.id.onLineSure).performClick();
			back(a, listIntent, list);
			// The chosen device is kept as a full address built from the device id, the server's
			// domain and the device type passed to the device process.
			assertEquals("aircon01@127.0.0.1/deviceaircondition", Contents.DEVICE_NAME);
			await(a, R.id.findoor, "27℃");
			// The expected power after the toggle is the opposite of the reported one: a reported
			// "1" gives "0", and the button must then read shut_down.
			String power = "1".equals(MainActivity.responseBean.getHspoweronoff()) ? "0" : "1";
			int mark = lines.size();
			a.findViewById(R.id.OpenOrClose).performClick();
			// The device's log line naming hcpoweronoff shows the command reached it over the WAN.
			assertNotNull(DeviceProcess.awaitLine(lines, mark, "^wan received .*hcpoweronoff", WAIT));
			await(a, R.id.OpenOrClose, a.getString("1".equals(power) ? R.string.string_open : R.string.shut_down));

			// unbound after the long click's confirmation: its row goes
			list = list(a, true);
			ListView rows = (ListView) list.findViewById(R.id.lvdiviceList);
			// The long-click listener is called directly for row 0; it gets no row view.
			rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
			// In this dialog the negative button is the one that confirms the unbind.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Running the main looper lets the click's work finish before the list's result is
			// returned.
			shadowOf(Looper.getMainLooper()).idle();
			back(a, listIntent, list);
			assertTrue(AppTestUtil.idleUntil(() -> dao.deviceByName("aircon01") == null, WAIT));
			assertNull(dao.deviceByRenName("Hall"));
			assertTrue(ShadowToast.showedToast(a.getString(R.string.wlan_unbind_success)));
			// unbound already: refused and told
			shadowOf(a).receiveResult(listIntent, 31, new Intent().putExtra("type", 4).putExtra("unBindName", "hall"));
			assertTrue(AppTestUtil.idleUntil(() -> ShadowToast.showedToast(a.getString(R.string.unbind_faild)), WAIT));
		} finally {
			// Teardown runs from the activity inward: the activity, the proxy binding if the base
			// service is still bound, the stack, then the device process, the server and the
			// settings file.
			if (main != null)
				main.pause().stop().destroy();
			if (IndependecServiceController.get().getIgrsBaseService() != null)
				IgrsBaseProxyManager.getInstance().unBindOndestry(app);
			if (stack != null)
				stack.destroy();
			DeviceProcess.stop(device);
			server.stop();
			settings.delete();
		}
	}

	/** Opens the WAN list (clicking first when asked) and shows it when it comes. */
	private Activity list(Activity a, boolean click) throws Exception {
		if (click)
			a.findViewById(R.id.btn_change).performClick();
		// getNextStartedActivity consumes the intent, and the lambda stores it in listIntent for
		// the back() calls that follow.
		assertTrue(AppTestUtil.idleUntil(() -> (listIntent = shadowOf(a).getNextStartedActivity()) != null, WAIT));
		assertEquals(DeviceListActivity.class.getName(), listIntent.getComponent().getClassName());
		return Robolectric.buildActivity(DeviceListActivity.class, listIntent).setup().get();
	}

	/** Clicks view on a and shows the screen it starts. */
	private static Activity child(Activity a, int view) throws Exception {
		a.findViewById(view).performClick();
		// peek leaves the intent queued, so answer() can take the same intent later as the request
		// its result answers.
		Intent intent = shadowOf(a).peekNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Clicks button on opened; its result goes back to a. */
	private static void answer(Activity a, Activity opened, int button) {
		opened.findViewById(button).performClick();
		back(a, shadowOf(a).getNextStartedActivity(), opened);
	}

	private static void back(Activity a, Intent started, Activity opened) {
		// Copies the opened screen's result code and intent to a, as if the opened screen had
		// finished.
		shadowOf(a).receiveResult(started, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	private static String item(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.lvdiviceList);
		// Null for an empty list lets callers loop until a row appears; each row's item is its
		// label string.
		return view.getCount() == 0 ? null : (String) view.getItemAtPosition(0);
	}

	private static void await(Activity a, int id, String text) throws InterruptedException {
		// The wait's own result is ignored; a timeout still fails on the assertion below, which
		// reports the text that was shown.
		AppTestUtil.idleUntil(() -> text.equals(((TextView) a.findViewById(id)).getText().toString()), WAIT);
		assertEquals(text, ((TextView) a.findViewById(id)).getText().toString());
	}
}
