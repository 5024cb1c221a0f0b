/*
 * Shows the preset slots stored for the current device and opens SharedActivity for the tapped
 * row. When the device has no stored slots, it creates five defaults named "1" to "5" and inserts
 * them. Each default has mode 4, speed 1, 25 degrees, power "0", and a time two minutes from now.
 * When SharedActivity returns SHAREDLISTANDSHARED, the list is queried again and a new adapter is
 * set.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvero.jds.igrs.widwet.SharedAdapter;
import com.welvero.jds.pojo.Device;
import com.welvero.jds.pojo.DeviceShare;
import com.welvero.jds.pojo.RequestBean;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;

import java.util.Calendar;
import java.util.List;

public class SharedListActivity extends Activity {
	ListView lvSharedList;
	List<DeviceShare> shardList;
	SharedAdapter adapter;
	String deviceName="";
	RequestBean bean=null;
	Calendar mCalendar=Calendar.getInstance();
	Device dv=null;
	DeviceDAO dao=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shard_list);
		bean=(RequestBean) getIntent().getSerializableExtra("requestBean");
		lvSharedList=(ListView) findViewById(R.id.lvSharedList);
		dao=new DeviceDAO(this);
		String deviceName=Contents.DEVICE_NAME;
		if(Contents.DEVICE_NAME.indexOf(".")<0)
			deviceName="#hisense_aircondition."+deviceName;
		 dv=dao.deviceByName(deviceName);
		// Slots are queried by the device id as a string; dv must be non-null here.
		shardList=dao.deviceShareByName(dv.getId()+"");
		if(shardList.size()<=0){
				
				for (int i = 0; i < 5 ; i++) {
					DeviceShare dShare=new DeviceShare();
					dShare.setDeviceId(dv.getId());
					dShare.setModel("4");
					// Names run "1" to "5", which matches the position+1 that a row tap sends, so
					// row 0 opens slot 1.
					dShare.setName(String.valueOf((i+1)));
					dShare.setPower("0");
					dShare.setShardpower(0);
					dShare.setSpleed("1");
					dShare.setTemp("25");
					
					mCalendar.setTimeInMillis(System.currentTimeMillis());
					int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar.get(Calendar.MINUTE);
					mCalendar.set(Calendar.HOUR_OF_DAY,mHour);
					// Calendar normally rolls an overflowing minute into the next hour, so a
					// current time of 10:59 gives 11:01.
					mCalendar.set(Calendar.MINUTE, mMinute+2);
					mCalendar.set(Calendar.SECOND, 0);
					mCalendar.set(Calendar.MILLISECOND, 0);
					dShare.setTime(mCalendar.getTimeInMillis()+"");
					// The new slot is also added to the in-memory list, so the adapter shows it
					// without a second query.
					shardList.add(dShare);
					dao.insertShard(dShare);
				}
		}
		adapter=new SharedAdapter(this, shardList,bean);
		lvSharedList.setAdapter(adapter);
		lvSharedList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(SharedListActivity.this,SharedActivity.class);
				Bundle mBundle = new Bundle();  
				mBundle.putSerializable("requestBean", bean);  
				i.putExtras(mBundle);
				i.putExtra("position", position+1);
				startActivityForResult(i, Contents.SHAREDLISTANDSHARED);
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; any request code that returns SHAREDLISTANDSHARED
		// triggers the reload.
		if(resultCode==Contents.SHAREDLISTANDSHARED){
			shardList.clear();
			// The list is reloaded from the database and a fresh adapter is set, so edits saved in
			// SharedActivity appear.
			shardList=dao.deviceShareByName(dv.getId()+"");
			adapter=new SharedAdapter(SharedListActivity.this, shardList,bean);
			lvSharedList.setAdapter(adapter);
		}
	}

}
