/*
 * Checks the two ways the service starts without a bind. A boot-completed broadcast must start
 * ProviderRemoteService and copy the stored boot_auto_completed preference into its auto_completed
 * extra. Launching IGRSBaseServiceEntry with its action must start the service and leave the
 * activity finishing.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ways the stack's service is started besides the app's bind: boot and the entry action. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "app/AndroidManifest.xml")
public class StackEntryTest {

	@Test
	public void bootStartsTheServiceWithTheStoredAutoCompleted() {
		Application app = RuntimeEnvironment.getApplication();
		// what request 47 stores when the LAN is asked for
		app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).edit().putBoolean("boot_auto_completed", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered through the main looper, so the receiver runs only after this
		// idle.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(ProviderRemoteService.class.getName(), started.getComponent().getClassName());
		// The extra defaults to false here, so true can only come from the preference stored
		// above.
		assertTrue(started.getBooleanExtra("auto_completed", false));
	}

	@Test
	public void entryActionStartsTheServiceAndCloses() {
		Application app = RuntimeEnvironment.getApplication();
		// the action IndependecServiceController offers when the service is not running
		Activity activity = Robolectric.buildActivity(IGRSBaseServiceEntry.class, new Intent("IGRSBaseServiceEntry.foo"))
				.setup().get();
		// getNextStartedService takes the oldest start the shadow recorded, which is the one the
		// entry activity made during setup.
		assertEquals(ProviderRemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
