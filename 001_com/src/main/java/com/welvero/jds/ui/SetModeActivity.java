/*
 * Mode picker whose behaviour is configured by the launching intent. "modetype" becomes the result
 * code, "currenmode" is shown as an image, and "flag" hides the current-mode row. Each of the five
 * buttons returns an intent with "type" 2, a "setmode" code string and a localized label, then
 * closes.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvero.jds.util.ImgResourceUtil;

/**
 * @文件名称: SetModeActivity.java
 * @文件描述: 设置模式
 */
public class SetModeActivity extends Activity {

	private Button auto, refhot, refcode, deh, blast;
	private LinearLayout lincurrenmode;
	private boolean flag;
	/**
	 * Shared by all listener instances. Each click replaces it with a fresh Intent before filling
	 * it.
	 */
	private Intent intent;
	private int resultValue;
	private ImageView currenmode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setmode);
		currenmode = (ImageView) findViewById(R.id.currenmode);
		auto = (Button) findViewById(R.id.setmode_auto);
		refhot = (Button) findViewById(R.id.setmode_refhot);
		refcode = (Button) findViewById(R.id.setmode_refcode);
		deh = (Button) findViewById(R.id.setmode_deh);
		blast = (Button) findViewById(R.id.setmode_blast);
		lincurrenmode = (LinearLayout) findViewById(R.id.lincurrenmode);
		// Defaults to -1 when the caller passes no "modetype". That value equals
		// Activity.RESULT_OK.
		resultValue = getIntent().getIntExtra("modetype", -1);
		// Defaults to 4, auto per the mode table below, and is turned by
		// ImgResourceUtil.getModeById into a value used as a background resource.
		int state = getIntent().getIntExtra("currenmode", 4);
		state = ImgResourceUtil.getModeById(state);
		currenmode.setBackgroundResource(state);
		// When the caller passes flag true, the current-mode row is hidden but still takes up its
		// layout space.
		flag = getIntent().getBooleanExtra("flag", false);
		if (flag)
			lincurrenmode.setVisibility(View.INVISIBLE);

		auto.setOnClickListener(new SetModeClick());
		refhot.setOnClickListener(new SetModeClick());
		refcode.setOnClickListener(new SetModeClick());
		deh.setOnClickListener(new SetModeClick());
		blast.setOnClickListener(new SetModeClick());

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class SetModeClick implements View.OnClickListener {

		public void onClick(View v) {
			// 0送风,1制热,2制冷,3除湿,4自动
			intent = new Intent();
			// Set to 2 for every button, so callers can tell this result apart from other pickers.
			intent.putExtra("type", 2);
			switch (v.getId()) {
			case R.id.setmode_auto:
				intent.putExtra("setmode", "4");
				intent.putExtra("modeo",
						SetModeActivity.this
								.getString(R.string.setting_wind_updown_aoto));
				break;
			case R.id.setmode_refhot:
				intent.putExtra("setmode", "1");
				intent.putExtra("modeo",
						SetModeActivity.this
								.getString(R.string.setting_hot_mode));
				break;
			case R.id.setmode_refcode:
				intent.putExtra("setmode", "2");
				intent.putExtra("modeo",
						SetModeActivity.this
								.getString(R.string.setting_cold_mode));
				break;
			case R.id.setmode_deh:
				intent.putExtra("setmode", "3");
				intent.putExtra("modeo",
						SetModeActivity.this
								.getString(R.string.setting_no_wet_mode));
				break;
			// The blast choice stores its label under "msg" rather than "modeo", so a caller
			// reading "modeo" finds nothing for this mode.
			case R.id.setmode_blast:
				intent.putExtra("setmode", "0");
				intent.putExtra("msg",
						SetModeActivity.this
								.getString(R.string.setting_flowing_mode));
				break;
			}
			// The result code is whatever the caller supplied as modetype, not a constant from
			// Contents.
			SetModeActivity.this.setResult(resultValue, intent);
			finish();
		}

	}
}
