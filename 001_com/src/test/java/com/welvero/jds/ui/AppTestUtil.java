package com.welvero.jds.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvero.jds.util.ShareDataUtil;

import java.lang.reflect.Field;

/** Test helpers: a fresh "sharedata" preference cache per test, and waiting on the main looper. */
final class AppTestUtil {

	private AppTestUtil() {
	}

	/** ShareDataUtil keeps its preferences in a static field: drop it so each test sees its own application. */
	static void resetShareData() throws Exception {
		// These names must match ShareDataUtil's static fields; a rename there makes this throw
		// NoSuchFieldException.
		for (String name : new String[] { "sharedpreferences", "shareconfig" }) {
			Field f = ShareDataUtil.class.getDeclaredField(name);
			f.setAccessible(true);
			// The target is null because the fields are static.
			f.set(null, null);
		}
	}

	interface Condition {
		boolean done();
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	static boolean idleUntil(Condition c, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.done())
				return true;
			// The pause lets work from other threads reach the main looper between passes.
			Thread.sleep(20);
		}
		// One last pass, so work posted just before the deadline still counts.
		shadowOf(Looper.getMainLooper()).idle();
		return c.done();
	}
}
