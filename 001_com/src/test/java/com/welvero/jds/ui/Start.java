package com.welvero.jds.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltenor.base.ProviderRemoteService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubs.device.DeviceProcess;
import stubs.device.LanDevice;
import stubs.host.Host;
import stubs.host.ShadowTargetSdkContextImpl;

/**
 * The README's start (start.sh runs it, not the tests): the app as a phone runs it, under Robolectric.
 * The air conditioner's stand-in joins the LAN (127.0.0.2, "aircon1"), the phone does its part (Host),
 * the manifest's launcher activity starts and so does each activity started on top of it; then it
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdkContextImpl.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device process's output lines land here; a copy-on-write list can be read by
		// awaitLine while another thread appends to it.
		List<String> lines = new CopyOnWriteArrayList<String>();
		Process device = DeviceProcess.start(LanDevice.class, lines, "127.0.0.2", "aircon1", "aircondition");
		ServiceController<ProviderRemoteService> stack = null;
		try {
			// Nothing on the phone side starts until the device has printed its ready line,
			// searched from the first line, waiting up to 30 s.
			DeviceProcess.awaitLine(lines, 0, "^ready ", 30000);
			Host.wifiOn(app);
			stack = Host.startStack(app);
			Activity top = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			// the screen settles: each activity started on top is shown
			long end = System.currentTimeMillis() + 3000;
			// The loop always runs the full 3 s. Each pass drains the main looper, then launches
			// any activity started meanwhile, so a chain of starts is followed and top ends as the
			// last one.
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null)
					top = launch(next);
				// The pause lets the device and the stack's threads make progress between idles.
				Thread.sleep(50);
			}
			StringBuilder screen = new StringBuilder("\n=== the screen: " + top.getClass().getName() + " ===\n");
			print(top.getWindow().getDecorView(), screen);
			System.out.println(screen);
		} finally {
			// The device process is stopped even when the run fails; the stack is destroyed only
			// if it got started.
			DeviceProcess.stop(device);
			if (stack != null)
				stack.destroy();
		}
	}

	private static Activity launch(Intent intent) throws Exception {
		// The intent must name a component: its class name picks the activity, and setup takes it
		// through create, start, resume and visible.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Each shown text view (buttons and fields too) under view, by its id's name. */
	private static void print(View view, StringBuilder screen) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// getResourceEntryName needs a real id, so text views without one are left out, though
		// their children are still walked.
		if (view instanceof TextView && view.getId() != View.NO_ID)
			screen.append("  ").append(view.getResources().getResourceEntryName(view.getId())).append(" (")
					.append(view.getClass().getSimpleName()).append("): ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), screen);
		}
	}
}
