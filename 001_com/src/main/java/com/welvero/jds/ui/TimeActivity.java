package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.welvero.jds.util.Contents;

import java.util.Calendar;

/**
 * Time picker for a timer slot. Starts at the current time and returns ints "hours" and "minus"
 * with result code MODE_TIME; back returns no data.
 */
public class TimeActivity extends Activity {
	private NumberPicker hour, mins;
	private Button tempQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_layout);
		hour = (NumberPicker) findViewById(R.id.hour);
		mins = (NumberPicker) findViewById(R.id.mins);
		tempQ = (Button) findViewById(R.id.tempQ);

		// Opens on the current hour and minute; hours run 0 to 23 with no AM/PM.
		Calendar now = Calendar.getInstance();
		hour.setMinValue(0);
		hour.setMaxValue(23);
		hour.setValue(now.get(Calendar.HOUR_OF_DAY));
		mins.setMinValue(0);
		mins.setMaxValue(59);
		mins.setValue(now.get(Calendar.MINUTE));

		tempQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The caller reads these exact keys; "minus" carries the minutes, 0 to 59.
				i.putExtra("hours", hour.getValue());
				i.putExtra("minus", mins.getValue());
				// SharedActivity checks the result code, not the request code.
				setResult(Contents.MODE_TIME, i);
				finish();
			}
		});
	}
}
