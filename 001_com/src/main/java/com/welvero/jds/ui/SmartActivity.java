/*
 * Proposes an automatic mode from three string extras: "Temp", "sd" (humidity) and "findoor"
 * (indoor temperature). Each value is parsed by cutting off its unit sign, and the defaults stay
 * in place if parsing fails. The outdoor and indoor values then select mode 2 at 26, mode 3 at 25,
 * mode 1 at 23, or no proposal. With no proposal, the detail rows are hidden and the button shows
 * the close label. A tap returns temperature, flag and model with RESULT_SMART only when there is
 * a proposal; back returns RESULT_SMART with no data.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvero.jds.util.Contents;

public class SmartActivity extends Activity {

	private Button smartChoice;
	private TextView tvTemp, tvModel, tvFengsu, smartOpenModel,smartspeeld;
	private LinearLayout ly1, ly2, ly3;
	// 温度、湿度、室内温度数据值
	private float tempValue = 25;
	private float sdValue = 0f;
	private float dTempValue = 25;
	private int model=0;
	private int spleed;
	// 设置传到其他界面的数据值
	private int tempset = 0;
	// 设置是否为智能模式
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent);

		smartChoice = (Button) findViewById(R.id.smartChoice);
		tvTemp = (TextView) findViewById(R.id.samrtTemp);
		tvModel = (TextView) findViewById(R.id.smartModel);
		tvFengsu = (TextView) findViewById(R.id.smartSpleed);
		smartOpenModel = (TextView) findViewById(R.id.smartOpenModel);
		ly1 = (LinearLayout) findViewById(R.id.ly1);
		ly2 = (LinearLayout) findViewById(R.id.ly2);
		ly3 = (LinearLayout) findViewById(R.id.ly3);
		// 接收数据
		String temp = getIntent().getStringExtra("Temp");
		String sd = getIntent().getStringExtra("sd");// 湿度
		String dTemp = getIntent().getStringExtra("findoor");

		tvFengsu.setText( ": "+getString(R.string.setting_wind_updown_aoto));
		try {
			// The text before the first "℃" is parsed, so "30℃" gives 30.
			if (temp != null && !"".equals(temp)) {
				// 温度
				tempValue = Float
						.valueOf(temp.substring(0, temp.indexOf("℃")));
			}
			// Humidity and indoor temperature are read only when both carry their unit after the
			// first character. A null extra throws, the exception is caught, and the defaults are
			// kept.
			if (sd.indexOf("%") > 0 && dTemp.indexOf("℃") > 0) {
				// 湿度
				sdValue = Float.valueOf(sd.substring(0, sd.indexOf("%")));
				// 室内温度
				dTempValue = Float.valueOf(dTemp.substring(0, dTemp
						.indexOf("℃")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 判断温度和室内温度
		if (tempValue >= 20) {
			if (dTempValue >= 26) {
				showLinerLayout();
				model = 2; // 表示制冷模式
				tempset = 26;
				tvTemp.setText(": " + tempset + "℃");
				tvModel.setText( ": "+getString(R.string.setting_cold_mode));
				flag = true;
			} else if ((18 <= dTempValue) && (dTempValue < 26)
					&& (sdValue >= 55)) {
				showLinerLayout();
				model = 3;
				tempset = 25;
				tvTemp.setText( ": "+tempset + "℃");
				tvModel.setText( ": "+getString(R.string.setting_no_wet_mode));
				flag = true;
			} else {
				goneLinerLayout();
				smartOpenModel.setText(getString(R.string.smart_desc));
				smartChoice.setText(getString(R.string.setting_Refresh_close));
				flag = false;
			}
		} else {
			// Example: Temp "15℃" and findoor "16℃" give model 1 at 23; any indoor value of 18 or
			// more gives no proposal.
			if (dTempValue < 18) {
				showLinerLayout();
				model=1;
				tempset = 23;
				tvTemp.setText( ": "+tempset + "℃");
				tvModel.setText(": "+getString(R.string.setting_hot_mode));
				flag = true;
			} else {
				goneLinerLayout();
				smartOpenModel.setText(getString(R.string.smart_desc));
				smartChoice.setText(getString(R.string.setting_Refresh_close));
				flag = false;
			}
		}

		smartChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button shows the close label only in the no-proposal branches; in that case
				// it finishes without setting a result.
				if (!smartChoice.getText().equals(
						getString(R.string.setting_Refresh_close))) {
					Intent i = new Intent();
					i.putExtra("temperature", tempset);
					i.putExtra("flag", flag);
					i.putExtra("model", model);
					setResult(Contents.RESULT_SMART, i);
				}
				finish();
			}
		});

	}

	public void showLinerLayout() {
		ly1.setVisibility(View.VISIBLE);
		ly2.setVisibility(View.VISIBLE);
		ly3.setVisibility(View.VISIBLE);
	}

	public void goneLinerLayout() {
		ly1.setVisibility(View.GONE);
		ly2.setVisibility(View.GONE);
		ly3.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Contents.RESULT_SMART);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
