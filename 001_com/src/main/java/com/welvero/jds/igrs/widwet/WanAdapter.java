/*
 * Shows a list of strings as rows of wandevicelist_item, with each row displaying the text after
 * the string's last dot. Only the row whose displayed text equals changename shows the checket
 * image, so at most the matching rows are marked. Rows are recycled through a ViewHolder stored as
 * the view tag.
 */
package com.welvero.jds.igrs.widwet;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvero.jds.pojo.Device;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.ui.R;
import com.welvero.jds.util.ShareDataUtil;

import java.util.List;

public class WanAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private SharedPreferences share;
	DeviceDAO dao = null;
	/**
	 * Compared to each row's shortened name, not to the full list string.
	 */
	private String changename;

	public WanAdapter(Context context, List<String> list,
			String changename) {
		this.changename = changename;
		share = ShareDataUtil.getInstans(context);
		dao = new DeviceDAO(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		// Past the end of the list this returns null instead of throwing.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhold = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.wandevicelist_item,
					null);
			viewhold = new ViewHolder();
			viewhold.tvDiviceName = (TextView) convertView
					.findViewById(R.id.deviceName);
			viewhold.checket = (ImageView) convertView
					.findViewById(R.id.checket);
			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHolder) convertView.getTag();
		}
		String obj = getItem(position);
		Device d = dao.deviceByRenName(obj);

		if (d != null) {
			d.getName();
		}
		String nameobj = "";
		// The text is cut after the last dot only when a dot appears after position 0. For
		// example, "a.b.Kitchen" becomes "Kitchen", "Kitchen" stays as it is, and ".x" stays ".x".
		if (obj.indexOf(".") > 0) {
			nameobj = obj.substring(obj.lastIndexOf(".") + 1);
		} else {
			nameobj = obj;
		}
		// changename must be non-null, and the match is exact and case-sensitive.
		if (changename.equals(nameobj)) {
			viewhold.checket.setVisibility(View.VISIBLE);
		} else {
			viewhold.checket.setVisibility(View.GONE);
		}
		viewhold.tvDiviceName.setText(nameobj);
		return convertView;
	}

	/**
	 * Caches the name text and the check image for a recycled row.
	 */
	class ViewHolder {
		private TextView tvDiviceName;
		private ImageView checket;
	}
}
