/*
 * Checks the result contracts of DeviceListActivity and FTempDeviceList: the "type" extra that
 * tells the caller what the user did, and the static Contents fields that DeviceListActivity sets
 * on a choice. These fields and ShareDataUtil's cached preferences are static, so setUp clears
 * them before each test and one test's choice cannot leak into the next.
 */
package com.welvero.jds.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ShareDataUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** DeviceListActivity (result 31) and FTempDeviceList (result 32) return their result types. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListsTest {

	@Before
	public void setUp() throws Exception {
		// Drops the cached preferences so this test's application supplies them.
		AppTestUtil.resetShareData();
		Contents.DEVICE_NAME = "";
		Contents.ISWAN = false;
	}

	/**
	 * Full device names go in as the "diviceName" list, together with an empty "changename", as
	 * the extras the screen starts with.
	 */
	private static Activity deviceList(String... names) {
		Intent in = new Intent().putStringArrayListExtra("diviceName", new ArrayList<String>(Arrays.asList(names)))
				.putExtra("changename", "");
		return Robolectric.buildActivity(DeviceListActivity.class, in).setup().get();
	}

	@Test
	public void choosingALanDeviceSetsItsShortName() {
		Activity a = deviceList("#hisense_aircondition.ac1", "#hisense_aircondition.ac2");
		// Taps the second row before confirming; the stored name is "ac2", without the prefix the
		// list was given.
		shadowOf((ListView) a.findViewById(R.id.lvdiviceList)).performItemClick(1);
		a.findViewById(R.id.onLineSure).performClick();
		assertEquals(31, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("type", 0));
		assertEquals("ac2", Contents.DEVICE_NAME);
	}

	@Test
	public void choosingAWanDeviceKeepsItsFullName() {
		Activity a = deviceList("#hisense_aircondition.ac1");
		// The WAN flag is written after the screen is set up, so it must be read when the confirm
		// button is clicked, not at start.
		ShareDataUtil.getInstans(a).edit().putBoolean("iswan#hisense_aircondition.ac1", true).commit();
		a.findViewById(R.id.onLineSure).performClick();
		assertEquals(true, Contents.ISWAN);
		assertEquals("#hisense_aircondition.ac1", Contents.DEVICE_NAME);
	}

	@Test
	public void longClickConfirmAsksToUnbind() {
		// The name carries capitals and a trailing space; the unbind name expected below is lower
		// case and trimmed.
		Activity a = deviceList("#hisense_aircondition.AC1 ");
		ListView lv = (ListView) a.findViewById(R.id.lvdiviceList);
		// The long-click listener is called directly, with no row view.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Unbinding is confirmed with the dialog's negative button.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs work posted by the click before the result is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("type", 0));
		assertEquals("#hisense_aircondition.ac1", shadowOf(a).getResultIntent().getStringExtra("unBindName"));
	}

	@Test
	public void bindForwardsNameAndCode() {
		Activity a = deviceList("#hisense_aircondition.ac1");
		a.findViewById(R.id.addbind).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(WanDeceiveBindActivity.class.getName(), started.getComponent().getClassName());
		// Feeds back a result with WanDeceiveBindActivity's result code and extras; the list must
		// hand both values on with type 2.
		shadowOf(a).receiveResult(started, Contents.WAN_DECEIVE_BIND,
				new Intent().putExtra("devicebindName", "ac9").putExtra("bindcode", "1234"));
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(2, r.getIntExtra("type", 0));
		assertEquals("ac9", r.getStringExtra("devicebindName"));
		assertEquals("1234", r.getStringExtra("bindcode"));
	}

	@Test
	public void lanListReturnsTheStoredIdOfTheChosenLabel() {
		Intent in = new Intent().putStringArrayListExtra("fDevice", new ArrayList<String>(Arrays.asList("kitchen")));
		Activity a = Robolectric.buildActivity(FTempDeviceList.class, in).setup().get();
		// The "lan" plus label preference maps the shown label "kitchen" to the id "ac7", and it
		// is written after setup, so the lookup happens on confirm.
		ShareDataUtil.getInstans(a).edit().putString("lankitchen", "ac7").commit();
		shadowOf((ListView) a.findViewById(R.id.lvdiviceList)).performItemClick(0);
		a.findViewById(R.id.lanchooseSure).performClick();
		// FTempDeviceList answers with result code 32, while DeviceListActivity answers with 31.
		assertEquals(32, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("type", 0));
		assertEquals("ac7", shadowOf(a).getResultIntent().getStringExtra("FdeviceNameId"));
	}
}
