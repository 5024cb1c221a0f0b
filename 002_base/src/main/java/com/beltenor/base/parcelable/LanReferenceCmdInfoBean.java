/*
 * Holds the five strings of a terminal command (class, type, param, ctrl, value) on top of the
 * fields of BaseNetWorkInfoBean, and moves them through a Parcel. writeToParcel lets the base
 * class write first and then appends the five strings. CREATOR builds an empty bean, lets
 * readFromParcel consume the base part, and then reads the five strings back in the same order.
 */
package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A terminal command to send to a LAN device.
 */
public class LanReferenceCmdInfoBean extends BaseNetWorkInfoBean {
	private String cmdClass;
	private String cmdType;
	private String cmdParam;
	private String cmdCtrl;
	private String cmdValue;

	public String getCmdClass() {
		return cmdClass;
	}

	public void setCmdClass(String cmdClass) {
		this.cmdClass = cmdClass;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public String getCmdParam() {
		return cmdParam;
	}

	public void setCmdParam(String cmdParam) {
		this.cmdParam = cmdParam;
	}

	public String getCmdCtrl() {
		return cmdCtrl;
	}

	public void setCmdCtrl(String cmdCtrl) {
		this.cmdCtrl = cmdCtrl;
	}

	public String getCmdValue() {
		return cmdValue;
	}

	public void setCmdValue(String cmdValue) {
		this.cmdValue = cmdValue;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields must come first because CREATOR calls readFromParcel before it reads the
		// command strings. Swapping these steps, or reordering the five writes without the
		// matching reads, shifts every value into the wrong field.
		super.writeToParcel(dest, flags);
		dest.writeString(cmdClass);
		dest.writeString(cmdType);
		dest.writeString(cmdParam);
		dest.writeString(cmdCtrl);
		dest.writeString(cmdValue);
	}

	public static final Parcelable.Creator<LanReferenceCmdInfoBean> CREATOR = new Parcelable.Creator<LanReferenceCmdInfoBean>() {
		public LanReferenceCmdInfoBean createFromParcel(Parcel in) {
			LanReferenceCmdInfoBean bean = new LanReferenceCmdInfoBean();
			bean.readFromParcel(in);
			bean.cmdClass = in.readString();
			bean.cmdType = in.readString();
			bean.cmdParam = in.readString();
			bean.cmdCtrl = in.readString();
			bean.cmdValue = in.readString();
			return bean;
		}

		public LanReferenceCmdInfoBean[] newArray(int size) {
			return new LanReferenceCmdInfoBean[size];
		}
	};
}
