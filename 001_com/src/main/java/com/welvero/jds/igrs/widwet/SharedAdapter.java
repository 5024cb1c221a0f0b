/*
 * Binds a list of DeviceShare records to rows of shard_list_item. Each row shows the record's
 * name, a power text, an HH:mm time taken from its millisecond time, a mode icon, and an
 * open/close button driven by shardpower. Drawing a row whose timer is on can switch it off and
 * save that through DeviceDAO. Clicking the button flips shardpower, saves a new createtime, fills
 * the shared RequestBean and sends bean.toJson() through
 * MainActivity.transmissionMultiMediaManager, after setting the static Contents fields.
 */
package com.welvero.jds.igrs.widwet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvero.jds.pojo.DeviceShare;
import com.welvero.jds.pojo.RequestBean;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.ui.MainActivity;
import com.welvero.jds.ui.R;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ImgResourceUtil;
import com.welvero.jds.util.RandomUtil;

import java.sql.Date;
import java.util.List;

public class SharedAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so changes the caller makes to this list show up on the next
	 * redraw.
	 */
	List<DeviceShare> devList;
	List<DeviceShare> devListTime;
	DeviceDAO dao;
	int i = 0;
	/**
	 * One instance is shared by every row and overwritten on each click, so after sending it holds
	 * the last command.
	 */
	RequestBean bean;

	Context context;

	public SharedAdapter(Context context, List<DeviceShare> devList,
			RequestBean bean) {
		this.context = context;
		this.devList = devList;
		this.bean = bean;
		dao = new DeviceDAO(context);
	}

	@Override
	public int getCount() {
		return devList.size();
	}

	@Override
	public Object getItem(int position) {
		return devList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stored as the row view's tag, so a recycled row reuses its looked-up child views instead of
	 * calling findViewById again.
	 */
	class ViewHolder {
		private TextView edtShardNum;
		private TextView edtShardOpen;
		private TextView edtShardTime;
		private ImageView imgModel;
		private CheckBox chXuanZe;
		private Button btnOff;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhold = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shard_list_item, null);
			viewhold = new ViewHolder();
			viewhold.edtShardNum = (TextView) convertView
					.findViewById(R.id.shardNum);
			viewhold.edtShardOpen = (TextView) convertView
					.findViewById(R.id.shardOpen);
			viewhold.edtShardTime = (TextView) convertView
					.findViewById(R.id.shardTime);
			viewhold.imgModel = (ImageView) convertView
					.findViewById(R.id.imgModel);
			viewhold.btnOff = (Button) convertView.findViewById(R.id.off_on);

			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture the record drawn in this row.
		final DeviceShare ds = (DeviceShare) getItem(position);

		viewhold.edtShardNum.setText(ds.getName());
		// Power must be non-null here: a power of "0" shows the shut_down text, and any other
		// value takes the else branch.
		if (ds.getPower().equals("0")) {
			viewhold.edtShardOpen.setText(context.getString(R.string.shut_down));
		} else {
			viewhold.edtShardOpen.setText(context
					.getString(com.beltenor.base.R.id.lan_resource_layout));
		}
		// The record's time must be a decimal millisecond string, otherwise Long.valueOf throws
		// NumberFormatException while the row is drawn.
		viewhold.edtShardTime.setText(RandomUtil.fotmatDate(new Date(
				Long.valueOf(ds.getTime())), "HH:mm"));
		viewhold.imgModel.setImageResource(ImgResourceUtil.getSharedModeById(Integer.valueOf(ds.getModel())));

		// 判断定时开关是打开或者关闭
		if (ds.getShardpower() == 1) {
			// An empty createtime leaves the button shown as open without the RandomUtil.bijiao
			// check.
			if (!ds.getCreatetime().equals("")) {
				// When bijiao returns 0 for the stored createtime, drawing the row turns the timer
				// off and saves it, so getView writes to the database as a side effect.
				if (RandomUtil.bijiao(Long.parseLong(ds.getCreatetime())) == 0) {
					viewhold.btnOff.setBackgroundResource(R.drawable.sharedclose);
					ds.setShardpower(0);
					dao.updateShare(ds);
					viewhold.btnOff.setText(context.getString(R.string.a_close));
				} else {
					viewhold.btnOff.setBackgroundResource(R.drawable.sharedopen);
					viewhold.btnOff.setText(context.getString(R.string.a_open));
				}
			} else {
				viewhold.btnOff.setBackgroundResource(R.drawable.sharedopen);
				viewhold.btnOff.setText(context.getString(R.string.a_open));
			}

		} else {
			viewhold.btnOff.setBackgroundResource(R.drawable.sharedclose);
			viewhold.btnOff.setText(context.getString(R.string.a_close));
		}

		// A final copy lets the listener update this row's button.
		final ViewHolder viewhold2 = viewhold;
		// 打开或者关闭
		viewhold2.btnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long createLong = 0;
				if (ds.getShardpower() == 0) {
					ds.setShardpower(1);
					viewhold2.btnOff.setBackgroundResource(R.drawable.sharedopen);
					viewhold2.btnOff.setText(context.getString(R.string.a_open));
				} else {
					ds.setShardpower(0);
					viewhold2.btnOff.setBackgroundResource(R.drawable.sharedclose);
					viewhold2.btnOff.setText(context.getString(R.string.a_close));
				}
				// The new createtime is computed from the record's time whichever way the switch
				// went.
				createLong = RandomUtil.open(ds.getTime());
				ds.setCreatetime(createLong + "");
				dao.updateShare(ds);

				// A return value of 1 from updateShare triggers deviceShareByNameAndID with the
				// device id and name.
				if (dao.updateShare(ds) == 1) {
					dao.deviceShareByNameAndID(ds.getDeviceId(), ds.getName());
				}
				// 更新共享设备的定时开关
				bean.setHccommandtype("0");
				bean.setHcpresetenable(ds.getShardpower() + "");
				bean.setHcpresetno(ds.getName());
				bean.setHcpresetflag("1");
				bean.setHcpoweronoff(ds.getPower() + "");
				bean.setHcsetmode(ds.getModel());
				bean.setHcsetdegree(ds.getTemp());
				bean.setHcsetwindspeed(ds.getSpleed());
				bean.setHcbuttonsn("0");
				bean.setHcsleep("0");
				bean.setHcautoset("0");
				bean.setHclefttimeminutes(RandomUtil.timeCha(Long
						.valueOf(ds.getTime())) + "");

				Contents.IS_SHARED = true;
				// The record's name must be numeric, because it is parsed into SHARED_ID.
				Contents.SHARED_ID = Integer.valueOf(ds.getName());
				Contents.DEVICEID = ds.getDeviceId();
				Contents.SHARED_POWER = ds.getShardpower();
				// The Contents fields are set before the send so that they already hold this
				// share's values.
				MainActivity.transmissionMultiMediaManager.sendBigContent(Contents.DEVICE_NAME,bean.toJson(), Contents.ISWAN);
			}
		});
		return convertView;
	}
}
