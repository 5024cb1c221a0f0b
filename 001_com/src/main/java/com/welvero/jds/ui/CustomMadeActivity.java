/*
 * Edits one stored custom preset and sends it to the device. onCreate finds the device row the
 * same way CustomListActivity does, loads the preset named by the passed position, and shows its
 * values on buttons, saving some of them as view tags. Each button opens a picker with its own
 * request code. onActivityResult writes the pick into the preset, saves it through DeviceDAO at
 * once and updates the button. Mute and speed are linked: mute "1" forces speed "2", and any speed
 * other than "2" sets mute to "0". The confirm button copies the preset into the RequestBean,
 * sends it as JSON, sets RESULTCUSTOM and closes.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvero.jds.pojo.Device;
import com.welvero.jds.pojo.DeviceCustom;
import com.welvero.jds.pojo.RequestBean;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ImgResourceUtil;

public class CustomMadeActivity extends Activity {
	private Button mode;
	private Button speed;
	private Button degree;
	private Button leftright;
	private Button hcmute;
	private Button madesure;
	private Button made_setupdown;
	private RequestBean bean;
	TextView tvName;
	DeviceDAO dao;
	DeviceCustom custom;
	Device device;
	private String setmode;
	private String setdegree;
	private String setspeed;
	private String sethcmute;
	private String setleftright;

	private String degreevalue;
	private int leftrightvalue;
	private int hcmutevalue;
	private int speedvalue;
	private int modevalue;

	private String runmodel;
	private String runspleed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personalized_custom);

		// Defaults to 1. The value serves as the preset name for the lookup and is shown after the
		// title text.
		int position = this.getIntent().getIntExtra("position", 1);
		this.getIntent().getIntExtra("deviceId", 1);

		bean = (RequestBean) getIntent().getSerializableExtra("requestBean");

		// These are read only so that confirm can compare them with the preset's mode and speed;
		// each is null if the caller did not pass it.
		runmodel = getIntent().getStringExtra("runmodel");
		runspleed = getIntent().getStringExtra("runslpeed");

		dao = new DeviceDAO(CustomMadeActivity.this);

		String deviceName = Contents.DEVICE_NAME;
		// This is the same prefix rule CustomListActivity uses, so the device lookup finds the
		// same row.
		if (Contents.DEVICE_NAME.indexOf(".") < 0) {
			deviceName = "#hisense_aircondition." + deviceName;
		}

		tvName = (TextView) this.findViewById(R.id.name);
		tvName.setText(this.getString(R.string.mycustom) + position);
		Device de = dao.deviceByName(deviceName);

		custom = dao.deviceCustomByNameAndId(de.getId() + "",
				String.valueOf(position));
		madesure = (Button) findViewById(R.id.madesure);

		mode = (Button) findViewById(R.id.made_setmode);
		degree = (Button) findViewById(R.id.made_setdegree);
		speed = (Button) findViewById(R.id.made_setspeed);
		leftright = (Button) findViewById(R.id.made_setleftright);
		hcmute = (Button) findViewById(R.id.made_sethcmute);

		made_setupdown = (Button) findViewById(R.id.made_setupdown);

		// Stored values are numeric strings. -1 means unset, and the button then keeps its layout
		// image and gets no tag.
		modevalue = Integer.valueOf(custom.getModel());
		if (modevalue != -1) {
			mode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					ImgResourceUtil.getModeById(modevalue));

			// The tags carry current values to the confirm button. The mode tag is also sent to
			// the mode picker as the current mode.
			mode.setTag(modevalue);
		}
		speedvalue = Integer.valueOf(custom.getSpleed());

		if (speedvalue != -1) {
			speed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					ImgResourceUtil.getSpeedById(speedvalue));

			speed.setTag(speedvalue);
		}

		degreevalue = custom.getTemp();

		// The stored string is shown with a degree sign, e.g. "25" becomes "25℃"; the tag keeps
		// the bare string.
		degree.setText(degreevalue + "℃");

		degree.setTag(degreevalue);

		leftrightvalue = Integer.valueOf(custom.getWindleftright());
		// Only 0 and 1 choose an image here. No tag is set, so swing goes into the result extras
		// only after the user picks a value.
		if (leftrightvalue == 0) {

			leftright.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.leftrightdx);

		} else if (leftrightvalue == 1) {
			leftright.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.leftrightsl);
		}

		hcmutevalue = Integer.valueOf(custom.getMute());
		if (hcmutevalue != -1) {
			// Mute 1 shows the muceclose image and mute 0 shows muceopen.
			if (hcmutevalue == 1) {
				hcmute.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						R.drawable.muceclose);
			} else if (hcmutevalue == 0) {
				hcmute.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						R.drawable.muceopen);
			}
		}

		// Unlike the other values, up/down has no -1 check; the stored value always goes to
		// getDownUpById.
		made_setupdown.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				0,
				ImgResourceUtil.getDownUpById(Integer.valueOf(custom
						.getWindupdown())));

		// Each button gets its own listener, but every listener dispatches on the view id.
		mode.setOnClickListener(new BtnClickListener());
		degree.setOnClickListener(new BtnClickListener());
		speed.setOnClickListener(new BtnClickListener());
		leftright.setOnClickListener(new BtnClickListener());
		hcmute.setOnClickListener(new BtnClickListener());
		madesure.setOnClickListener(new BtnClickListener());
		made_setupdown.setOnClickListener(new BtnClickListener());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without a result gives null data, and nothing changes.
		if (data != null) {
			if (requestCode == Contents.MADE_SET_MODE) {
				setmode = data.getStringExtra("setmode");

				mode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						ImgResourceUtil.getModeById(Integer.parseInt(setmode)));
				// Each pick is saved straight away, so the database keeps edits even if confirm is
				// never pressed.
				custom.setModel(setmode);
				dao.updateCustom(custom);
				mode.setTag(setmode);
			} else if (requestCode == Contents.MADE_SET_SPEED) {
				setspeed = data.getStringExtra("spleedID");

				speed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						ImgResourceUtil.getSpeedById(Integer.parseInt(setspeed)));
				// Example: picking speed "1" while mute is "1" sets mute to "0" and shows the
				// muceopen image.
				if (!setspeed.equals("2")) {
					custom.setMute("0");
					hcmute.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							R.drawable.muceopen);
				}
				custom.setSpleed(setspeed);

				dao.updateCustom(custom);
				speed.setTag(setspeed);

				// Any speed pick clears sleep and high efficiency on the bean; the bean is sent
				// only on confirm.
				bean.setHcsleep("0");
				bean.setHchigheffect("0");
			} else if (requestCode == Contents.MADE_SET_LEFTRIGHT) {

				setleftright = data.getStringExtra("leftrightvalue");

				if (setleftright.equalsIgnoreCase("0")) {

					leftright.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							R.drawable.leftrightdx);

				} else {
					leftright.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							R.drawable.leftrightsl);
				}

				custom.setWindleftright(setleftright);
				dao.updateCustom(custom);
				leftright.setTag(setleftright);
			} else if (requestCode == Contents.MADE_SET_HCMUTE) {
				sethcmute = data.getStringExtra("hcmutevalue");

				// Mute "1" forces the preset's speed to "2", clears high efficiency and changes
				// the speed image to match.
				if (sethcmute.equalsIgnoreCase("1")) {
					custom.setSpleed("2");
					bean.setHchigheffect("0");
					speed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							ImgResourceUtil.getSpeedById(2));
					hcmute.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							R.drawable.muceclose);

				} else if (sethcmute.equalsIgnoreCase("0")) {
					hcmute.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							R.drawable.muceopen);
				}
				custom.setMute(sethcmute);
				dao.updateCustom(custom);

				hcmute.setTag(sethcmute);
			} else if (requestCode == Contents.MADE_SET_DEGREE) {
				if (data != null) {
					// If the extra is missing, the temperature falls back to 25.
					int resultTemp = data.getIntExtra("temps", 25);
					degree.setText(resultTemp + "℃");
					custom.setTemp(resultTemp + "");
					dao.updateCustom(custom);
				}
			} else if (requestCode == Contents.WINDUPDOWN) {
				// If the extra is missing, up/down falls back to 0.
				int resultUpDown = data.getIntExtra("updown", 0);
				made_setupdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						ImgResourceUtil.getDownUpById(resultUpDown));
				custom.setWindupdown(resultUpDown + "");
				dao.updateCustom(custom);

			}
		}
	}

	/**
	 * One handler type for every button: it opens the matching picker, or on confirm sends the
	 * preset and closes.
	 */
	class BtnClickListener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.made_setmode:
				Intent intent = new Intent(CustomMadeActivity.this,
						SetModeActivity.class);
				intent.putExtra("modetype", Contents.MADE_SET_MODE);
				// With no tag, the picker starts at mode 4, the mode given to new default presets.
				modevalue = mode.getTag() == null ? 4 : Integer.parseInt(mode
						.getTag().toString());
				intent.putExtra("currenmode", modevalue);
				intent.putExtra("flag", true);
				startActivityForResult(intent, Contents.MADE_SET_MODE);

				break;
			case R.id.made_setdegree:
				Intent degreeIntent = new Intent(CustomMadeActivity.this,
						TempActivity.class);
				// The picker receives the shown text, degree sign included.
				degreeIntent.putExtra("degree", degree.getText().toString());
				startActivityForResult(degreeIntent, Contents.MADE_SET_DEGREE);
				break;
			case R.id.made_setspeed:
				Intent inten = new Intent(CustomMadeActivity.this,
						SpleedActivity.class);
				inten.putExtra("speedtype", Contents.MADE_SET_SPEED);
				inten.putExtra("flag", true);
				startActivityForResult(inten, Contents.MADE_SET_SPEED);
				break;
			case R.id.made_setleftright:
				Intent in = new Intent(CustomMadeActivity.this,
						SetLeftRightActivity.class);
				startActivityForResult(in, Contents.MADE_SET_LEFTRIGHT);
				break;
			case R.id.made_setupdown:

				Intent i = new Intent(CustomMadeActivity.this,
						SetUpDownActivity.class);
				startActivityForResult(i, Contents.WINDUPDOWN);

				break;
			case R.id.made_sethcmute:
				Intent inte = new Intent(CustomMadeActivity.this,
						SetHcmuteActivity.class);

				startActivityForResult(inte, Contents.MADE_SET_HCMUTE);
				break;
			case R.id.madesure:
				Intent result = new Intent();
				// The intent is passed before its extras are added. Because this same object is
				// filled afterwards, the extras are present when finish delivers the result.
				CustomMadeActivity.this.setResult(Contents.RESULTCUSTOM, result);
				if (mode.getTag() != null) {
					result.putExtra("madesetmode", mode.getTag().toString());
				}
				if (speed.getTag() != null) {
					result.putExtra("madesetspeed", speed.getTag().toString());
				}
				if (degree.getTag() != null) {
					result.putExtra("madesetdegree", degree.getTag().toString());
				}
				if (leftright.getTag() != null) {
					result.putExtra("madesetleftright", leftright.getTag()
							.toString());
				}
				if (hcmute.getTag() != null) {
					result.putExtra("madesethcmute", hcmute.getTag().toString());
				}

				// The bean is filled from the preset, which already holds every saved pick, not
				// from the button tags.
				bean.setHcmute(custom.getMute());
				bean.setHcsetmode(custom.getModel());
				bean.setHcsetwindspeed(custom.getSpleed());
				bean.setHcairdoorleftright(custom.getWindleftright());
				bean.setHcairdoorupdown(custom.getWindupdown());
				bean.setHcsetdegree(custom.getTemp());
				// Sleep and high efficiency are cleared when the mode or the speed changes, as a new
				// fan speed clears them above; runmodel and runspleed are null if they were not
				// passed in, and a null runmodel never equals a mode.
				if (!bean.getHcsetmode().equals(runmodel)
						|| (!bean.getHcsetwindspeed().equals(runspleed))) {
					bean.setHcsleep("0");
					bean.setHchigheffect("0");
				}
				// Sent under the unprefixed Contents.DEVICE_NAME, not the prefixed name used for
				// the database lookup.
				MainActivity.transmissionMultiMediaManager.sendBigContent(
						Contents.DEVICE_NAME, bean.toJson(), Contents.ISWAN);
				CustomMadeActivity.this.finish();

				break;

			default:
				break;
			}
		}

	}

}
