/*
 * Gates the app on an unlock code derived from the device's Wi-Fi MAC address. onCreate shows the
 * MAC with colons removed and lowercased. The submit button recomputes the expected code and
 * compares it with the typed text. On a match it stores "veryflag" true in shared preferences and
 * returns CODELOGIN with flag true. The scan button returns CODELOGIN with flag false and does no
 * check. Back is swallowed, so the screen is left only through one of the two buttons.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvero.jds.util.Contents;
import com.welvero.jds.util.MD5;
import com.welvero.jds.util.ShareDataUtil;

public class LoginActivity extends Activity {
	private EditText edtCode;
	private Button btnSubmie, btnScan;
	private WifiInfo mac;
	private WifiManager macwifi;
	private android.content.SharedPreferences share;
	private TextView tvMac;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.login);
		share = ShareDataUtil.getInstans(this);
		edtCode = (EditText) findViewById(R.id.bind_deceivename);
		btnSubmie = (Button) findViewById(R.id.bind_sure);
		btnScan = (Button) findViewById(R.id.bind_saomiao);
		tvMac = (TextView) findViewById(R.id.mac);

		// 获取mac地址
		macwifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// getConnectionInfo is read once here, and the same WifiInfo is reused when the code is
		// checked on click.
		mac = macwifi.getConnectionInfo();
		if (mac.getMacAddress() != null)
			tvMac.setText(mac.getMacAddress().replace(":", "").toLowerCase());

		btnSubmie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 实现验证码校验
				String str = "user_id:"
						+ mac.getMacAddress().replace(":", "").toLowerCase();
				String password = MD5.MD5(str).substring(0, 10);
				// Typed input is lowercased, so uppercase letters in the code still match.
				String edtCodePass = edtCode.getText().toString().toLowerCase();
				if (password.equals(edtCodePass)) {
					SharedPreferences.Editor ed = share.edit();
					// Records the successful check in shared preferences before returning.
					ed.putBoolean("veryflag", true);
					ed.commit();
					Intent i = new Intent();
					i.putExtra("flag", true);
					setResult(Contents.CODELOGIN, i);
					finish();
				} else {
					Toast.makeText(LoginActivity.this,
							getString(R.string.password_not_sure),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("flag", false);
				setResult(Contents.CODELOGIN, i);
				finish();
			}
		});
	}

	/**
	 * Returning true without finishing consumes Back, so the user cannot leave without choosing a
	 * button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
