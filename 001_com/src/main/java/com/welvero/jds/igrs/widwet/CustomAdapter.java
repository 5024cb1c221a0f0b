/*
 * Binds a list of DeviceCustom records to rows of the common_preference_item layout, one row per
 * record in list order. getView reuses recycled rows through a ViewHolder stored in the view's
 * tag. It fills each row with the record's number, temperature and icons chosen from its string
 * fields.
 */
package com.welvero.jds.igrs.widwet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvero.jds.pojo.DeviceCustom;
import com.welvero.jds.util.ImgResourceUtil;
import com.beltenor.base.R;

import java.util.List;

public class CustomAdapter extends BaseAdapter {

	Context context;

	/**
	 * Read directly on every call, so changes made by the caller show up after the list view is
	 * refreshed.
	 */
	List<DeviceCustom> customList;

	public CustomAdapter(Context context, List<DeviceCustom> customList) {
		this.context = context;
		this.customList = customList;
	}

	

	public int getCount() {

		return customList.size();

	}

	public Object getItem(int position) {

		return customList.get(position);

	}

	/**
	 * The id is just the position, so it changes when items are inserted or removed.
	 */
	public long getItemId(int position) {

		return position;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhold = null;
		// Only a new row pays for inflation and the findViewById lookups. Recycled rows get their
		// holder back from the tag.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.common_preference_item,
					null);
			viewhold = new ViewHolder();
			viewhold.edtShardNum = (TextView) convertView
					.findViewById(com.welvero.jds.ui.R.id.shardNum);
			viewhold.imgModel = (ImageView) convertView.findViewById(com.welvero.jds.ui.R.id.imgModel);
			viewhold.edtShardTemp= (TextView) convertView
					.findViewById(com.welvero.jds.ui.R.id.shardtemp);
			viewhold.imgslpeed= (ImageView) convertView
					.findViewById(com.welvero.jds.ui.R.id.imgslpeed);
			viewhold.imgleft = (ImageView) convertView
					.findViewById(com.welvero.jds.ui.R.id.leftright);
			viewhold.imgupdown= (ImageView) convertView
					.findViewById(com.welvero.jds.ui.R.id.updown);
			viewhold.imgmuse= (ImageView) convertView
					.findViewById(com.welvero.jds.ui.R.id.muce);
			
			// The tag is how the else branch below finds these widgets again for a recycled row.
			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHolder) convertView.getTag();
		}
		DeviceCustom ds = customList.get(position);
		// Rows are numbered from 1, so position 0 shows "1".
		viewhold.edtShardNum .setText(position + 1 + "");
		// getModel, getSpleed and getWindupdown must hold integer text. Integer.valueOf throws
		// NumberFormatException on anything else, and there is no catch here.
		viewhold.imgModel.setImageResource(ImgResourceUtil.getSharedModeById(Integer.valueOf(ds.getModel())));
		viewhold.edtShardTemp .setText(ds.getTemp() + "℃");
		viewhold.imgslpeed.setImageResource(ImgResourceUtil.getSharedSpeedById(Integer.valueOf(ds.getSpleed())));
		// Only "0" and "1" set an image. Any other value leaves the icon from the record this
		// recycled row showed before.
		if (ds.getWindleftright().equals("0")){
			viewhold.imgleft.setImageResource(com.welvero.jds.ui.R.drawable.minilrdx);
		}else if (ds.getWindleftright().equals("1")) {
			viewhold.imgleft.setImageResource(com.welvero.jds.ui.R.drawable.minilrsl);
		}
		// Same rule as above: a mute value other than "0" or "1" keeps the previous icon. A null
		// getter result throws here.
		if (ds.getMute().equals("0")) {
			viewhold.imgmuse.setImageResource(com.welvero.jds.ui.R.drawable.minimuteopen);
			
		}else if(ds.getMute().equals("1")){
			viewhold.imgmuse.setImageResource(com.welvero.jds.ui.R.drawable.minimuteclose);
		}
		viewhold.imgupdown.setImageResource(ImgResourceUtil.getDownUpByIdMini(Integer.valueOf(ds.getWindupdown())));
		
		  return convertView; 
	}

	class ViewHolder {

		private ImageView imgModel;
		private TextView edtShardNum;
		private TextView edtShardTemp;
		
		private CheckBox chXuanZe;
		private TextView edtShardOpen;
		private TextView edtShardTime;
		
		private ImageView imgslpeed;
		private ImageView imgleft;
		private ImageView imgupdown;
		
		
		
		private ImageView imgmuse;
		
		

	}

}
