/*
 * Shows an about screen with no title bar and writes the installed package's version name into it,
 * prefixed with "v".
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends Activity {

	private TextView ver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.about);
		ver = (TextView) this.findViewById(R.id.ver);

		ver.setText("v" + getVersion());
	}

	public String getVersion() {
		String ver = "";
		try {
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// If the package lookup throws, this fixed text replaces the version, so the label
			// reads "v" followed by that text.
			ver = "获取版本号";
		}
		return ver;
	}

}
