/*
 * Lets the user choose, unbind, bind or rename a device from a list of names passed in the intent.
 * The outcome goes back to the caller under RESULT_DEVICELIST with an integer "type" extra: 1 for
 * a chosen device, 2 for a new binding, 3 for a rename and 4 for an unbind. Tapping a row only
 * records deviceName, and the buttons and the long-press dialog act on that stored name. Choosing
 * a device also writes Contents.ISWAN and Contents.DEVICE_NAME for the caller to read. Bind and
 * rename run in child activities whose results are relayed through onActivityResult.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.welvero.jds.pojo.Device;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ShareDataUtil;

import java.util.List;

public class DeviceListActivity extends Activity {
	private ListView lvDevice;
	private List<String> deviceList;
	/**
	 * Name of the last tapped or long-pressed row; empty means nothing is selected.
	 */
	private String deviceName = "";
	private WanAdapter wanAdapter;
	private SharedPreferences share;
	private Button onLineSure, addbind, rename;
	/**
	 * When this is non-empty, the buttons can act on the current Contents.DEVICE_NAME even with no
	 * row selected.
	 */
	private String changeName = "";
	DeviceDAO dao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);
		share = ShareDataUtil.getInstans(this);
		dao = new DeviceDAO(this);
		// The list must be present, because the confirm button reads its size.
		deviceList = getIntent().getStringArrayListExtra("diviceName");
		lvDevice = (ListView) findViewById(R.id.lvdiviceList);
		onLineSure = (Button) findViewById(R.id.onLineSure);
		addbind = (Button) findViewById(R.id.addbind);
		rename = (Button) findViewById(R.id.rename);
		changeName = getIntent().getStringExtra("changename");

		wanAdapter = new WanAdapter(this, deviceList, changeName);
		lvDevice.setAdapter(wanAdapter);

		lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				deviceName = wanAdapter.getItem(arg2);
			}
		});

		lvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				deviceName = wanAdapter.getItem(arg2);
				// The "sure" label is on the negative button and "cancel" is on the positive one,
				// so the confirming action is the negative callback.
				Dialog dialog = new AlertDialog.Builder(DeviceListActivity.this)
						.setTitle(getString(R.string.prompt))
						.setMessage(
								getString(R.string.sure_bind_device)
										+ deviceName)
						.setNegativeButton(getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Intent i = new Intent();
										i.putExtra("type", 4);
										// The name is trimmed and lower-cased before it is
										// returned for unbinding.
										i.putExtra("unBindName", deviceName
												.trim().toLowerCase());
										setResult(Contents.RESULT_DEVICELIST, i);
										deviceName = "";
										finish();
									}
								})
						.setPositiveButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
				return false;
			}
		});

		onLineSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!deviceName.equals("")) {
					// The shown name may be an alias. If the DAO finds a device by that alias, the
					// device's stored name replaces it before the lookups below.
					Device d = dao.deviceByRenName(deviceName);
					if (d != null) {
						deviceName = d.getName();
					}
					// The WAN flag is stored per device under "iswan" plus the name, and defaults
					// to false.
					Contents.ISWAN = share.getBoolean("iswan" + deviceName,
							false);
					// WAN names are kept whole, and so are names without "#". A LAN name
					// containing "#" keeps only the text after its first "."; for "ac#1.room" that
					// gives "room". With no "." present, indexOf returns -1, so the whole name is
					// kept.
					Contents.DEVICE_NAME = (Contents.ISWAN) ? deviceName
							: (deviceName.indexOf("#") != -1) ? deviceName
									.substring(deviceName.indexOf(".") + 1)
									: deviceName;
					Intent i = new Intent();
					i.putExtra("type", 1);
					setResult(Contents.RESULT_DEVICELIST, i);
					finish();
				} else if (deviceName.equals("") && !changeName.equals("")
						&& !Contents.DEVICE_NAME.equals("")) {
					if (!Contents.DEVICE_NAME.equals("")) {
						Intent i = new Intent();
						i.putExtra("type", 1);
						setResult(Contents.RESULT_DEVICELIST, i);
						finish();
					}
				} else if (deviceList.size() == 1
						&& deviceName.equals("")) {
					deviceName = deviceList.get(0);
					Device d = dao.deviceByRenName(deviceName);
					if (d != null) {
						deviceName = d.getName();
					}
					Contents.ISWAN = share.getBoolean("iswan" + deviceName,
							false);
					Contents.DEVICE_NAME = (Contents.ISWAN) ? deviceName
							: (deviceName.indexOf("#") != -1) ? deviceName
									.substring(deviceName.indexOf(".") + 1)
									: deviceName;
					Intent i = new Intent();
					i.putExtra("type", 1);
					setResult(Contents.RESULT_DEVICELIST, i);
					finish();
				} else {
					Toast.makeText(DeviceListActivity.this,
							getString(R.string.choice_device),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		addbind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DeviceListActivity.this,
						WanDeceiveBindActivity.class);
				startActivityForResult(i, Contents.WAN_DECEIVE_BIND);
			}
		});

		rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This follows the same order as confirm: a selected row is renamed first, and
				// otherwise the current device named by changeName is renamed.
				if (!deviceName.equals("")) {
					Toast.makeText(DeviceListActivity.this,
							getString(R.string.sure_device), Toast.LENGTH_LONG)
							.show();
					Intent i = new Intent(DeviceListActivity.this,
							WanDeceiveRenameActivity.class);
					i.putExtra("diviceName", deviceName);
					startActivityForResult(i, Contents.WAN_DECEIVE_RENAME);
				} else if (deviceName.equals("") && !changeName.equals("")) {
					if (!Contents.DEVICE_NAME.equals("")) {
						Intent i = new Intent(DeviceListActivity.this,
								WanDeceiveRenameActivity.class);
						i.putExtra("diviceName", changeName);
						startActivityForResult(i, Contents.WAN_DECEIVE_RENAME);
					}
				} else {
					Toast.makeText(DeviceListActivity.this,
							getString(R.string.choice_device),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any key press closes the list, and the back key is also consumed.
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
		// A child that returns no data leaves this screen open.
		if (data != null) {
			Intent i = new Intent();
			// A rename passes back only type 3, while a bind passes on the new name and code with
			// type 2. Any other request still returns a result, but with no type.
			if (requestCode == Contents.WAN_DECEIVE_RENAME) {
				i.putExtra("type", 3);
			} else if (requestCode == Contents.WAN_DECEIVE_BIND) {
				i.putExtra("devicebindName",
						data.getStringExtra("devicebindName"));
				i.putExtra("bindcode", data.getStringExtra("bindcode"));
				i.putExtra("type", 2);
			}
			setResult(Contents.RESULT_DEVICELIST, i);
			finish();
		}
	}
}
