/*
 * Lists the custom presets stored for the current device and opens the editor for the one tapped.
 * It builds the device's full name from Contents.DEVICE_NAME, fetches that device through
 * DeviceDAO and loads its presets. If there are none, it first saves five defaults. A tap starts
 * CustomMadeActivity with the 1-based position, the device id and the RequestBean this screen
 * received. When the editor returns, the list is reloaded and this screen closes too.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welvero.jds.igrs.widwet.CustomAdapter;
import com.welvero.jds.pojo.Device;
import com.welvero.jds.pojo.DeviceCustom;
import com.welvero.jds.pojo.RequestBean;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;

import java.util.ArrayList;
import java.util.List;

public class CustomListActivity extends Activity {
	private ListView lvCustomdList;
	List<DeviceCustom> customList;
	CustomAdapter adapter;
	DeviceCustom custom;
	Device device;
	DeviceDAO dao;
	String deviceName;

	RequestBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_list);
		customList = new ArrayList<DeviceCustom>();

		bean = (RequestBean) this.getIntent().getSerializableExtra("requestBean");

		dao = new DeviceDAO(this);
		deviceName = Contents.DEVICE_NAME;
		// A name with no dot gets the fixed prefix shown here. CustomMadeActivity applies the same
		// rule, so both screens look up the same device row.
		if (deviceName.indexOf(".") < 0) {
			deviceName = "#hisense_aircondition." + deviceName;
		}
		device = dao.deviceByName(deviceName);
		// Presets are looked up by the device id as a string.
		customList = dao.deviceCustomByName(String.valueOf(device.getId()));
		/**
		 * 默认添加5个定制模式
		 */

		if (customList.size() < 1) {
			// Defaults are named "1" to "5": i + 1 is added before the string is appended, so i =
			// 0 gives "1". CustomMadeActivity finds a preset by using the tapped position as its
			// name, so these names must stay 1-based.
			for (int i = 0; i < 5; i++) {
				custom = new DeviceCustom();
				custom.setDeviceId(device.getId());
				custom.setModel("4");
				custom.setMute("0");
				custom.setSpleed("0");
				custom.setTemp("25");
				custom.setWindleftright("0");
				custom.setWindupdown("1");
				custom.setName(i + 1 + "");
				dao.addDeviceCustom(custom);
				customList.add(custom);
			}
		}

		lvCustomdList = (ListView) findViewById(R.id.lvCustomdList);
		adapter = new CustomAdapter(this, customList);
		lvCustomdList.setAdapter(adapter);
		lvCustomdList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent i = new Intent(CustomListActivity.this,
						CustomMadeActivity.class);
				// The list position is 0-based; adding 1 makes it match the preset names.
				i.putExtra("position", arg2 + 1);

				i.putExtra("deviceId", device.getId());
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("requestBean", bean);
				i.putExtras(mBundle);
				CustomListActivity.this.startActivityForResult(i,
						Contents.RESULTCUSTOM);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the editor's request code leads here. The list is rebuilt from the database and the
		// screen then finishes.
		if (requestCode == Contents.RESULTCUSTOM) {
			customList.clear();
			customList = dao.deviceCustomByName(String.valueOf(device.getId()));
			adapter = new CustomAdapter(this, customList);
			lvCustomdList.setAdapter(adapter);
			this.finish();
		}
	}

}
