/*
 * Robolectric tests that open each picker screen with the extras its caller would pass, press a
 * choice or confirm button, and read back the result code and extras the screen finishes with. The
 * set-mode and speed screens must echo the request code they were handed. The temperature and time
 * screens answer under fixed codes of their own.
 */
package com.welvero.jds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The picker screens return what was chosen under the result code their caller gives or expects. */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

	@Test
	public void setModeReturnsChosenModeUnderModetype() {
		// modetype is also the result code, so the screen must answer with 34, the value it was
		// given; currenmode is passed as a caller would pass it.
		Intent in = new Intent().putExtra("modetype", 34).putExtra("currenmode", 2);
		Activity a = Robolectric.buildActivity(SetModeActivity.class, in).setup().get();
		a.findViewById(R.id.setmode_refhot).performClick();
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(34, s.getResultCode());
		// The hot-mode button answers with mode "1" as a string and puts its label under modeo.
		assertEquals("1", s.getResultIntent().getStringExtra("setmode"));
		assertEquals(a.getString(R.string.setting_hot_mode), s.getResultIntent().getStringExtra("modeo"));
	}

	@Test
	public void setModeBlastReturnsItsLabelAsMsg() {
		Activity a = Robolectric.buildActivity(SetModeActivity.class, new Intent().putExtra("modetype", 34)).setup().get();
		a.findViewById(R.id.setmode_blast).performClick();
		Intent r = shadowOf(a).getResultIntent();
		// Blast answers "0"; its label is read here from msg.
		assertEquals("0", r.getStringExtra("setmode"));
		assertEquals(a.getString(R.string.setting_flowing_mode), r.getStringExtra("msg"));
	}

	@Test
	public void speedReturnsChosenSpeedUnderSpeedtype() {
		Activity a = Robolectric.buildActivity(SpleedActivity.class, new Intent().putExtra("speedtype", 35)).setup().get();
		a.findViewById(R.id.spLow).performClick();
		ShadowActivity s = shadowOf(a);
		// The speed screen echoes speedtype, 35, as its result code, and the low button gives "2"
		// as a string.
		assertEquals(35, s.getResultCode());
		assertEquals("2", s.getResultIntent().getStringExtra("spleedID"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tempPreselectsDegreeAndReturnsTemps() {
		// The degree extra carries the unit sign, and the picker must open on the index that
		// ResultTemp maps back to 27.
		Activity a = Robolectric.buildActivity(TempActivity.class, new Intent().putExtra("degree", "27℃")).setup().get();
		NumberPicker p = (NumberPicker) a.findViewById(R.id.hour);
		assertEquals(27, com.welvero.jds.util.ResultTempValue.ResultTemp(p.getValue()));
		// the picker's own field shows the chosen temperature (drawn as on a phone)
		assertEquals("27℃", ((TextView) p.getChildAt(0)).getText().toString());
		// At the top of the picker's range, confirming with tempQ answers code 41 with 32 degrees
		// as an int extra.
		p.setValue(p.getMaxValue());
		a.findViewById(R.id.tempQ).performClick();
		assertEquals(41, shadowOf(a).getResultCode());
		assertEquals(32, shadowOf(a).getResultIntent().getIntExtra("temps", 0));
	}

	@Test
	public void timeReturnsHoursAndMinutesWithModeTime() {
		// Started with no extras; after 7 and 45 are set on the pickers, the result comes under 52
		// with both values as ints in hours and minus.
		Activity a = Robolectric.buildActivity(TimeActivity.class).setup().get();
		((NumberPicker) a.findViewById(R.id.hour)).setValue(7);
		((NumberPicker) a.findViewById(R.id.mins)).setValue(45);
		a.findViewById(R.id.tempQ).performClick();
		ShadowActivity s = shadowOf(a);
		assertEquals(52, s.getResultCode());
		assertEquals(7, s.getResultIntent().getIntExtra("hours", -1));
		assertEquals(45, s.getResultIntent().getIntExtra("minus", -1));
	}
}
