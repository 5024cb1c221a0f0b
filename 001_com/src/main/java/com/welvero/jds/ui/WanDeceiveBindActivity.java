package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvero.jds.util.Contents;

/**
 * Asks for a WAN device name and its bind code and returns them as "devicebindName" and
 * "bindcode"; the bind itself is done by the caller's caller. Back returns no data.
 */
public class WanDeceiveBindActivity extends Activity {
	private EditText bindName, bindCode;
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wanbind);
		bindName = (EditText) findViewById(R.id.bind_deceivename);
		bindCode = (EditText) findViewById(R.id.bind_deceivecode);
		sure = (Button) findViewById(R.id.bind_sure);

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so input of only spaces counts as empty.
				String name = bindName.getText().toString().trim();
				String code = bindCode.getText().toString().trim();
				if (!name.equals("") && !code.equals("")) {
					Intent i = new Intent();
					i.putExtra("devicebindName", name);
					i.putExtra("bindcode", code);
					// DeviceListActivity passes both values on with result type 2.
					setResult(Contents.WAN_DECEIVE_BIND, i);
					finish();
				} else {
					// Either field empty: the screen stays open and nothing is returned.
					Toast.makeText(WanDeceiveBindActivity.this,
							getString(R.string.input_codeandname),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
