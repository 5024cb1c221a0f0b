/*
 * Lets the user give a LAN device a display name kept in shared preferences, then closes with a
 * result code. onCreate takes the device name from the launching intent. The button handler writes
 * a two-way mapping: "lan" plus the device goes to the new name, and "lan" plus the new name goes
 * back to the device. Empty input shows a prompt toast and leaves the screen open.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ShareDataUtil;

public class LanDecevieRenameActivity extends Activity {
	private Button sure;
	private EditText rename;
	String diviceName = "";
	String oldname = "";


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.landeceiverename);
		sure = (Button) this.findViewById(R.id.lanRenameSure);
		rename = (EditText) this.findViewById(R.id.lanrename);
		diviceName = this.getIntent().getStringExtra("diviceName");

		sure.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				if (rename.getText() != null
						&& !"".equals(rename.getText().toString())) {
					SharedPreferences share = ShareDataUtil
							.getInstans(LanDecevieRenameActivity.this);
					// If a value is already stored under "lan"+diviceName, diviceName is replaced
					// by that stored value before the old keys are removed. For example, with
					// lanA="B" and lanB="A", passing "A" and typing "C" removes lanA and lanB and
					// leaves lanB="C" and lanC="B".
					oldname = share.getString("lan" + diviceName, "");
					diviceName = oldname.equals("") ? diviceName : share
							.getString("lan" + diviceName, "");
					SharedPreferences.Editor ed = share.edit();
					if (!oldname.equals("")) {
						ed.remove("lan" + share.getString("lan" + diviceName, ""));
						ed.remove("lan" + diviceName);
					}
					ed.putString("lan" + diviceName, rename.getText()
							.toString());
					ed.putString("lan" + rename.getText().toString(),
							diviceName);
					// commit() writes synchronously, so the new keys are on disk before the result
					// is set.
					ed.commit();
					Toast.makeText(LanDecevieRenameActivity.this,
							LanDecevieRenameActivity.this.getString(R.string.rename_success),
							Toast.LENGTH_LONG).show();
					LanDecevieRenameActivity.this.setResult(Contents.LAN_DECEIVE_RENAME, new Intent());
					finish();
				} else {
					Toast.makeText(LanDecevieRenameActivity.this,
							LanDecevieRenameActivity.this.getString(R.string.input_setting_name),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * finish() runs for every key. Back also sets LAN_DECEIVE_RENAME without data and consumes the
	 * event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.setResult(Contents.LAN_DECEIVE_RENAME);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
