/*
 * Covers LoginActivity's activation screen: a code that does not match is refused with a toast and
 * leaves the "veryflag" preference false, a Wi-Fi connection that reports no MAC still opens the
 * screen with an empty label, and the scan button finishes at once with result code 29 and flag
 * false. ShareDataUtil's cached preferences are reset before each test so the flag is read from
 * this test's application.
 */
package com.welvero.jds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvero.jds.util.ShareDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

/** The activation code stays in force: a wrong code is refused and nothing is written. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestUtil.resetShareData();
	}

	@Test
	public void wrongCodeIsRefusedAndVeryflagStaysUnset() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The label must not show a colon-separated MAC address.
		assertFalse(((TextView) a.findViewById(R.id.mac)).getText().toString().contains(":"));
		((EditText) a.findViewById(R.id.bind_deceivename)).setText("0000000000");
		a.findViewById(R.id.bind_sure).performClick();
		assertEquals(a.getString(R.string.password_not_sure), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Reading with default false passes both when the key is absent and when false was
		// written; either way no true was stored.
		assertFalse(ShareDataUtil.getInstans(a).getBoolean("veryflag", false));
	}

	@Test
	public void opensWhenWifiReportsNoMac() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(null);
		// The null MAC is set on the Wi-Fi manager before the activity is built, so onCreate sees
		// it.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((TextView) a.findViewById(R.id.mac)).getText().toString());
	}

	@Test
	public void scanReturnsCodeLoginWithoutFlag() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.bind_saomiao).performClick();
		assertTrue(a.isFinishing());
		assertEquals(29, shadowOf(a).getResultCode());
		// The default true makes a missing extra fail, so false must actually be sent.
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("flag", true));
	}
}
