/*
 * Shows the names from the "fDevice" extra and lets the user tap one, then either return it or
 * open a rename screen for it. Confirming returns type 1 with the resolved name in
 * "FdeviceNameId". A completed rename returns type 2. Both use RESULT_F_DEVICELIST, so the caller
 * can tell a choice from a list that needs reloading.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.welvero.jds.igrs.widwet.WanAdapter;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ShareDataUtil;

import java.util.List;

public class FTempDeviceList extends Activity {
	private ListView lvDevice;
	/**
	 * Last tapped row. While it is empty, both buttons only show a prompt.
	 */
	private String deviceName = "";
	private WanAdapter wanAdapter;
	private Button lanrename, sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ftemp_device_list);
		lanrename = (Button) findViewById(R.id.lanrename);
		sure = (Button) findViewById(R.id.lanchooseSure);

		final List<String> deviceList = getIntent().getStringArrayListExtra(
				"fDevice");
		lvDevice = (ListView) findViewById(R.id.lvdiviceList);
		wanAdapter = new WanAdapter(this, deviceList, "");
		lvDevice.setAdapter(wanAdapter);

		lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				deviceName = wanAdapter.getItem(arg2);
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!deviceName.equals("")) {
					SharedPreferences share = ShareDataUtil
							.getInstans(FTempDeviceList.this);
					// Maps the shown name through the "lan" plus name preference, and falls back
					// to the shown name when no mapping is stored.
					deviceName = share.getString("lan" + deviceName, deviceName);
					Toast.makeText(FTempDeviceList.this, "您选择了该设备",
							Toast.LENGTH_LONG).show();
					Intent i = new Intent();
					i.putExtra("type", 1);
					i.putExtra("FdeviceNameId", deviceName);
					setResult(Contents.RESULT_F_DEVICELIST, i);
					finish();
				} else {
					Toast.makeText(FTempDeviceList.this, "请选择一个设备",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		lanrename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!deviceName.equals("")) {
					Intent i = new Intent(FTempDeviceList.this,
							LanDecevieRenameActivity.class);
					// The rename screen gets the shown name, not the mapped one.
					i.putExtra("diviceName", deviceName);
					startActivityForResult(i, Contents.LAN_DECEIVE_RENAME);
				} else {
					Toast.makeText(FTempDeviceList.this, "请选择一个设备",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any key press closes the screen, and the back key is also consumed.
		finish();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a rename that returns data closes this list; a rename that comes back without data
		// leaves it open.
		if (data != null) {
			if (requestCode == Contents.LAN_DECEIVE_RENAME) {
				Intent i = new Intent();
				i.putExtra("type", 2);
				setResult(Contents.RESULT_F_DEVICELIST, i);
				finish();
			}
		}
	}
}
