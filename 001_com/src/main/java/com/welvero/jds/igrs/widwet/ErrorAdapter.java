/*
 * Shows a list of ErrorLog entries in downigrsapk rows, one per entry. Each row is marked one of
 * two ways, depending on whether the entry's code equals either of two codes given to the
 * constructor. Row backgrounds alternate between two colours by position. addItem appends to the
 * same list the adapter reads from.
 */
package com.welvero.jds.igrs.widwet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvero.jds.pojo.ErrorLog;
import com.beltenor.base.R;

import java.util.List;

public class ErrorAdapter extends BaseAdapter {

	/**
	 * Index 0 is used for even positions and index 1 for odd positions.
	 */
	private static final int[] bg = { Color.LTGRAY, Color.WHITE };

	Context context;
	
	/**
	 * These defaults are replaced in the constructor. code1 and code2 must be non-null when
	 * getView runs, because equals is called on them.
	 */
	String code1 = "";
	String code2 = "";
	String hsdefrost ="";
	String hspreventcoldair = "";
	String hsremoveresheat="";
	String hsremoverescold="";

	List<ErrorLog> logList;

	public ErrorAdapter(Context context, List<ErrorLog> logList,String code1,String code2,String hsdefrost,String hspreventcoldair,String hsremoveresheat,String hsremoverescold) {
		this.context = context;
		this.logList = logList;
		this.code1 = code1;
		this.code2 = code2;
		this.hsdefrost = hsdefrost;
		this.hspreventcoldair = hspreventcoldair;
		this.hsremoveresheat = hsremoveresheat;
		this.hsremoverescold = hsremoverescold;

	}

	/**
	 * Null entries are dropped. Nothing here calls notifyDataSetChanged, so the caller must do
	 * that for the new row to appear.
	 */
	public void addItem(ErrorLog log) {
		if (log != null) {
			this.logList.add(log);
		}
	}

	

	public int getCount() {

		return logList.size();

	}

	public Object getItem(int position) {

		return logList.get(position);

	}

	public long getItemId(int position) {

		return position;

	}

	/**
	 * Reuses the row and its holder when convertView is given, then sets the name, icon,
	 * visibility and background on every call. This keeps a recycled row from keeping the previous
	 * entry's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhold = null;
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.downigrsapk, null);
			viewhold = new ViewHolder();
			viewhold.tvDiviceName = (TextView) convertView
					.findViewById(com.welvero.jds.ui.R.id.errName);
			viewhold.guzhang = (TextView) convertView.findViewById(com.welvero.jds.ui.R.id.zhengchang);
			viewhold.zhengchang = (TextView) convertView.findViewById(com.welvero.jds.ui.R.id.guzhang);
			
			viewhold.imgView = (ImageView) convertView
					.findViewById(com.welvero.jds.ui.R.id.errImg);
			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHolder) convertView.getTag();
		}
		ErrorLog deviceTab = (ErrorLog) getItem(position);
		viewhold.tvDiviceName.setText(deviceTab.getName());
		// An entry whose code matches code1 or code2 gets the yichang background and shows the
		// view held in zhengchang. Any other code gets the zhengchang background and shows the
		// view held in guzhang.
		if (code1.equals(deviceTab.getCode())||code2.equals(deviceTab.getCode())) {
			viewhold.imgView.setBackgroundResource(com.welvero.jds.ui.R.drawable.yichang);
			viewhold.guzhang.setVisibility(View.GONE);
			viewhold.zhengchang.setVisibility(View.VISIBLE);
		}else {
			viewhold.imgView.setBackgroundResource(com.welvero.jds.ui.R.drawable.zhengchang);
			viewhold.guzhang.setVisibility(View.VISIBLE);
			viewhold.zhengchang.setVisibility(View.GONE);
		}
		// For example, position 3 gives 3 % 2 = 1, so the row is WHITE, and position 0 is LTGRAY.
		int colorPos = position % bg.length;
		convertView.setBackgroundColor(bg[colorPos]);
		return convertView;
	}

	class ViewHolder {

		private TextView tvDiviceName;

		private ImageView imgView;
		
		private TextView guzhang;
		private TextView zhengchang;
		

	}

}
