/*
 * Drives CityListChoice through its search box and list taps and checks that a chosen city, or a
 * province with no cities, finishes with result code 20 and its weather code in the "code" extra.
 * List rows are maps read by their "text_city_name" key, so each test finds a row by its name
 * rather than at a fixed position.
 */
package com.welvero.jds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityListChoiceTest {

	@SuppressWarnings("unchecked")
	private static String nameAt(ListView lv, int pos) {
		// Each adapter item is a map whose shown name sits under "text_city_name".
		return (String) ((Map<String, Object>) lv.getAdapter().getItem(pos)).get("text_city_name");
	}

	private static int find(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(nameAt(lv, i)))
				return i;
		// -1 when no row carries the name.
		return -1;
	}

	@Test
	public void searchFindsCityAndReturnsItsCode() {
		Activity a = Robolectric.buildActivity(CityListChoice.class).setup().get();
		((EditText) a.findViewById(R.id.edtseach)).setText("青岛");
		ListView lv = (ListView) a.findViewById(R.id.lvCity);
		// The search text narrows the list to exactly one row before the tap.
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		assertEquals(20, shadowOf(a).getResultCode());
		assertEquals("101120201", shadowOf(a).getResultIntent().getStringExtra("code"));
	}

	@Test
	public void provinceOpensItsCitiesThenACityReturns() {
		Activity a = Robolectric.buildActivity(CityListChoice.class).setup().get();
		// a search cleared again: the full list taps as before
		((EditText) a.findViewById(R.id.edtseach)).setText("青岛");
		((EditText) a.findViewById(R.id.edtseach)).setText("");
		ListView lv = (ListView) a.findViewById(R.id.lvCity);
		// A province tap keeps the screen open and replaces the rows with its cities, so the
		// city's position is looked up again afterwards.
		shadowOf(lv).performItemClick(find(lv, "山东"));
		assertFalse(a.isFinishing());
		int qd = find(lv, "青岛");
		assertTrue(qd >= 0);
		shadowOf(lv).performItemClick(qd);
		assertEquals("101120201", shadowOf(a).getResultIntent().getStringExtra("code"));
	}

	@Test
	public void provinceWithoutCitiesReturnsItsOwnCode() {
		Activity a = Robolectric.buildActivity(CityListChoice.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lvCity);
		// This province has no child cities, so a single tap finishes with the province's own
		// code.
		shadowOf(lv).performItemClick(find(lv, "北京"));
		assertEquals("101010100", shadowOf(a).getResultIntent().getStringExtra("code"));
	}
}
