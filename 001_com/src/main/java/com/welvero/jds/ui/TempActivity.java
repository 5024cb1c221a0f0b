/*
 * Shows one wheel of fifteen temperature labels, starts it at the caller's "degree" text and, on
 * confirm, returns the chosen degree through the activity result before closing.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ResultTempValue;

/**
 * Temperature picker, 18 to 32 ℃. Preselects the "degree" extra ("25℃") and returns the chosen
 * degree as int "temps"; back returns no data.
 */
public class TempActivity extends Activity {
	/**
	 * Bound to the layout view with id hour; its value is converted back to a degree with
	 * ResultTemp only when the button is pressed.
	 */
	private NumberPicker degree;
	private Button tempQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.temp_layout);
		degree = (NumberPicker) findViewById(R.id.hour);
		tempQ = (Button) findViewById(R.id.tempQ);

		// The picker holds the index 0 to 14 that ResultTempValue maps to 18 to 32 ℃.
		degree.setMinValue(0);
		degree.setMaxValue(14);
		// Labels come from the same ResultTemp mapping used on confirm, so the shown text and the
		// returned degree always match.
		String[] labels = new String[15];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ResultTempValue.ResultTemp(i) + "℃";
		degree.setDisplayedValues(labels);
		// Default kept when the extra is absent or unparsable.
		int temp = 25;
		try {
			// For example "26℃" becomes "26" and then 26; a missing extra throws
			// NullPointerException, and text that is not a number throws NumberFormatException,
			// both caught below.
			temp = Integer.parseInt(getIntent().getStringExtra("degree")
					.replace("℃", "").trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		degree.setValue(ResultTempValue.ResultTempId(temp));

		tempQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Read at click time, so the wheel's last position is what goes back.
				i.putExtra("temps", ResultTempValue.ResultTemp(degree.getValue()));
				setResult(Contents.MADE_SET_DEGREE, i);
				finish();
			}
		});
	}
}
