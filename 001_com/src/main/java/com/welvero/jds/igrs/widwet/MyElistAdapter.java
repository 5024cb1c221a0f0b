/*
 * Drives an expandable settings list of eight groups. Each group header shows an icon and a status
 * text read from the static MainActivity.responseBean. The tables below are parallel: a group
 * index picks its header text, icon and child row, and a child index picks that child's text and
 * icon. getGroupView and getChildView reuse recycled views through a ViewHolder kept in the view
 * tag. Both wrap their binding in try blocks, so a bad value leaves the row partly filled instead
 * of throwing.
 */
package com.welvero.jds.igrs.widwet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvero.jds.ui.MainActivity;
import com.beltenor.base.R;

public class MyElistAdapter extends BaseExpandableListAdapter {

	 /**
	  * Eight entries, so getGroupCount is 8. getGroup resolves each entry with Context.getString.
	  */
	 private int[] group = { R.id.btn_Login, R.id.widget_frame, R.id.icon, R.id.preference_body, R.id.pre_icon,R.id.stub_view,R.id.bind_devices_empty,R.id.bind_devices_list };
	/**
	 * Parallel to group, with one icon per group index.
	 */
	private int[] groupIcon = { com.welvero.jds.ui.R.drawable.sleepicon, com.welvero.jds.ui.R.drawable.zuoyoufengxiang, com.welvero.jds.ui.R.drawable.shangxiafengxiang,
			com.welvero.jds.ui.R.drawable.minuicon,com.welvero.jds.ui.R.drawable.modelshushi, com.welvero.jds.ui.R.drawable.jinghuaicon, R.drawable.auto_login, com.welvero.jds.ui.R.drawable.jieneng };
	/**
	 * One row per group. The lengths are 5, 2, 8, 2, 2, 2, 4 and 2, and they set each group's
	 * child count.
	 */
	private int[][] child = {
			{ R.id.below_layout, R.id.down_pb,R.id.title,R.id.title_content,R.id.downingText },

			{ R.id.filebrowser, R.id.inter_resource_layout },

			{ R.id.inter_resource_layout, R.id.interListView, R.id.loginLayout,
					R.id.usr_name, R.id.descLabel, R.id.pwd, R.id.tv_NickName,
					R.id.tv_ServiceName },

			 { R.id.downingText,R.id.lan_resource_layout },
			 {R.id.localListView,R.id.mainRelativeLayout},
			 {R.id.downingText,R.id.lan_resource_layout},
			 {R.id.bind_devices_btn,R.id.downRelativeLayout,R.id.above_layout,R.id.downingText},
			 {R.id.downingText,R.id.lan_resource_layout}
	};
	/**
	 * Child content text for group 0 only. It has five entries, matching group 0's five children.
	 */
	private int[] shuimian = { R.id.reg_pwdLabel, R.id.reg_pwd_entry,
			R.id.reg_confirmPwdLabel, R.id.reg_pwd_confirm_entry,R.id.sm_txt_head };

	/**
	 * Icons for group 2. Its eight entries match group 2's eight children.
	 */
	private int[] spleedUpDown = { com.welvero.jds.ui.R.drawable.mini7,
			com.welvero.jds.ui.R.drawable.mini8,
			com.welvero.jds.ui.R.drawable.mini1,
			com.welvero.jds.ui.R.drawable.mini2,
			com.welvero.jds.ui.R.drawable.mini3,
			com.welvero.jds.ui.R.drawable.mini4,
			com.welvero.jds.ui.R.drawable.mini5,
			com.welvero.jds.ui.R.drawable.mini6 };

	/**
	 * Icons for group 1, which has two children.
	 */
	private int[] spleedLeftRight = { com.welvero.jds.ui.R.drawable.minilrdx,
			com.welvero.jds.ui.R.drawable.minilrsl };

	/**
	 * Icons for group 6, whose four children match these four entries.
	 */
	private int[] timing = { com.welvero.jds.ui.R.drawable.setting_timing_1,
			com.welvero.jds.ui.R.drawable.setting_timing_2,
			com.welvero.jds.ui.R.drawable.setting_timing_3,
			com.welvero.jds.ui.R.drawable.setting_close };

	/**
	 * Icons for group 0, one per each of its five children.
	 */
	private int[] settingsleep = { com.welvero.jds.ui.R.drawable.setting_sleep_1,
			com.welvero.jds.ui.R.drawable.setting_sleep_2,
			com.welvero.jds.ui.R.drawable.setting_sleep_3,
			com.welvero.jds.ui.R.drawable.setting_sleep_4,
			com.welvero.jds.ui.R.drawable.setting_close };

	/**
	 * Shared by groups 3, 5 and 7, each of which has two children.
	 */
	private int[] settingPower = { com.welvero.jds.ui.R.drawable.setting_close,
			com.welvero.jds.ui.R.drawable.setting_open };
	
	/**
	 * Icons for group 4, which has two children.
	 */
	private int[] settingsj = { com.welvero.jds.ui.R.drawable.setting_close,
			com.welvero.jds.ui.R.drawable.setting_open };

	private Context mContext;

	public MyElistAdapter(Context context) {
		mContext = context;
	}

	public int getGroupCount() {
		return group.length;
	}

	public int getChildrenCount(int groupPosition) {
		return child[groupPosition].length;
	}

	public String getGroup(int groupPosition) {
		return mContext.getString(group[groupPosition]);
	}

	/**
	 * Resolves child[group][child] with Context.getString. getGroupView also uses this to mirror a
	 * child's text in the header.
	 */
	public String getChild(int groupPosition, int childPosition) {
		return mContext.getString(child[groupPosition][childPosition]);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Sets the group icon, a background that depends on isExpanded, and the title. It then sets
	 * the status flag from the responseBean field that belongs to this group.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					com.welvero.jds.ui.R.layout.setting_title, null);
			holder.iv = (ImageView)convertView.findViewById(com.welvero.jds.ui.R.id.img_xia);
			holder.titletv  = (TextView)convertView.findViewById(com.welvero.jds.ui.R.id.test);
			holder.flag  = (TextView)convertView.findViewById(com.welvero.jds.ui.R.id.test_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iv .setImageResource(groupIcon[groupPosition]);
		
		// Exceptions from parseInt or a null getter are printed and swallowed, so the row is still
		// returned with whatever was set before the failure.
		try {
			if (isExpanded) {
				convertView.setBackgroundResource(com.welvero.jds.ui.R.drawable.title_open_bg);
			} else {
				convertView.setBackgroundResource(com.welvero.jds.ui.R.drawable.title_normal_bg);
			}
			holder.titletv .setText(getGroup(groupPosition));

			switch (groupPosition) {
			// hssleep 0 shows a_close, and 1 to 4 show child texts 0 to 3 of group 0. For example,
			// "2" gives getChild(0, 1). Other values leave the flag unchanged.
			case 0:
				
				if (MainActivity.responseBean != null) {
					switch (Integer.parseInt(MainActivity.responseBean
							.getHssleep())) {
					case 0:
						holder.flag.setText(mContext
								.getString(com.welvero.jds.ui.R.string.a_close));
						break;
					case 1:
						holder.flag.setText(this.getChild(0, 0));
						break;
					case 2:
						holder.flag.setText(this.getChild(0, 1));
						break;
					case 3:
						holder.flag.setText(this.getChild(0, 2));
						break;
					case 4:
						holder.flag.setText(this.getChild(0, 3));
						break;

					default:
						break;
					}
				}else{
					holder.flag.setText(mContext.getString(com.welvero.jds.ui.R.string.a_close));
				}
				break;
			case 1:
				
				// "0" and "1" resolve the same ids as child[1][0] and child[1][1].
				if (MainActivity.responseBean != null) {
					if (MainActivity.responseBean.getHsairdoorleftright()
							.equals("0")) {
						holder.flag.setText(mContext
								.getString(R.id.filebrowser));
					} else if (MainActivity.responseBean
							.getHsairdoorleftright().equals("1")) {
						holder.flag.setText(mContext
								.getString(R.id.inter_resource_layout));
					}
				}

				break;
			case 2:
				
				// Values 0 to 7 pick child[2][0] to child[2][7] in order. For example, "3"
				// resolves R.id.usr_name, the same as getChild(2, 3).
				if (MainActivity.responseBean != null) {
					switch (Integer.parseInt(MainActivity.responseBean
							.getHsairdoorupdown())) {
					case 0:
						holder.flag.setText(mContext
								.getString(R.id.inter_resource_layout));
						break;
					case 1:
						holder.flag.setText(mContext
								.getString(R.id.interListView));
						break;
					case 2:
						holder.flag
								.setText(mContext.getString(R.id.loginLayout));
						break;
					case 3:
						holder.flag.setText(mContext.getString(R.id.usr_name));
						break;
					case 4:
						holder.flag
								.setText(mContext.getString(R.id.descLabel));
						break;
					case 5:
						holder.flag.setText(mContext.getString(R.id.pwd));
						break;
					case 6:
						holder.flag
								.setText(mContext.getString(R.id.tv_NickName));
						break;
					case 7:
						holder.flag.setText(mContext
								.getString(R.id.tv_ServiceName));
						break;
					}

				}
				break;
			case 3:
				
				// Groups 3, 4, 5 and 7 all follow the same rule: "0" shows a_close and "1" shows
				// a_open. Other values leave the flag as it was.
				if (MainActivity.responseBean != null) {
					if (MainActivity.responseBean.getHsmute().equals("0")) {
						holder.flag.setText(mContext
								.getString(com.welvero.jds.ui.R.string.a_close));
					} else if (MainActivity.responseBean.getHsmute().equals(
							"1")) {
						holder.flag
								.setText(mContext.getString(com.welvero.jds.ui.R.string.a_open));
					}
				}
				break;
			case 4:
				
				if (MainActivity.responseBean != null) {
					if (MainActivity.responseBean.getHsdualmodeswitch()
							.equals("0")) {
						holder.flag.setText(mContext
								.getString(com.welvero.jds.ui.R.string.a_close));
					} else if (MainActivity.responseBean
							.getHsdualmodeswitch().equals("1")) {
						holder.flag
								.setText(mContext.getString(com.welvero.jds.ui.R.string.a_open));
					}
				}
				break;
			case 5:
				
				if (MainActivity.responseBean != null) {
					if (MainActivity.responseBean.getHsairfresh().equals("0")) {
						holder.flag.setText(mContext
								.getString(com.welvero.jds.ui.R.string.a_close));
					} else if (MainActivity.responseBean.getHsairfresh()
							.equals("1")) {
						holder.flag
								.setText(mContext.getString(com.welvero.jds.ui.R.string.a_open));
					}
				}
				break;
			case 6:
				
				// Shows the refresh time text as it comes, without mapping it.
				if (MainActivity.responseBean != null) {

					holder.flag.setText(MainActivity.responseBean
							.getRefreshtime());
				}
				break;
			case 7:
				
				if (MainActivity.responseBean != null) {
					if (MainActivity.responseBean.getHssavepower().equals("0")) {
						holder.flag.setText(mContext
								.getString(com.welvero.jds.ui.R.string.a_close));
					} else if (MainActivity.responseBean.getHssavepower()
							.equals("1")) {
						holder.flag
								.setText(mContext.getString(com.welvero.jds.ui.R.string.a_open));
					}
				}
				break;

			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Sets the child's content text, an icon table chosen by group, and its text, all indexed by
	 * childPosition. Exceptions are caught and ignored, so the row is returned as far as it was
	 * filled.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,R.layout.itemdevice, null);
			holder = new ViewHolder();
			holder.text_child_content = (TextView)convertView.findViewById(com.welvero.jds.ui.R.id.text_child_content);
			holder.text_child = (TextView)convertView.findViewById(com.welvero.jds.ui.R.id.text_child);
			// tv and text_child are found by the same id, so both fields point to one TextView.
			holder.tv = (TextView)convertView.findViewById(com.welvero.jds.ui.R.id.text_child);
			holder.imgIcon = (ImageView)convertView.findViewById(com.welvero.jds.ui.R.id.imgIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			if (groupPosition == 0) {
				holder.text_child_content.setText(mContext
						.getString(shuimian[childPosition]));
			} else {
				holder.text_child_content.setText("");
			}
			if (groupPosition == 0) {
				holder.imgIcon .setImageResource(settingsleep[childPosition]);
			} else if (groupPosition == 2) {
				holder.imgIcon .setImageResource(spleedUpDown[childPosition]);
			} else if (groupPosition == 1) {
				holder.imgIcon .setImageResource(spleedLeftRight[childPosition]);
			} else if (groupPosition == 6) {
				holder.imgIcon .setImageResource(timing[childPosition]);
			}else if (groupPosition == 4) {
				holder.imgIcon .setImageResource(settingsj[childPosition]);
			} else if ( groupPosition == 3 || groupPosition == 5 ||groupPosition == 7) {
				holder.imgIcon .setImageResource(settingPower[childPosition]);
			} else {
				// Every group from 0 to 7 is covered by a branch above, so this resets the icon
				// only if the groups change.
				holder.imgIcon .setImageResource(0);
			}

			// This passes the id as a string resource. The setText on the same TextView below
			// replaces this text.
			holder.text_child .setText(child[groupPosition][childPosition]);
			convertView
					.setBackgroundResource(com.welvero.jds.ui.R.drawable.listviewselect);
			holder.tv .setText(this.getChild(groupPosition, childPosition));
		} catch (Exception e) {

		}
		return convertView;
	}

	/**
	 * Every child can be clicked.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder{

		private ImageView iv;
		
		
		private TextView text_child_content;
		private TextView text_child;
		private TextView tv;
		
		private ImageView imgIcon;
		private TextView titletv;
		private TextView flag;
		
		

	}
}
