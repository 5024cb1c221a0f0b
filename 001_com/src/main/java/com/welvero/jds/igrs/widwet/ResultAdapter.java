/*
 * Lists the EPG services of a RequstEpgChanelBean. A null bean gives an empty list and a count of
 * zero. Positions past the end give a null item and an id of 0. getView returns the passed
 * convertView as it is and binds no data.
 */
package com.welvero.jds.igrs.widwet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltenor.base.lan.beans.RequstEpgChanelBean;
import com.beltenor.base.lan.beans.RequstEpgChanelBean.EPGService;

import java.util.Collections;
import java.util.List;

public class ResultAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<EPGService> list;

	public ResultAdapter(Context context, RequstEpgChanelBean responseBean) {
		this.inflater = LayoutInflater.from(context);
		if (responseBean != null )
			this.list = responseBean.getServices();
		else
			this.list = Collections.emptyList();
	}

	public int getCount() {
		return list.size();
	}

	public EPGService getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	public long getItemId(int position) {
		// The id comes from the service's hashCode, so it follows the object rather than its
		// position.
		return position < list.size() ? list.get(position).hashCode() : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	
}
