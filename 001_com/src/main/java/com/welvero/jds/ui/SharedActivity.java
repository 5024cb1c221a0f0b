/*
 * Edits one preset slot of the current device, chosen by the 1-based "position" extra. onCreate
 * finds the stored DeviceShare for that device and slot. If there is none, it builds and inserts a
 * default one, then shows its speed, mode, power, temperature and time. Clicks open picker
 * activities, and onActivityResult writes each returned value into dShare and saves it with
 * dao.updateShare. The confirm button sends an enabled preset to the device as the RequestBean's
 * JSON. It then returns SHAREDLISTANDSHARED so the list screen reloads.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvero.jds.pojo.Device;
import com.welvero.jds.pojo.DeviceShare;
import com.welvero.jds.pojo.RequestBean;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ImgResourceUtil;
import com.welvero.jds.util.RandomUtil;

import java.sql.Date;
import java.util.Calendar;

public class SharedActivity extends Activity {

	private final String BC_ACTION = "com.hisense.shard";
	private RelativeLayout modebtn, sdgreetbtn, speedbtn;
	private TextView tvsdgreet, num;
	private Button btnSure, OpenOrClose;
	private Button btnQ;
	private ImageView modeimg;
	private ImageView speedimg;
	private String deviceName;
	private Intent intent;
	private RelativeLayout relativteTime;
	private TextView text_time;
	Calendar calendar;
	private boolean flag = true;
	/**
	 * 1-based slot number; SharedListActivity passes row index + 1, and 0 is used when the extra
	 * is absent.
	 */
	private int position = 0;
	Calendar mCalendar = Calendar.getInstance();
	int i = 1;
	DeviceShare dShare;
	DeviceDAO dao;
	/**
	 * Taken from the caller's intent; on confirm it is filled with the preset's values and sent.
	 */
	RequestBean bean=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shared);
		position=getIntent().getIntExtra("position", 0);
		bean=(RequestBean) getIntent().getSerializableExtra("requestBean");
		btnSure = (Button) findViewById(R.id.btnSure);
		btnQ = (Button) findViewById(R.id.btnQ);
		OpenOrClose = (Button) findViewById(R.id.openorclose);
		modebtn = (RelativeLayout) findViewById(R.id.mode);
		sdgreetbtn = (RelativeLayout) findViewById(R.id.sdgreet);
		speedbtn = (RelativeLayout) findViewById(R.id.speed);
		modeimg = (ImageView) findViewById(R.id.share_mode_img);
		tvsdgreet = (TextView) findViewById(R.id.share_sdgreet);
		speedimg = (ImageView) findViewById(R.id.share_speed_img);
		relativteTime = (RelativeLayout) findViewById(R.id.relativteTime);
		text_time = (TextView) findViewById(R.id.text_time);
		num = (TextView) findViewById(R.id.num);
		// The label gets the slot number appended, so slot 3 shows the label text followed by "3".
		num.setText(getString(R.string.shard)+position);
		dao=new DeviceDAO(this);
		// This local shadows the field. A name with no dot gets the fixed type prefix, so it
		// matches the stored full device name; SharedListActivity resolves the name the same way.
		String deviceName=Contents.DEVICE_NAME;
		if(Contents.DEVICE_NAME.indexOf(".")<0)
			deviceName="#hisense_aircondition."+deviceName;
	     Device  de= dao.deviceByName(deviceName);
	     if(de!=null)
	     dShare=dao.deviceShareByNameAndID(de.getId(),position+"");
	     if(dShare==null){
	    	 try{
	    	 speedimg.setBackgroundResource(ImgResourceUtil.getSpeedById(1));
	    	 modeimg.setBackgroundResource(ImgResourceUtil.getModeById(4));
	    	 OpenOrClose.setText(getString(R.string.setting_Refresh_close));
	    	 tvsdgreet.setText("25℃");
	    	 dShare=new DeviceShare();
	    	 dShare.setDeviceId(de.getId());
	    	 dShare.setModel("4");
	    	 // The name is the slot's position, as the lookup above uses it, and it is later sent
	    	 // as the preset number.
	    	 dShare.setName(position+"");
	    	 dShare.setPower("0");
	    	 dShare.setShardpower(0);
	    	 dShare.setSpleed("1");
	    	 dShare.setTemp("25");
	    	 // The default time is today at 08:00:00.000, stored as epoch milliseconds in a
	    	 // string, and the label shows the same "08:00".
	    	 mCalendar.setTimeInMillis(System.currentTimeMillis());
				mCalendar.set(Calendar.HOUR_OF_DAY, 8);
				mCalendar.set(Calendar.MINUTE, 0);
				mCalendar.set(Calendar.SECOND, 0);
				mCalendar.set(Calendar.MILLISECOND, 0);
				dShare.setTime(String.valueOf(mCalendar.getTimeInMillis()));
				text_time.setText("08:00");
				// Inserting now gives the later updateShare calls a row to write to.
				dao.insertShard(dShare);
	    	 }catch (Exception e) {
				e.printStackTrace();
			}
	     }
	     else{
	    	 // Speed and mode are kept as numeric strings; Integer.valueOf throws on anything
	    	 // else.
	    	 speedimg.setBackgroundResource(ImgResourceUtil.getSpeedById(Integer.valueOf(dShare.getSpleed())));
	    	 modeimg.setBackgroundResource(ImgResourceUtil.getModeById(Integer.valueOf(dShare.getModel())));
	    	 // Power "0" shows the close label and any other value shows the open label; the power
	    	 // click handler reads that text back.
	    	 if(dShare.getPower().equals("0")){
	    		 OpenOrClose.setText(getString(R.string.setting_Refresh_close));
	    	 }
	    	 else
	    	 {OpenOrClose.setText(getString(R.string.setting_open));}
	    	 tvsdgreet.setText(dShare.getTemp()+"℃");
	    	 // The stored epoch-millisecond string is formatted as HH:mm for display.
	    	 text_time.setText(RandomUtil.fotmatDate(new Date(Long.valueOf(dShare.getTime())),"HH:mm"));
	     }
		
		deviceName = getIntent().getStringExtra("device_name");
		calendar = Calendar.getInstance();// 获取日历对象
		
		// Each view gets its own listener instance; they all dispatch on the clicked view's id.
		OpenOrClose.setOnClickListener(new RelativeLayoutClicket());
		modebtn.setOnClickListener(new RelativeLayoutClicket());
		sdgreetbtn.setOnClickListener(new RelativeLayoutClicket());
		speedbtn.setOnClickListener(new RelativeLayoutClicket());
		relativteTime.setOnClickListener(new RelativeLayoutClicket());

		btnSure.setOnClickListener(new RelativeLayoutClicket());
		btnQ.setOnClickListener(new RelativeLayoutClicket());
	}

	class RelativeLayoutClicket implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		
			intent = new Intent();
			switch (v.getId()) {
			case R.id.openorclose:	
				// The toggle works from the button's current text: if it shows open, it switches
				// to close with power "0", otherwise to open with power "1". The change is saved
				// at once.
				if(OpenOrClose.getText().equals(getString(R.string.setting_open))){
					OpenOrClose.setText(getString(R.string.setting_Refresh_close));
					dShare.setPower("0");
				}
				else{ 
					OpenOrClose.setText(getString(R.string.setting_open));
					dShare.setPower("1");
					}
				dao.updateShare(dShare);
				break;
			case R.id.relativteTime:
				Intent timeIntent = new Intent(SharedActivity.this,TimeActivity.class);
				startActivityForResult(timeIntent, Contents.MODE_TIME);
				break;

			case R.id.mode:
				Intent setmodeAct = new Intent(SharedActivity.this,
						SetModeActivity.class);
				flag = true;
				setmodeAct.putExtra("isShare", true);
				setmodeAct.putExtra("flag", flag);
				// The request code 33 must match the literal checked in onActivityResult.
				startActivityForResult(setmodeAct, 33);
				break;
			case R.id.sdgreet:
				Intent degreeIntent = new Intent(SharedActivity.this,
						TempActivity.class);
				// The current text, including the "℃" suffix, is passed as the starting degree.
				degreeIntent.putExtra("degree", tvsdgreet.getText().toString());
				startActivityForResult(degreeIntent, Contents.MADE_SET_DEGREE);
				break;
			case R.id.speed:
				Intent spIntent = new Intent(SharedActivity.this,
						SpleedActivity.class);
				// flag true makes SpleedActivity hide its current-speed row.
				spIntent.putExtra("flag", true);
				startActivityForResult(spIntent, Contents.RESULT_SET_SPLEED);
				break;
			case R.id.btnSure:
			//	开启定时器
				if(dShare.getShardpower()==1){
				// createtime is derived by RandomUtil.open from the stored time string, and it is
				// saved before sending.
				dShare.setCreatetime(String.valueOf(RandomUtil.open(dShare.getTime())));
				dao.updateShare(dShare);
				bean.setHccommandtype("0");
				bean.setHcpresetenable(dShare.getShardpower()+"");
				// The preset number is the slot name, for example "3" for the third slot.
				bean.setHcpresetno(dShare.getName());
				bean.setHcpresetflag("1");
				bean.setHcpoweronoff(dShare.getPower()+"");
				bean.setHcsetmode(dShare.getModel());
				bean.setHcsetdegree(dShare.getTemp());
				bean.setHcsetwindspeed(dShare.getSpleed());
				bean.setHcbuttonsn("0");
				bean.setHcsleep("0");
				bean.setHcautoset("0");
				// Minutes left are computed by RandomUtil.timeCha from the stored epoch
				// milliseconds.
				bean.setHclefttimeminutes(RandomUtil.timeCha(Long.valueOf(dShare.getTime()))+"");
				// These shared static fields record which preset and device were just sent, for
				// code that reads Contents later.
				Contents.IS_SHARED=true;
				Contents.SHARED_ID=Integer.valueOf(dShare.getName());
				Contents.DEVICEID=dShare.getDeviceId();
				Contents.SHARED_POWER=dShare.getShardpower();
				MainActivity.transmissionMultiMediaManager.sendBigContent(Contents.DEVICE_NAME,bean.toJson(),Contents.ISWAN);
				}
				// This is set as the result code. SharedListActivity reloads only when it sees
				// this value, so leaving by back or btnQ does not trigger a reload.
				setResult(Contents.SHAREDLISTANDSHARED);
				finish();
				break;
			case R.id.btnQ:
				finish();
				break;
			}
		}

		/**
		 * Pads a single digit with a leading zero: 7 gives "07" and 12 stays "12".
		 */
		public String format(int time) {
			String timeStr = time + "";
			if (timeStr.length() == 1) {
				timeStr = "0" + time;
			}
			return timeStr;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without a result, so the caller's list is not refreshed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 33) {
			if (data != null) {
				// Only a reply with type 2 changes the mode; other types are ignored.
				int type = data.getIntExtra("type", 0);
				switch (type) {
				case 2: // 设置模式
					modeimg.setBackgroundResource(ImgResourceUtil.getModeById(Integer.parseInt(data.getStringExtra("setmode"))));
					dShare.setModel(data.getStringExtra("setmode"));
					dao.updateShare(dShare);
					break;
				}
			}
		} else if (requestCode == Contents.RESULT_SET_SPLEED) {// 风速
			if (data != null) {

				String spleedID = data.getStringExtra("spleedID");
				String msg = data.getStringExtra("msg");
				// An empty id is skipped. A parse failure throws before setSpleed, so dShare is
				// left unchanged.
				if (!spleedID.equals("")) {
					try {
						speedimg.setBackgroundResource(ImgResourceUtil
								.getSpeedById(Integer.valueOf(spleedID)));
						dShare.setSpleed(spleedID);
						dao.updateShare(dShare);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == Contents.MADE_SET_DEGREE) {
			if (data != null) {
				// If the "temps" extra is missing, the value falls back to 25.
				int resultTemp = data.getIntExtra("temps", 25);
				tvsdgreet.setText(resultTemp + "℃");
				if(dShare!=null){
					dShare.setTemp(String.valueOf(resultTemp));
					dao.updateShare(dShare);
			}
			}
		} else if (resultCode == Contents.MODE_TIME) {
			if (data != null) {
				// The chosen hour and minute are applied to today's date: 7 and 30 give today at
				// 07:30:00.000.
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				int mHour = data.getIntExtra("hours", 0);
				int mMinute = data.getIntExtra("minus", 0);
				mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
				mCalendar.set(Calendar.MINUTE, mMinute);
				mCalendar.set(Calendar.SECOND, 0);
				mCalendar.set(Calendar.MILLISECOND, 0);
				text_time.setText(RandomUtil.fotmatDate(new Date(mCalendar
						.getTimeInMillis()), "HH:mm"));
				dShare.setTime(mCalendar.getTimeInMillis()+"");
				dao.updateShare(dShare);
			}
		}

	}
}
