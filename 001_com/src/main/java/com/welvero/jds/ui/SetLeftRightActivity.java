/*
 * Two-button chooser that returns a "leftrightvalue" string to the caller under MADE_SET_LEFTRIGHT
 * and closes. dingxiang sends "0" and saolue sends "1". Back closes without setting a result.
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

public class SetLeftRightActivity extends Activity {
	private Button dingxiang, saolue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setleftright);
		dingxiang = (Button) findViewById(R.id.made_leftright_dingxiang);
		saolue = (Button) findViewById(R.id.made_leftright_saolue);
		dingxiang.setOnClickListener(new BtnLeftRightListener());
		saolue.setOnClickListener(new BtnLeftRightListener());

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
	 * Both buttons share this listener class, which dispatches on view id. An unmatched id returns
	 * an intent without the extra.
	 */
	class BtnLeftRightListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.made_leftright_dingxiang:
				intent.putExtra("leftrightvalue", "0");
				break;
			case R.id.made_leftright_saolue:
				intent.putExtra("leftrightvalue", "1");
				break;
			}
			SetLeftRightActivity.this.setResult(Contents.MADE_SET_LEFTRIGHT, intent);
			finish();
		}

	}
}
