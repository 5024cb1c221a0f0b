package com.beltenor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Entry of the action com.beltenor.base.installBaseStack (the upgrade check found a newer stack):
 * fetches currentUpdateFileName from the upgrade server (pref upgradeAdress), stores it as
 * projectApk in the files directory and hands it to the package installer.
 */
public class InstallBaseStackActivity extends Activity {
	private static final String TAG = InstallBaseStackActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL is the upgradeAdress pref, a slash, then the file name from the intent.
		final String url = getSharedPreferences("setting_infos", MODE_PRIVATE).getString("upgradeAdress", "")
				+ "/" + getIntent().getStringExtra("currentUpdateFileName");
		final String apk = getIntent().getStringExtra("projectApk");
		// The download runs off the UI thread; install and finish run back on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final boolean fetched = fetch(url, apk);
				runOnUiThread(new Runnable() {
					public void run() {
						if (fetched)
							install(apk);
						// The activity closes whether or not the fetch worked.
						finish();
					}
				});
			}
		}, TAG).start();
	}

	private boolean fetch(String url, String apk) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// Any status but 200 counts as failure, and nothing is written.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e(TAG, url + ": " + response.getStatusLine());
				return false;
			}
			FileOutputStream out = openFileOutput(apk, Context.MODE_WORLD_READABLE);
			try {
				response.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "cannot fetch " + url, e);
			return false;
		}
	}

	// opens the package installer as IndependecServiceController does
	private void install(String apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer is started in a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), apk)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
