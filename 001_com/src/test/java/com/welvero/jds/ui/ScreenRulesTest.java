/*
 * Robolectric tests of the main screen's dialogs and of the rules other screens depend on:
 * SmartActivity's mode and temperature suggestion, RandomUtil's timer arithmetic, how a preset's
 * mute and speed interact, new timer slots, the popup's size, weather icons, and the contrast of
 * colours and text. Some tests share state with the screens through the shared preferences, which
 * are reset before each test, through the device database, and through the static
 * Contents.DEVICE_NAME, which is set before the preset and timer screens are opened. Helpers build
 * a screen, click it or feed it a result, and reduce what it returns or stores to a short string
 * to compare.
 */
package com.welvero.jds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvero.jds.igrs.widwet.ErrorAdapter;
import com.welvero.jds.igrs.widwet.MyElistAdapter;
import com.welvero.jds.pojo.Device;
import com.welvero.jds.pojo.DeviceCustom;
import com.welvero.jds.pojo.ErrorLog;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ImgResourceUtil;
import com.welvero.jds.util.JsonUtil;
import com.welvero.jds.util.PopupWindowUtil;
import com.welvero.jds.util.RandomUtil;
import com.welvero.jds.util.ShareDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's dialogs and About, and the rules the screens rest on: smart mode, timer times, presets, weather icons, colours. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
	/**
	 * One minute in milliseconds, used both to truncate clock time and to step it.
	 */
	private static final long MINUTE = 60000;

	@Before
	public void reset() throws Exception {
		AppTestUtil.resetShareData();
	}

	@Test
	public void wifiOffOffersItsSettingsAboutShowsTheVersionAndBackAsksToExit() throws Exception {
		// Wi-Fi is switched off so that the main screen raises its network-error dialog.
		Context app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// With veryflag false, the main screen starts another screen at once; taking that intent
		// off the queue leaves the settings and About intents next.
		ShareDataUtil.getInstans(app).edit().putBoolean("veryflag", false).commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(a).getNextStartedActivity(); // LoginActivity
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.network_error), shadowOf(wifi).getMessage());
		wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, so the Wi-Fi settings intent is
		// there to read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		a.findViewById(R.id.rlayout_right3).performClick();
		// The About screen is built from the intent the main screen started, and it must show
		// v1.0.
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.ver)).getText().toString());

		// Back does not leave at once: it asks first, and only the exit dialog's positive button
		// finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.exit), shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/** SmartActivity's suggestion for outdoor, humidity and indoor: "model temperature", null for none. */
	private static String smart(String out, String sd, String in) {
		Intent given = new Intent().putExtra("Temp", out).putExtra("sd", sd).putExtra("findoor", in);
		Activity a = Robolectric.buildActivity(SmartActivity.class, given).setup().get();
		a.findViewById(R.id.smartChoice).performClick();
		Intent r = shadowOf(a).getResultIntent();
		// A missing result intent means no suggestion; -1 in the string would show that an extra
		// is missing.
		return r == null ? null : r.getIntExtra("model", -1) + " " + r.getIntExtra("temperature", -1);
	}

	@Test
	public void smartModeCoolsDriesOrHeatsByTheTable() {
		// Arguments are outdoor, humidity, indoor. At 19℃ and 90%, an indoor 17 gives model 1 at
		// 23 but 18 gives nothing; 30℃ at 54% with 25 indoors gives nothing, while 55% with 18
		// indoors gives model 3 at 25.
		assertEquals("2 26", smart("20℃", "10%", "26℃"));
		assertEquals("3 25", smart("30℃", "55%", "18℃"));
		assertNull(smart("30℃", "54%", "25℃"));
		assertEquals("1 23", smart("19℃", "90%", "17℃"));
		assertNull(smart("19℃", "90%", "18℃"));
	}

	private static long thisMinute() {
		// Integer division drops the seconds; for example, 125000 ms becomes 120000, the start of
		// its minute.
		return System.currentTimeMillis() / MINUTE * MINUTE;
	}

	@Test
	public void timerTimesCountFromThisMinuteAndPassedTimesGoToTomorrow() {
		long now, ahead, past, open, reopen, later, on, off;
		// Repeated until the minute has not changed during the calls, so every result is measured
		// against the same now.
		do {
			now = thisMinute();
			ahead = RandomUtil.timeCha(now + 90 * MINUTE);
			past = RandomUtil.timeCha(now - 10 * MINUTE);
			open = RandomUtil.open(String.valueOf(now + 24 * 60 * MINUTE));
			reopen = RandomUtil.open(String.valueOf(now - 25 * 60 * MINUTE));
			later = RandomUtil.open(String.valueOf(now - 23 * 60 * MINUTE));
			on = RandomUtil.bijiao(now + MINUTE);
			off = RandomUtil.bijiao(now);
		} while (now != thisMinute());
		assertEquals(90, ahead);
		// Ten minutes ago falls tomorrow: 24 * 60 - 10 = 1430 minutes ahead.
		assertEquals(1430, past);
		// a time of day still to come is today's, whatever its date; one passed is tomorrow's
		assertEquals(now, open);
		// 23 hours ago is one hour ahead as a time of day, so it falls today, at now plus 60
		// minutes.
		assertEquals(now + 60 * MINUTE, later);
		// 25 hours ago is one hour behind as a time of day, so it falls tomorrow; Calendar adds
		// the day and takes off the hour.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(now);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.add(Calendar.HOUR_OF_DAY, -1);
		assertEquals(tomorrow.getTimeInMillis(), reopen);
		// a timer whose time has come is over (0)
		assertEquals(1, on);
		assertEquals(0, off);
	}

	@Test
	public void aMutedPresetRunsLowAndAnotherSpeedEndsMute() {
		Context app = RuntimeEnvironment.getApplication();
		DeviceDAO dao = new DeviceDAO(app);
		Device device = new Device();
		// The stored device name is built by DeviceNameStringUtils, while Contents.DEVICE_NAME
		// holds the short form "ac1".
		device.setName(RandomUtil.DeviceNameStringUtils("ac1"));
		dao.insertDevice(device);
		Contents.DEVICE_NAME = "ac1";
		// The preset links to the device through the row's database id, kept as a string for the
		// DAO's lookups.
		String id = String.valueOf(dao.deviceByName(device.getName()).getId());
		DeviceCustom custom = new DeviceCustom();
		custom.setDeviceId(Integer.parseInt(id));
		custom.setName("1");
		custom.setModel("4");
		custom.setMute("0");
		custom.setSpleed("0");
		custom.setTemp("25");
		custom.setWindleftright("0");
		custom.setWindupdown("1");
		dao.addDeviceCustom(custom);
		// Preset 1 starts with mute off and speed 0, and the preset screen is opened at position
		// 1.
		Intent in = new Intent().putExtra("position", 1).putExtra("requestBean", JsonUtil.createQueryBean());
		Activity made = Robolectric.buildActivity(CustomMadeActivity.class, in).setup().get();
		// mute on forces low speed (2); low speed keeps mute, another speed ends it
		assertEquals("1 2", result(made, R.id.made_sethcmute, 44, "hcmutevalue", "1", dao, id));
		assertEquals("1 2", result(made, R.id.made_setspeed, 40, "spleedID", "2", dao, id));
		assertEquals("0 3", result(made, R.id.made_setspeed, 40, "spleedID", "3", dao, id));
	}

	/** Answers the screen a button of the preset opens; gives the stored preset's "mute speed". */
	private static String result(Activity made, int button, int code, String key, String value, DeviceDAO dao, String id) {
		made.findViewById(button).performClick();
		// Delivers the answer a picker would give, under the request code the preset screen uses
		// for that button, then reads the preset back from the database.
		shadowOf(made).receiveResult(shadowOf(made).getNextStartedActivity(), code, new Intent().putExtra(key, value));
		DeviceCustom stored = dao.deviceCustomByNameAndId(id, "1");
		return stored.getMute() + " " + stored.getSpleed();
	}

	/** SharedActivity on a timer slot of device ac8 that has no stored row yet. */
	private static Activity newSlot(int position) {
		Device device = new Device();
		device.setName(RandomUtil.DeviceNameStringUtils("ac8"));
		new DeviceDAO(RuntimeEnvironment.getApplication()).insertDevice(device);
		Contents.DEVICE_NAME = "ac8";
		// The position picks the timer slot; ac8 has no stored row for it yet.
		return Robolectric.buildActivity(SharedActivity.class, new Intent().putExtra("position", position)).setup().get();
	}

	@Test
	public void aNewTimerSlotIsStoredUnderItsOwnNumber() {
		DeviceDAO dao = new DeviceDAO(newSlot(3));
		// The new row is stored under its slot number, 3.
		assertEquals("3", dao.deviceShareByNameAndID(dao.deviceByName(RandomUtil.DeviceNameStringUtils("ac8")).getId(), "3").getName());
	}

	@Test
	public void aNewTimerSlotShowsItsStoredPowerOff() {
		Activity a = newSlot(1);
		// A new slot shows power off.
		assertEquals(a.getString(R.string.setting_Refresh_close), ((TextView) a.findViewById(R.id.openorclose)).getText().toString());
	}

	@Test
	public void thePopupFillsTheWindow() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PopupWindow p = PopupWindowUtil.makePopupWindow(a, new LinearLayout(a), true);
		// The popup must cover the window in both directions.
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, p.getWidth());
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, p.getHeight());
	}

	@Test
	public void theWeatherIconIsThatOfTheFirstWeatherNamed() {
		// A compound forecast takes the icon of the weather it names first, and a single one takes
		// its own icon.
		assertEquals(R.drawable.zhongyu, ImgResourceUtil.getWherther("中雨转小雨"));
		assertEquals(R.drawable.qing, ImgResourceUtil.getWherther("晴"));
	}

	/** WCAG contrast ratio of two colours. */
	private static double contrast(int a, int b) {
		double la = Color.luminance(a), lb = Color.luminance(b);
		// WCAG ratio: the lighter luminance plus 0.05 over the darker plus 0.05; black on white
		// gives 1.05 / 0.05 = 21, and equal colours give 1.
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void speedSquaresStandOutFromTheWindowAndListRowsCanBeRead() {
		// the timer screen drawn: each speed's square shows on its window, in a colour of its own
		Activity a = Robolectric.buildActivity(SharedActivity.class).setup().get();
		View decor = a.getWindow().getDecorView();
		// Native graphics mode lets the decor view draw into a real bitmap, and its bottom-right
		// pixel is taken as the window background.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		int window = shot.getPixel(shot.getWidth() - 1, shot.getHeight() - 1);
		Set<Integer> speeds = new HashSet<Integer>();
		for (int speed = 1; speed <= 3; speed++) {
			// Each speed icon's top-left pixel is taken as its square's colour. It must reach 3:1
			// against the window and differ from the other two, so the set holds three.
			int square = ((BitmapDrawable) a.getDrawable(ImgResourceUtil.getSpeedById(speed))).getBitmap().getPixel(0, 0);
			assertTrue("speed " + speed, contrast(square, window) >= 3);
			speeds.add(square);
		}
		assertEquals(3, speeds.size());
		// the fault list's rows (grey and white) and the settings list's rows (closed and open): text at 4.5:1
		ErrorAdapter faults = new ErrorAdapter(a, new ArrayList<ErrorLog>(Arrays.asList(new ErrorLog("1", "a"), new ErrorLog("2", "b"))), "1", "", "0", "0", "0", "0");
		MyElistAdapter settings = new MyElistAdapter(a);
		for (int i = 0; i < 2; i++) {
			View row = faults.getView(i, null, null);
			for (int id : new int[] { R.id.errName, R.id.zhengchang, R.id.guzhang })
				assertTrue(contrast(((TextView) row.findViewById(id)).getCurrentTextColor(), ((ColorDrawable) row.getBackground()).getColor()) >= 4.5);
			// Group 0 is drawn collapsed, then expanded; its background is a bitmap, sampled at
			// its first pixel.
			row = settings.getGroupView(0, i == 1, null, null);
			int background = ((BitmapDrawable) row.getBackground()).getBitmap().getPixel(0, 0);
			for (int id : new int[] { R.id.test, R.id.test_flag })
				assertTrue(contrast(((TextView) row.findViewById(id)).getCurrentTextColor(), background) >= 4.5);
		}
	}
}
