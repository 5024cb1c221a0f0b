/*
 * Parcelable base holding the target address and a network type. writeToParcel and readFromParcel
 * must keep the same field order, and readFromParcel is protected so subclasses can restore these
 * two fields.
 */
package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the LAN request parcelables: the target device and where the resource lives.
 */
public abstract class BaseNetWorkInfoBean implements Parcelable {

	public enum NetworkType {
		INSIDE_LOCAL_RESOURCES, OUTSIDE_NETWORK_RESOURCES
	}

	private String to;
	private NetworkType networkType = NetworkType.OUTSIDE_NETWORK_RESOURCES;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public NetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(to);
		// The enum travels as its ordinal, or -1 for null. For example, OUTSIDE_NETWORK_RESOURCES
		// is written as 1, so reordering the constants changes what parcelled values mean.
		dest.writeInt(networkType == null ? -1 : networkType.ordinal());
	}

	protected void readFromParcel(Parcel in) {
		to = in.readString();
		int type = in.readInt();
		networkType = type < 0 ? null : NetworkType.values()[type];
	}
}
