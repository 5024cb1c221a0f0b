/*
 * Two-button chooser that returns a "hcmutevalue" string to the caller under MADE_SET_HCMUTE and
 * closes. The open button sends "0" and the close button sends "1". Back closes without setting a
 * result.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welvero.jds.util.Contents;

/**
 * 设置静电
 * 
 * @ClassName: SetHcmuteActivity
 */
public class SetHcmuteActivity extends Activity {

	private Button open, close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sethcmute);
		open = (Button) findViewById(R.id.made_hcmute_open);
		close = (Button) findViewById(R.id.made_hcmute_close);
		close.setOnClickListener(new BtnLeftRightListener());
		open.setOnClickListener(new BtnLeftRightListener());

	}

	/**
	 * No result is set here, so the caller gets the default Activity result, RESULT_CANCELED.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One listener class serves both buttons and dispatches on view id. Any other id would return
	 * an intent without the extra.
	 */
	class BtnLeftRightListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.made_hcmute_open:
				intent.putExtra("hcmutevalue", "0");
				break;
			case R.id.made_hcmute_close:
				intent.putExtra("hcmutevalue", "1");
				break;
			}
			SetHcmuteActivity.this.setResult(Contents.MADE_SET_HCMUTE, intent);
			finish();
		}

	}
}
