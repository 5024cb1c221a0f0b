/*
 * Runs MainActivity, its sub-screens and ServiceRquest against a running service stack and a
 * separate device process on the loopback network, and checks each control end to end. An action
 * is a click on the main screen, the started sub-screen is built and driven by hand, and its
 * result is fed back; the command is then looked for in the state lines the device process prints,
 * and the screen's new state is checked. The process output is collected in one list for the whole
 * class, so tests note its size before an action and search only the newer lines. Static fields of
 * MainActivity, Contents and ShareDataUtil are reset before each test, and the stack is started
 * and stopped per test.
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
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beltenor.base.IndependecServiceController;
import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.protocol.IQImpl;
import com.welvero.jds.igrs.IgrsBaseProxyManager;
import com.welvero.jds.igrs.TransmissionMultiMediaManager;
import com.welvero.jds.pojo.Device;
import com.welvero.jds.pojo.DeviceShare;
import com.welvero.jds.service.ServiceRquest;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.JsonUtil;
import com.welvero.jds.util.RandomUtil;
import com.welvero.jds.util.ResultTempValue;
import com.welvero.jds.util.ShareDataUtil;

import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.device.DeviceProcess;
import stubs.device.LanDevice;
import stubs.host.Host;
import stubs.host.ShadowTargetSdkContextImpl;
import stubs.weather.WeatherServer;

/**
 * MainActivity and ServiceRquest with the stack as the phone runs it (Host) and the air conditioner's
 * stand-in on the LAN (127.0.0.2, under the name ServiceRquest sends to, with an indoor fault and
 * temperature of its own). Needs test.sh's network namespace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class MainActivityTest {
	/**
	 * The service name the device process announces and the tests send to.
	 */
	private static final String DEVICE = "demozz";
	/**
	 * Upper bound in milliseconds for every poll.
	 */
	private static final long WAIT = 30000;
	/**
	 * A copy-on-write list, so tests can scan it while output is added.
	 */
	private static final List<String> lines = new CopyOnWriteArrayList<String>();
	/**
	 * One device process serves the whole class.
	 */
	private static Process device;
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<ProviderRemoteService> stack;
	/**
	 * Stays null in tests that never call start, so stopStack checks it.
	 */
	private ActivityController<MainActivity> main;

	@BeforeClass
	public static void startDevice() throws Exception {
		// The trailing pairs set the device's starting state; the tests later expect indoor "29℃"
		// and fault ":E5" from them.
		device = DeviceProcess.start(LanDevice.class, lines, "127.0.0.2", DEVICE, "aircondition", "hsfaultcodeofindoor=E5", "hsdegreeofindoor=29");
		// Nothing runs until the process prints a line starting with "ready ".
		assertNotNull(DeviceProcess.awaitLine(lines, 0, "^ready ", WAIT));
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		DeviceProcess.stop(device);
	}

	@Before
	public void startStack() throws Exception {
		// Clears the static state an earlier test left, so login flag, device name, reply and
		// manager start empty.
		AppTestUtil.resetShareData();
		Contents.DEVICE_NAME = "";
		Contents.SHARED_TIME = 0;
		MainActivity.responseBean = null;
		MainActivity.transmissionMultiMediaManager = null;
		// Wi-Fi is turned on before the stack starts.
		Host.wifiOn(app);
		stack = Host.startStack(app);
	}

	@After
	public void stopStack() {
		// Tears the activity down before the stack is destroyed.
		if (main != null)
			main.pause().stop().destroy();
		// Unbinds only when a base service is actually bound.
		if (IndependecServiceController.get().getIgrsBaseService() != null)
			IgrsBaseProxyManager.getInstance().unBindOndestry(app);
		stack.destroy();
	}

	@Test
	public void theLinkConnectsAndCommandsAreReportedSent() throws Exception {
		final List<String> got = new CopyOnWriteArrayList<String>();
		// Records every message as "arg2/arg1" so the tests can match on both numbers.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.arg2 + "/" + msg.arg1);
			}
		};
		IgrsBaseProxyManager link = IgrsBaseProxyManager.getInstance();
		link.connectToIgrsBaseService(app, handler);
		// Waits for arg2 20 with arg1 0, which the test takes as the link's connect report.
		assertTrue(AppTestUtil.idleUntil(() -> got.contains("20/0"), WAIT));
		// The device must be in the LAN friends list before anything is sent to it.
		assertTrue(AppTestUtil.idleUntil(() -> listed(DEVICE), WAIT));
		// on the LAN the stack tells 2000 when sent; the WAN command is taken by the front door (2016)
		TransmissionMultiMediaManager manager = new TransmissionMultiMediaManager(app, link.getConnectService(), link.getLanNetWorkService(), handler);
		String query = JsonUtil.createQueryBean().toJson();
		assertEquals(2000, manager.sendBigContent(DEVICE, query, false));
		// The WAN send uses the prefixed device name that DeviceNameStringUtils gives.
		assertEquals(2000, manager.sendBigContent(RandomUtil.DeviceNameStringUtils(DEVICE), query, true));
		// The recorded messages become the failure text, so a timeout shows what did arrive.
		assertTrue(got.toString(), AppTestUtil.idleUntil(() -> got.contains("0/2000") && got.contains("0/2016"), WAIT));
	}

	@Test
	public void theScreenShowsTheAirConditionerAndEachControlChangesIt() throws Exception {
		MainActivity a = start(true);
		// the list shows the name the user gave the device; choosing it asks for its state
		ShareDataUtil.getInstans(a).edit().putString("lan" + DEVICE, "hall").putString("lanhall", DEVICE).commit();
		Activity list = open(a, R.id.btnlianjie);
		// The list stays empty until the device is discovered; the started intent is discarded and
		// the list reopened every 200 ms.
		while (((ListView) list.findViewById(R.id.lvdiviceList)).getCount() == 0) {
			shadowOf(a).getNextStartedActivity();
			Thread.sleep(200);
			list = open(a, R.id.btnlianjie);
		}
		assertEquals("hall", ((ListView) list.findViewById(R.id.lvdiviceList)).getItemAtPosition(0));
		shadowOf((ListView) list.findViewById(R.id.lvdiviceList)).performItemClick(0);
		answer(a, list, R.id.lanchooseSure);
		assertEquals(DEVICE, Contents.DEVICE_NAME);
		// 29 comes from the device process's starting state.
		await(a, R.id.findoor, "29℃");
		assertEquals(a.getString(R.string.shinei_code) + ":E5", text(a, R.id.airConditionStatus));

		// power, mode, temperature and speed: the device takes each, the screen shows its new state
		String power = "1".equals(MainActivity.responseBean.getHspoweronoff()) ? "0" : "1";
		int mark = lines.size();
		a.findViewById(R.id.OpenOrClose).performClick();
		awaitDevice(mark, "\"hspoweronoff\":\"" + power + "\"");
		// The button shows the open text when the new state is "1" and the shut-down text
		// otherwise.
		await(a, R.id.OpenOrClose, a.getString("1".equals(power) ? R.string.string_open : R.string.shut_down));

		mark = lines.size();
		answer(a, open(a, R.id.setmode), R.id.setmode_refcode);
		awaitDevice(mark, "\"hsrunmode\":\"2\"");
		await(a, R.id.setmode, a.getString(R.string.setting_cold_mode));

		mark = lines.size();
		Activity temp = open(a, R.id.llayout_setdegree);
		((NumberPicker) temp.findViewById(R.id.hour)).setValue(ResultTempValue.ResultTempId(20));
		answer(a, temp, R.id.tempQ);
		awaitDevice(mark, "\"hssetdegree\":\"20\"");
		await(a, R.id.degree_value, "20℃");

		mark = lines.size();
		answer(a, open(a, R.id.setspeed), R.id.spLow);
		awaitDevice(mark, "\"hsrunwindspeed\":\"2\"");
		await(a, R.id.setspeed, a.getString(R.string.speed_low));
	}

	@Test
	public void onlyAStateReplyIsShownAndAChosenDeviceGetsOneRow() throws Exception {
		MainActivity a = start(true);
		assertTrue(AppTestUtil.idleUntil(() -> MainActivity.transmissionMultiMediaManager != null, WAIT));
		// a reply that is no state leaves the screen; a state is shown, fault code "0" being no fault
		reply("busy");
		// Mode "3" and speed "0" must show as the no-wet-mode and auto-speed labels asserted
		// below.
		reply("{\"hspoweronoff\":\"1\",\"hsrunmode\":\"3\",\"hsrunwindspeed\":\"0\",\"hssetdegree\":\"22\",\"hsdegreeofindoor\":\"25\","
				+ "\"hsfaultcodeofindoor\":\"0\",\"hsfaultcodeofoutdoor\":\"F1\"}");
		// Waiting for 22℃ proves the state reply was handled after the "busy" one.
		await(a, R.id.degree_value, "22℃");
		assertEquals(a.getString(R.string.shiwai_code) + ":F1", text(a, R.id.airConditionStatus));
		assertEquals(a.getString(R.string.setting_no_wet_mode), text(a, R.id.setmode));
		assertEquals(a.getString(R.string.speed_auto), text(a, R.id.setspeed));

		// a device chosen twice from the LAN list: one row under the name with the prefix
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.btnlianjie).performClick();
			// Result 32 with type 1 is a LAN choice carrying the id "ac9".
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 32, new Intent().putExtra("type", 1).putExtra("FdeviceNameId", "ac9"));
		}
		assertEquals("ac9", Contents.DEVICE_NAME);
		assertFalse(Contents.ISWAN);
		List<Device> rows = new DeviceDAO(a).deviceList();
		assertEquals(1, rows.size());
		// The single row uses the prefixed name and keeps the plain id as its label.
		assertEquals(RandomUtil.DeviceNameStringUtils("ac9"), rows.get(0).getName());
		assertEquals("ac9", rows.get(0).getRename());
	}

	@Test
	public void withoutTheActivationCodeLoginActivityIsShownUntilItPasses() throws Exception {
		MainActivity a = start(false);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// scan: the check is not passed, LoginActivity comes again
		shadowOf(a).receiveResult(login, 29, new Intent().putExtra("flag", false));
		login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Nothing is bound while the app is not activated.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		// passed: the app binds the stack
		shadowOf(a).receiveResult(login, 29, new Intent().putExtra("flag", true));
		// Once the flag is true the stack is bound and the manager created.
		assertTrue(AppTestUtil.idleUntil(() -> MainActivity.transmissionMultiMediaManager != null, WAIT));
	}

	@Test
	public void serviceRquestSendsItsCommandOnceConnected() throws Exception {
		// Only created; the command is started after the device has been discovered.
		ServiceController<ServiceRquest> service = Robolectric.buildService(ServiceRquest.class).create();
		assertTrue(AppTestUtil.idleUntil(() -> listed(DEVICE), WAIT));
		// With SHARED_TIME 1 the started command is expected to carry run mode 1.
		Contents.SHARED_TIME = 1;
		int mark = lines.size();
		service.startCommand(0, 1);
		awaitDevice(mark, "\"hsrunmode\":\"1\"");
		assertTrue(AppTestUtil.idleUntil(() -> "空调设置成功！".equals(ShadowToast.getTextOfLatestToast()), WAIT));
	}

	@Test
	public void serviceRquestSendsACommandStartedBeforeItsConnectCallback() throws Exception {
		// Connects first so discovery can be awaited before the service exists.
		IgrsBaseProxyManager.getInstance().connectToIgrsBaseService(app, new Handler(Looper.getMainLooper()));
		assertTrue(AppTestUtil.idleUntil(() -> listed(DEVICE), WAIT));
		Contents.SHARED_TIME = 1;
		int mark = lines.size();
		// as Android runs a started service: both before the connect callback
		ServiceRquest service = Robolectric.buildService(ServiceRquest.class).get();
		service.onCreate();
		service.onStartCommand(null, 0, 1);
		// One idle then runs the connect callback after the start command was already taken.
		shadowOf(Looper.getMainLooper()).idle();
		awaitDevice(mark, "\"hsrunmode\":\"1\"");
	}

	@Test
	public void theSettingsListSendsEachChoiceAndShowsTheNewState() throws Exception {
		MainActivity a = start(true);
		choose(a);
		a.findViewById(R.id.More).performClick();
		// More opens a popup window whose content holds the settings list.
		ExpandableListView list = (ExpandableListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.expandableListView);
		// mute, then energy saving: each is sent with the state before it, each row shows it on
		int mark = lines.size();
		// Group 3, child 1 switches mute on.
		tap(list, 3, 1);
		awaitDevice(mark, "\"hsmute\":\"1\"");
		assertTrue(AppTestUtil.idleUntil(() -> "1".equals(MainActivity.responseBean.getHsmute()), WAIT));
		mark = lines.size();
		tap(list, 7, 1);
		// Both texts must appear in this order, so the energy-saving command still carries mute 1.
		awaitDevice(mark, "\"hsmute\":\"1\"", "\"hssavepower\":\"1\"");
		assertTrue(AppTestUtil.idleUntil(() -> "1".equals(MainActivity.responseBean.getHssavepower()), WAIT));
		for (int group : new int[] { 3, 7 })
			assertEquals(a.getString(R.string.a_open), ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list)
					.findViewById(R.id.test_flag)).getText().toString());
		// auto refresh every minute: the state is asked now and a minute later
		mark = lines.size();
		// Group 6, child 0 turns on auto refresh; an empty text matches any state line, so any
		// request the device answers passes.
		tap(list, 6, 0);
		awaitDevice(mark, "");
		mark = lines.size();
		// Advancing the main looper's clock by one minute makes the next refresh fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		awaitDevice(mark, "");
	}

	@Test
	public void theChosenCitysWeatherIsShownAndSmartModeAppliesItsSuggestion() throws Exception {
		Properties config = new Properties();
		// The app's own weather URL gives the port, so the local weather server listens where the
		// app will ask.
		config.load(MainActivity.class.getResourceAsStream("server_config.properties"));
		WeatherServer weather = new WeatherServer(InetAddress.getByName("127.0.0.1"), new URL(config.getProperty("weatherUrl")).getPort(),
				WeatherServer.class.getResourceAsStream("weather.txt"));
		// Started before the activity and stopped in finally, even when an assertion fails.
		weather.start();
		try {
			MainActivity a = start(true);
			choose(a);
			city(a, "北京");
			await(a, R.id.text_content, "晴");
			// The chosen city's code is stored in the config preferences.
			assertEquals("101010100", ShareDataUtil.getShareConfigInstans(a).getString("citycode", null));
			assertEquals("30℃ 40%", text(a, R.id.temperature) + " " + text(a, R.id.sd));
			assertEquals(R.drawable.qing, shadowOf(((ImageView) a.findViewById(R.id.tianqi)).getDrawable()).getCreatedFromResId());
			// 30℃ outside and 29℃ inside: cooling at 26℃
			int mark = lines.size();
			answer(a, open(a, R.id.Smart), R.id.smartChoice);
			awaitDevice(mark, "\"hsrunmode\":\"2\"", "\"hssetdegree\":\"26\"");
			// a city the weather server does not know: no other city's weather stays shown
			city(a, "上海");
			await(a, R.id.text_content, a.getString(R.string.weather_fault));
			// Temperature and humidity both empty leave just the joining space.
			assertEquals(" ", text(a, R.id.temperature) + " " + text(a, R.id.sd));
			assertNull(((ImageView) a.findViewById(R.id.tianqi)).getDrawable());
		} finally {
			weather.stop();
		}
	}

	@Test
	public void detectionOfTheDevicesFaultLeadsToTheFaultScreen() throws Exception {
		MainActivity a = start(true);
		choose(a);
		Activity detect = open(a, R.id.bgkongtiao);
		// Removes the detection screen's intent from the main screen's queue.
		shadowOf(a).getNextStartedActivity();
		assertEquals("E5", detect.getIntent().getStringExtra("faultcodeofindoor"));
		assertEquals("0", detect.getIntent().getStringExtra("hsdefrost"));
		// Peeks first so the intent is still there for the class check below.
		assertTrue(AppTestUtil.idleUntil(() -> shadowOf(detect).peekNextStartedActivity() != null, WAIT));
		assertEquals(FaultFaildActivity.class.getName(), shadowOf(detect).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPresetIsStoredAndTheChosenOneSent() throws Exception {
		MainActivity a = start(true);
		choose(a);
		Activity list = open(a, R.id.Preset);
		// Presets are keyed by the device row's id as text; the row uses the prefixed name.
		int id = new DeviceDAO(a).deviceByName(RandomUtil.DeviceNameStringUtils(DEVICE)).getId();
		assertEquals(5, new DeviceDAO(a).deviceCustomByName(id + "").size());
		// Position 1 is the preset named "2" that is read back below.
		shadowOf((ListView) list.findViewById(R.id.lvCustomdList)).performItemClick(1);
		Intent edit = shadowOf(list).getNextStartedActivity();
		Activity made = Robolectric.buildActivity(CustomMadeActivity.class, edit).setup().get();
		// mute on: the preset's speed becomes low; left-right wind sweeps; both are stored
		answer(made, open(made, R.id.made_sethcmute), R.id.made_hcmute_close);
		answer(made, open(made, R.id.made_setleftright), R.id.made_leftright_saolue);
		// "1 2 1" is mute on, low speed and left-right sweep, all stored before confirming.
		assertEquals("1 2 1", new DeviceDAO(a).deviceCustomByNameAndId(id + "", "2").getMute() + " "
				+ new DeviceDAO(a).deviceCustomByNameAndId(id + "", "2").getSpleed() + " "
				+ new DeviceDAO(a).deviceCustomByNameAndId(id + "", "2").getWindleftright());
		int mark = lines.size();
		made.findViewById(R.id.madesure).performClick();
		awaitDevice(mark, "\"hsrunwindspeed\":\"2\"", "\"hsairdoorleftright\":\"1\"", "\"hsmute\":\"1\"");
		assertEquals("1", shadowOf(made).getResultIntent().getStringExtra("madesethcmute"));
		// Feeding the editor's result back must close the preset list.
		shadowOf(list).receiveResult(edit, shadowOf(made).getResultCode(), shadowOf(made).getResultIntent());
		assertTrue(list.isFinishing());
	}

	@Test
	public void timerSlotsAreStoredAndSentAndTheDevicesReplyRecorded() throws Exception {
		MainActivity a = start(true);
		choose(a);
		Activity list = open(a, R.id.naozhong);
		ListView slots = (ListView) list.findViewById(R.id.lvSharedList);
		// Five timer slots are listed.
		assertEquals(5, slots.getCount());
		// slot 1 on: sent to the device; its reply records the slot's switch (set back here to see it)
		DeviceDAO dao = new DeviceDAO(a);
		int id = dao.deviceByName(RandomUtil.DeviceNameStringUtils(DEVICE)).getId();
		int mark = lines.size();
		// Clicks the switch inside the row view for position 0.
		slots.getAdapter().getView(0, null, slots).findViewById(R.id.off_on).performClick();
		DeviceShare slot = dao.deviceShareByNameAndID(id, "1");
		slot.setShardpower(0);
		// Resets the stored switch to 0 straight after the click, so a later 1 can only come from
		// handling the device's reply.
		dao.updateShare(slot);
		awaitDevice(mark, "\"hspresetenable\":\"1\",\"hspresetflag\":\"1\",\"hspresetno\":\"1\"");
		// IS_SHARED turns false once the reply has been handled.
		assertTrue(AppTestUtil.idleUntil(() -> !Contents.IS_SHARED, WAIT));
		assertEquals(1, dao.deviceShareByNameAndID(id, "1").getShardpower());
		// its time set to 07:05 and sent
		shadowOf(slots).performItemClick(0);
		Activity shared = Robolectric.buildActivity(SharedActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Activity time = open(shared, R.id.relativteTime);
		((NumberPicker) time.findViewById(R.id.hour)).setValue(7);
		((NumberPicker) time.findViewById(R.id.mins)).setValue(5);
		answer(shared, time, R.id.tempQ);
		// The slot stores its time as milliseconds in text; formatted as HH:mm it must read
		// "07:05".
		assertEquals("07:05", RandomUtil.fotmatDate(new java.sql.Date(Long.parseLong(dao.deviceShareByNameAndID(id, "1").getTime())), "HH:mm"));
		// confirmed after slot 2 was switched in the list: the reply records slot 1, not slot 2
		Contents.SHARED_ID = 2;
		mark = lines.size();
		shared.findViewById(R.id.btnSure).performClick();
		awaitDevice(mark, "\"hspresetno\":\"1\"");
		assertTrue(AppTestUtil.idleUntil(() -> !Contents.IS_SHARED, WAIT));
		// Slot 2 was never switched on, so its switch stays 0.
		assertEquals(0, dao.deviceShareByNameAndID(id, "2").getShardpower());
	}

	/** Chooses the stand-in from the LAN list and waits for its state. */
	private static void choose(MainActivity a) throws Exception {
		// Both the manager and the discovered device are needed before a choice can be sent.
		assertTrue(AppTestUtil.idleUntil(() -> MainActivity.transmissionMultiMediaManager != null && listed(DEVICE), WAIT));
		a.findViewById(R.id.btnlianjie).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 32, new Intent().putExtra("type", 1).putExtra("FdeviceNameId", DEVICE));
		await(a, R.id.findoor, "29℃");
	}

	/** Taps a child row of the settings list. */
	private static void tap(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		// The click needs a flat list position, so the packed child position is converted after
		// the group is expanded.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** Chooses a city on CityListChoice by its name. */
	private static void city(Activity a, String name) throws Exception {
		Activity city = open(a, R.id.lnlayCity);
		((EditText) city.findViewById(R.id.edtseach)).setText(name);
		shadowOf((ListView) city.findViewById(R.id.lvCity)).performItemClick(0);
		// The city screen's own result code and intent are passed back to the main screen.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
	}

	private MainActivity start(boolean licensed) {
		// Committed before the activity is built, so onCreate sees the flag.
		ShareDataUtil.getInstans(app).edit().putBoolean("veryflag", licensed).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return main.get();
	}

	/** Clicks view on the main screen and shows the screen it starts. */
	private static Activity open(Activity a, int view) throws Exception {
		a.findViewById(view).performClick();
		// Peeks so the intent stays queued; answer later takes it with getNextStartedActivity to
		// match the result.
		Intent intent = shadowOf(a).peekNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Clicks button on the screen opened from a; its result goes back to a. */
	private static void answer(Activity a, Activity opened, int button) {
		opened.findViewById(button).performClick();
		// Takes the intent queued by the earlier click and returns the opened screen's result for
		// it.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/** The stack receives a track reply from the device, as the LAN hands it on. */
	private void reply(String value) {
		IQImpl iq = new IQImpl("query", "http://www.igrs.org/av/control_resp",
				new TvCommandPacketExtension("aircondition", "track", null, null, value).payloadToXML());
		iq.setFrom(DEVICE);
		iq.setType(IQ.Type.RESULT);
		// Handed straight to the reader's packet processing, without going through the network.
		stack.get().getReaderThreadWork().processPacket(iq);
	}

	private static boolean listed(String name) {
		try {
			for (IgrsLanInfo friend : IgrsBaseProxyManager.getInstance().getLanNetWorkService().getFriendsList())
				if (name.equals(friend.getServiceName()))
					return true;
		} catch (Exception e) {
			// not bound yet
		}
		// Also false when the lookup throws.
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void await(Activity a, int id, String text) throws InterruptedException {
		// Polls first, then asserts, so a timeout reports the text actually shown.
		AppTestUtil.idleUntil(() -> text.equals(text(a, id)), WAIT);
		assertEquals(text, text(a, id));
	}

	/** Waits for a state of the device with each text, in the order of its fields. */
	private static void awaitDevice(int from, String... texts) throws InterruptedException {
		String regex = "^state ";
		for (String text : texts)
			regex += ".*" + Pattern.quote(text);
		// The failure message lists the device lines printed since the mark.
		assertNotNull("device: " + DeviceProcess.since(lines, from), DeviceProcess.awaitLine(lines, from, regex, WAIT));
	}
}
