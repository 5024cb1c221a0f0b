/*
 * Wind-direction picker with eight buttons. Each button maps to an integer index that is returned
 * under "updown" with result code WINDUPDOWN before the screen closes. The activity does not
 * override onKeyDown, so Back follows the default Activity behaviour and sets no result.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.welvero.jds.util.Contents;

/**
 * 设置风向
 * 
 */
public class SetUpDownActivity extends Activity {
	private ImageView windNow;
	private Button wind_sx1, wind_sx2, wind_sx3, wind_sx4, wind_sx5, wind_sx6,
			wind_sx7, wind_sx8;

	/**
	 * Holds the last chosen index and persists across clicks. It starts at 0 until a button is
	 * handled.
	 */
	private int id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setwind);
		wind_sx1 = (Button) findViewById(R.id.wind_sx1);
		wind_sx2 = (Button) findViewById(R.id.wind_sx2);
		wind_sx3 = (Button) findViewById(R.id.wind_sx3);
		wind_sx4 = (Button) findViewById(R.id.wind_sx4);
		wind_sx5 = (Button) findViewById(R.id.wind_sx5);
		wind_sx6 = (Button) findViewById(R.id.wind_sx6);
		wind_sx7 = (Button) findViewById(R.id.wind_sx7);
		wind_sx8 = (Button) findViewById(R.id.wind_sx8);
		wind_sx1.setOnClickListener(new BtnClickListener());
		wind_sx2.setOnClickListener(new BtnClickListener());
		wind_sx3.setOnClickListener(new BtnClickListener());
		wind_sx4.setOnClickListener(new BtnClickListener());
		wind_sx5.setOnClickListener(new BtnClickListener());
		wind_sx6.setOnClickListener(new BtnClickListener());
		wind_sx7.setOnClickListener(new BtnClickListener());
		wind_sx8.setOnClickListener(new BtnClickListener());

	}

	class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The mapping is offset from the button numbers: wind_sx1 to wind_sx6 give 2 to 7,
			// wind_sx7 gives 0 and wind_sx8 gives 1. For example, wind_sx3 yields 4. An unmatched
			// id keeps the previous value.
			switch (v.getId()) {
			case R.id.wind_sx1:
				id = 2;
				break;
			case R.id.wind_sx2:
				id = 3;
				break;
			case R.id.wind_sx3:
				id = 4;
				break;
			case R.id.wind_sx4:
				id = 5;
				break;
			case R.id.wind_sx5:
				id = 6;
				break;
			case R.id.wind_sx6:
				id = 7;
				break;
			case R.id.wind_sx7:
				id = 0;
				break;
			case R.id.wind_sx8:
				id = 1;
				break;
			}
			Intent i = new Intent();
			// Sent as an int extra, unlike the string extras used by the other pickers.
			i.putExtra("updown", id);
			SetUpDownActivity.this.setResult(Contents.WINDUPDOWN, i);
			finish();
		}
	}
}
