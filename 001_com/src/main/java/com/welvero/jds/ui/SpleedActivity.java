/*
 * Speed picker: it shows the current speed image from the "setspleed" extra, or the image for 0
 * when that extra is absent. When the "flag" extra is true, the current-speed row is hidden. Each
 * of the four buttons maps to a speed id: spHeight 1, spMiddle 3, spLow 2 and spAoto 0. The id is
 * returned as a string, with a label, under the result code taken from the "speedtype" extra.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvero.jds.util.ImgResourceUtil;

public class SpleedActivity extends Activity {

	private Button btnHeight, btnMiddle, btnLow, btnAoto;
	int resultValue;
	/**
	 * Stays 0 if a click comes from a view id not in the switch.
	 */
	int spleedID = 0;
	String msg = "";
	private ImageView imgView;
	private boolean flag;
	private LinearLayout currenspeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spleed);
		int speedid = getIntent().getIntExtra("setspleed", 0);
		btnHeight = (Button) findViewById(R.id.spHeight);
		btnMiddle = (Button) findViewById(R.id.spMiddle);
		btnLow = (Button) findViewById(R.id.spLow);
		btnAoto = (Button) findViewById(R.id.spAoto);
		imgView=(ImageView) findViewById(R.id.currenspeed);
		
		// Callers that omit "speedtype", as SharedActivity does, get -1, which equals
		// Activity.RESULT_OK; SharedActivity matches on its request code instead.
		resultValue = getIntent().getIntExtra("speedtype", -1);
		imgView.setImageResource(ImgResourceUtil.getSpeedById(speedid));
        flag= getIntent().getBooleanExtra("flag", false);
        currenspeed=(LinearLayout) findViewById(R.id.lincurrenspeed);
	        if(flag){
	        	// INVISIBLE hides the row but keeps its space in the layout.
	        	currenspeed.setVisibility(View.INVISIBLE);
	        }else{
	        	currenspeed.setVisibility(View.VISIBLE);
	        }
	    btnHeight.setOnClickListener(new BtnOnClicketListion());
		btnMiddle.setOnClickListener(new BtnOnClicketListion());
		btnLow.setOnClickListener(new BtnOnClicketListion());
	    btnAoto.setOnClickListener(new BtnOnClicketListion());	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    class BtnOnClicketListion implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.spHeight:
				spleedID = 1;
				msg="高速";
				break;
			case R.id.spMiddle:
				spleedID = 3;
				msg="中速";
				break;
			case R.id.spLow:
				spleedID =2;
				msg="低速";
				break;
			case R.id.spAoto:
				spleedID = 0;
				msg="自动风";
				break;
			}
			
			Intent i = new Intent();
			// The id is sent as a string, for example "3" for the middle button; SharedActivity
			// parses it with Integer.valueOf.
			i.putExtra("spleedID", String.valueOf(spleedID));
			i.putExtra("msg",msg);
			setResult(resultValue, i);
			finish();
		 }}
}
