/*
 * Starts DetectActivity with fault extras, waits on the main looper while it fills its error list,
 * then checks which outcome it reaches: the no-fault panel, or a FaultFaildActivity start carrying
 * the fault code and its name. Entries arrive over time, so each test polls with idleUntil for up
 * to eight seconds instead of idling once.
 */
package com.welvero.jds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvero.jds.pojo.ErrorLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DetectActivity lists en_errorcode.xml (13 entries, 101-104 only when flagged) and then decides. */
@RunWith(RobolectricTestRunner.class)
public class DetectActivityTest {

	/**
	 * Builds the six extras the screen is started with; only indoor, outdoor and defrost vary, and
	 * the other three stay at "0".
	 */
	private static Intent faults(String indoor, String outdoor, String defrost) {
		return new Intent().putExtra("faultcodeofindoor", indoor).putExtra("faultcodeofoutdoor", outdoor)
				.putExtra("hsdefrost", defrost).putExtra("hspreventcoldair", "0")
				.putExtra("hsremoveresheat", "0").putExtra("hsremoverescold", "0");
	}

	@Test
	public void noFaultShowsNoFaultPanel() throws Exception {
		final Activity a = Robolectric.buildActivity(DetectActivity.class, faults("0", "0", "0")).setup().get();
		// Polls until the no-fault panel shows, for at most 8000 ms.
		AppTestUtil.idleUntil(() -> a.findViewById(R.id.wuguzhang).getVisibility() == View.VISIBLE, 8000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.wuguzhang).getVisibility());
		assertEquals(a.getString(R.string.no_breakdown), ((TextView) ((ViewGroup) a.findViewById(R.id.wuguzhang)).getChildAt(0)).getText().toString());
		// With every flag "0" the four entries 101 to 104 are left out, so 13 minus 4 gives 9
		// rows.
		assertEquals(9, ((ListView) a.findViewById(R.id.lvErrorList)).getAdapter().getCount());
		// No fault screen may be started on this path.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void entriesQueuedTogetherAreAllListed() throws Exception {
		final DetectActivity a = Robolectric.buildActivity(DetectActivity.class, faults("0", "0", "0")).setup().get();
		AppTestUtil.idleUntil(() -> a.findViewById(R.id.wuguzhang).getVisibility() == View.VISIBLE, 8000);
		// Two entries are queued back to back with no looper run between them; both must still be
		// added, so 9 plus 2 gives 11.
		a.handler.sendMessage(a.handler.obtainMessage(0, new ErrorLog("E7", "a")));
		a.handler.sendMessage(a.handler.obtainMessage(0, new ErrorLog("E8", "b")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, ((ListView) a.findViewById(R.id.lvErrorList)).getAdapter().getCount());
	}

	@Test
	public void faultCodeOpensFaultScreenWithItsName() throws Exception {
		// Indoor code "5" is the fault, and defrost "1" flags one of the 101 to 104 entries.
		final Activity a = Robolectric.buildActivity(DetectActivity.class, faults("5", "0", "1")).setup().get();
		final Intent[] next = new Intent[1];
		// The started intent is stored in an array because the lambda cannot assign a local
		// variable.
		AppTestUtil.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 8000);
		assertEquals(FaultFaildActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("5", next[0].getStringExtra("code1"));
		// The name is taken from the English error table for code 5.
		assertEquals("Indoor/outdoor communication fault", next[0].getStringExtra("code3"));
		// 9 base rows plus the one defrost entry gives 10.
		assertEquals(10, ((ListView) a.findViewById(R.id.lvErrorList)).getAdapter().getCount());
	}
}
