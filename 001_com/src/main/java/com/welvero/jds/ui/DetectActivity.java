/*
 * Runs a fault check. onCreate reads the reported indoor and outdoor fault codes and four feature
 * flags from the launching intent, then a background thread parses a localized error-code XML and
 * posts each entry to the main-thread handler. The handler filters entries into the list, advances
 * the progress bar and keeps the names that match the two reported codes. When the parse finishes,
 * it either shows the no-fault panel or opens FaultFaildActivity with the codes and names.
 * Returning from that screen replaces the checking panel with the fault panel.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welvero.jds.igrs.widwet.ErrorAdapter;
import com.welvero.jds.pojo.ErrorLog;
import com.welvero.jds.util.Contents;
import com.welvero.jds.xml.ErrorResultXML;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DetectActivity extends Activity {
	private ListView lvErrorList;
	private List<ErrorLog> logs;
	private ErrorAdapter adapter;
	/**
	 * Reported indoor and outdoor fault codes, where "0" means no fault. The handler calls equals
	 * on both, so both extras must be present.
	 */
	private String code1, code2;
	/**
	 * A value of "1" lets the matching entry, 101 to 104, into the list. All four extras must be
	 * present, since the handler calls equals on each.
	 */
	private String hsdefrost, hspreventcoldair, hsremoveresheat,
			hsremoverescold;
	private ProgressBar pBar;
	/**
	 * Names of the entries whose codes match code1 and code2. They stay empty until the parse
	 * reaches those codes, so a detail view opened early gets empty names.
	 */
	private String codeValue1 = "", codeValue2 = "";
	private ErrorRunnable errRunabe;
	private Thread thread;
	private LinearLayout lintijian, wuguzhang, guzhangle;
	private Button chakan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detect);
		pBar = (ProgressBar) findViewById(R.id.ProgressBar02);
		lintijian = (LinearLayout) findViewById(R.id.tijian);
		wuguzhang = (LinearLayout) findViewById(R.id.wuguzhang);
		guzhangle = (LinearLayout) findViewById(R.id.guzhangle);
		code1 = getIntent().getStringExtra("faultcodeofindoor");
		code2 = getIntent().getStringExtra("faultcodeofoutdoor");
		hsdefrost = getIntent().getStringExtra("hsdefrost");
		hspreventcoldair = getIntent().getStringExtra("hspreventcoldair");
		hsremoveresheat = getIntent().getStringExtra("hsremoveresheat");
		hsremoverescold = getIntent().getStringExtra("hsremoverescold");
		chakan = (Button) findViewById(R.id.chakan);
		lvErrorList = (ListView) findViewById(R.id.lvErrorList);

		logs = new ArrayList<ErrorLog>();

		// The adapter wraps the still-empty logs list, which handleMessage fills one entry at a
		// time.
		adapter = new ErrorAdapter(this, logs, code1, code2, hsdefrost,
				hspreventcoldair, hsremoveresheat, hsremoverescold);
		lvErrorList.setAdapter(adapter);

		chakan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DetectActivity.this,
						FaultFaildActivity.class);
				i.putExtra("code1", code1);
				i.putExtra("code2", code2);
				i.putExtra("code3", codeValue1);
				i.putExtra("code4", codeValue2);
				startActivityForResult(i, Contents.GUZHANG);
			}
		});

		errRunabe = new ErrorRunnable();
		thread = new Thread(errRunabe);
		thread.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// FaultFaildActivity sets this result code as soon as it is created, so any return from it
		// lands here.
		if (resultCode == Contents.GUZHANG) {

			lintijian.setVisibility(View.GONE);
			guzhangle.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			handler.removeCallbacks(errRunabe);
			// Marks the activity as leaving, so a completion message still in flight does not open
			// the fault screen after finish.
			flag = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the localized error code list and feeds it to the handler.
	 */
	class ErrorRunnable implements Runnable {

		@Override
		public void run() {

			InputStream in = null;

			// Country "CN" loads errorcode.xml from the classpath, and every other country loads
			// en_errorcode.xml. If the resource is not found, nothing is posted and progress stays
			// where it is.
			if (getResources().getConfiguration().locale.getCountry()
					.equalsIgnoreCase("CN")) {
				in = getClass().getClassLoader().getResourceAsStream(
						"errorcode.xml");
			} else {
				in = getClass().getClassLoader().getResourceAsStream(
						"en_errorcode.xml");
			}

			if (in != null) {
				new ErrorResultXML().errorHandler(in, handler);
			}
		}

	}

	int i = 0;
	boolean flag = false;

	/**
	 * Created with the activity on the main thread, so messages posted by the parse thread are
	 * handled where views may be changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Drops queued copies of this same message (same what and entry), so a message posted
			// twice is handled once; other entries queued behind it are all shown.
			DetectActivity.this.handler.removeMessages(msg.what, msg.obj);

			switch (msg.what) {
			case 0:

				ErrorLog log = (ErrorLog) msg.obj;
				// Each entry adds 8 to the bar, so twelve entries add 96.
				pBar.incrementProgressBy(8);

				// Codes 101 to 104 are listed only when their flag is "1", and every other code is
				// added unconditionally. For example, entry 102 with hspreventcoldair "0" is
				// skipped but still counts for progress and for the name lookup below.
				if (log.getCode().equals("101")
						&& hsdefrost.equals("1")) {
					adapter.addItem(log);
				}
				if (log.getCode().equals("102")
						&& hspreventcoldair.equals("1")) {
					adapter.addItem(log);
				}
				if (log.getCode().equals("103")
						&& hsremoveresheat.equals("1")) {
					adapter.addItem(log);
				}
				if (log.getCode().equals("104")
						&& hsremoverescold.equals("1")) {
					adapter.addItem(log);
				}
				if (!log.getCode().equals("101")
						&& !log.getCode().equals("102")
						&& !log.getCode().equals("103")
						&& !log.getCode().equals("104")) {
					adapter.addItem(log);
				}
				adapter.notifyDataSetChanged();
				// Because this is an else-if, when code1 and code2 are equal only codeValue1 is
				// filled.
				if (code1.equals(log.getCode())) {
					codeValue1 = log.getName();
				} else if (code2.equals(log.getCode())) {
					codeValue2 = log.getName();

				}
				// Scrolls the list 27 pixels per entry so that new rows move into view.
				lvErrorList.smoothScrollBy(27, 0);

				break;

			case 1:

				// The no-fault panel needs both codes to be "0". A single nonzero code is enough
				// to open the fault screen.
				if (code1.equals("0") && code2.equals("0")) {
					lintijian.setVisibility(View.GONE);
					wuguzhang.setVisibility(View.VISIBLE);
				} else {
					if (!flag) {
						Intent i = new Intent(DetectActivity.this,
								FaultFaildActivity.class);
						i.putExtra("code1", code1);
						i.putExtra("code2", code2);
						i.putExtra("code3", codeValue1);
						i.putExtra("code4", codeValue2);
						startActivityForResult(i, Contents.GUZHANG);
					}
				}
				break;
			}

		}

	};

}
