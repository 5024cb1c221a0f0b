/*
 * Robolectric tests for the rename and bind screens. The LAN rename keeps a two-way map in the
 * shared preferences: "lan" plus the device name points to its label, and "lan" plus the label
 * points back to the name. The WAN rename writes the label onto the device's database row. Bind
 * hands the typed name and code back to its caller, and both rename screens answer with fixed
 * result codes.
 */
package com.welvero.jds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.welvero.jds.pojo.Device;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.ShareDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RenameAndBindTest {

	@Before
	public void setUp() throws Exception {
		// Clears the shared preferences before each test, so lan keys written by one rename test
		// cannot show up in the next.
		AppTestUtil.resetShareData();
	}

	@Test
	public void lanRenameStoresBothKeys() {
		Activity a = Robolectric.buildActivity(LanDecevieRenameActivity.class,
				new Intent().putExtra("diviceName", "ac1")).setup().get();
		((EditText) a.findViewById(R.id.lanrename)).setText("bedroom");
		a.findViewById(R.id.lanRenameSure).performClick();
		SharedPreferences p = ShareDataUtil.getInstans(a);
		// Both directions are stored, lanac1 to bedroom and lanbedroom back to ac1, and the screen
		// then answers with code 37.
		assertEquals("bedroom", p.getString("lanac1", null));
		assertEquals("ac1", p.getString("lanbedroom", null));
		assertEquals(37, shadowOf(a).getResultCode());
	}

	@Test
	public void aSecondLanRenameDropsTheOldName() {
		// The second rename opens the screen by its current label, "bedroom", yet the new label
		// must land on lanac1, so the screen has to follow lanbedroom back to ac1 and remove the
		// stale reverse key.
		lanRename("ac1", "bedroom");
		SharedPreferences p = ShareDataUtil.getInstans(lanRename("bedroom", "kitchen"));
		assertEquals("kitchen", p.getString("lanac1", null));
		assertEquals("ac1", p.getString("lankitchen", null));
		assertNull(p.getString("lanbedroom", null));
	}

	/**
	 * Opens the LAN rename screen for a name, types the new label and confirms, then returns the
	 * screen so its preferences can be read.
	 */
	private static Activity lanRename(String name, String to) {
		Activity a = Robolectric.buildActivity(LanDecevieRenameActivity.class, new Intent().putExtra("diviceName", name)).setup().get();
		((EditText) a.findViewById(R.id.lanrename)).setText(to);
		a.findViewById(R.id.lanRenameSure).performClick();
		return a;
	}

	@Test
	public void lanRenameRefusesAnEmptyName() {
		Activity a = Robolectric.buildActivity(LanDecevieRenameActivity.class,
				new Intent().putExtra("diviceName", "ac1")).setup().get();
		// With nothing typed, a toast asks for a name, the screen stays open and no key is
		// written.
		a.findViewById(R.id.lanRenameSure).performClick();
		assertEquals(a.getString(R.string.input_setting_name), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(ShareDataUtil.getInstans(a).getString("lanac1", null));
	}

	@Test
	public void wanRenameStoresTheLabelOnTheDeviceRow() {
		Activity a = Robolectric.buildActivity(WanDeceiveRenameActivity.class,
				new Intent().putExtra("diviceName", "old label")).setup().get();
		// The row is inserted only after the screen is built, so the test passes only if the
		// lookup of "old label" happens on the click.
		DeviceDAO dao = new DeviceDAO(a);
		Device d = new Device();
		d.setName("#hisense_aircondition.ac3");
		d.setRename("old label");
		dao.insertDevice(d);
		((EditText) a.findViewById(R.id.deviceReName)).setText("hall");
		a.findViewById(R.id.RenameSure).performClick();
		// Looked up by its new label, the row still carries the full device name, and the screen
		// answers with code 36.
		assertEquals("#hisense_aircondition.ac3", dao.deviceByRenName("hall").getName());
		assertEquals(36, shadowOf(a).getResultCode());
	}

	@Test
	public void wanBindReturnsNameAndCode() {
		Activity a = Robolectric.buildActivity(WanDeceiveBindActivity.class).setup().get();
		((EditText) a.findViewById(R.id.bind_deceivename)).setText("ac5");
		((EditText) a.findViewById(R.id.bind_deceivecode)).setText("8888");
		// Bind returns both fields as typed, the code as a string.
		a.findViewById(R.id.bind_sure).performClick();
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("ac5", r.getStringExtra("devicebindName"));
		assertEquals("8888", r.getStringExtra("bindcode"));
	}
}
