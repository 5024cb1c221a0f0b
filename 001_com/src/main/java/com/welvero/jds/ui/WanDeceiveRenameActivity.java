package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvero.jds.pojo.Device;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.RandomUtil;

/**
 * Renames a WAN device: the new label goes to the "rename" column of its device row, where
 * DeviceListActivity maps it back with deviceByRenName.
 */
public class WanDeceiveRenameActivity extends Activity {
	private Button sure;
	private EditText rename;
	String diviceName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wandeceiverename);
		sure = (Button) findViewById(R.id.RenameSure);
		rename = (EditText) findViewById(R.id.deviceReName);
		// What the list showed for the device; it is looked up as a label first.
		diviceName = getIntent().getStringExtra("diviceName");

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String label = rename.getText().toString().trim();
				// An empty label changes nothing and keeps the screen open.
				if (!label.equals("")) {
					DeviceDAO dao = new DeviceDAO(WanDeceiveRenameActivity.this);
					// The list may show an earlier label: map it back to the device name.
					Device d = dao.deviceByRenName(diviceName);
					// No row has it as a label, so it is taken as the device name and put into the
					// form the device rows keep.
					String name = (d != null) ? d.getName() : RandomUtil
							.DeviceNameStringUtils(diviceName);
					// Returns the number of rows changed; 0 means this device has no row yet.
					if (dao.updateDeviceByName(name, label) == 0) {
						// No row for this device yet: add one that carries the label.
						Device nd = new Device();
						nd.setName(name);
						nd.setRename(label);
						dao.insertDevice(nd);
					}
					Toast.makeText(WanDeceiveRenameActivity.this,
							getString(R.string.rename_success),
							Toast.LENGTH_LONG).show();
					// Carries no extras, only the result code.
					setResult(Contents.WAN_DECEIVE_RENAME, new Intent());
					finish();
				} else {
					Toast.makeText(WanDeceiveRenameActivity.this,
							getString(R.string.input_setting_name),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
