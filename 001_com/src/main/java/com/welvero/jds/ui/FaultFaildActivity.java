/*
 * Builds the indoor and outdoor fault lines from four extras: two codes, where "0" means none, and
 * their names, where empty means unknown. A button opens the phone dialer with a fixed support
 * number.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvero.jds.util.Contents;

public class FaultFaildActivity extends Activity {

	private TextView codedistail, codedistail2;
	private Button callPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fault);
		// Set at creation, so the caller receives GUZHANG however this screen is closed.
		setResult(Contents.GUZHANG);
		codedistail = (TextView) findViewById(R.id.codedistail);
		codedistail2 = (TextView) findViewById(R.id.codedistail2);
		callPhone = (Button) findViewById(R.id.callPhone);

		String codeGet1 = getIntent().getStringExtra("code1");
		// All four extras must be present, because equals is called on each one.
		codeGet1 = codeGet1.equals("0") ? "" : this
				.getString(R.string.shinei_code)
				+ ":"
				+ getIntent().getStringExtra("code1");

		String codeGet2 = getIntent().getStringExtra("code2");
		codeGet2 = codeGet2.equals("0") ? "" : this
				.getString(R.string.shiwai_code)
				+ ":"
				+ getIntent().getStringExtra("code2");

		String codeGet3 = getIntent().getStringExtra("code3");
		codeGet3 = codeGet3.equals("") ? "" : this
				.getString(R.string.shinei_detials)
				+ ":"
				+ getIntent().getStringExtra("code3")
				+ this.getString(R.string.breakdown);

		String codeGet4 = getIntent().getStringExtra("code4");
		codeGet4 = codeGet4.equals("") ? "" : this
				.getString(R.string.shiwai_detials)
				+ ":"
				+ getIntent().getStringExtra("code4")
				+ this.getString(R.string.breakdown);

		// A code with no name shows the code plus the unknown-fault text. For example, code1 "E5"
		// with an empty code3 gives the indoor label, ":E5" and that text. Otherwise the name line
		// is shown, and it is empty when the code is "0".
		if (!codeGet1.equals("") && codeGet3.equals("")) {
			codedistail.setText(codeGet1 + "  "
					+ this.getString(R.string.unknown_fault));
		} else {
			codedistail.setText(codeGet3);
		}

		if (!codeGet2.equals("") && codeGet4.equals("")) {
			codedistail2.setText(codeGet2 + "  "
					+ this.getString(R.string.unknown_fault));
		} else {
			codedistail2.setText(codeGet4);
		}

		callPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer; the user still has to place the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100")));
			}
		});
	}
}
