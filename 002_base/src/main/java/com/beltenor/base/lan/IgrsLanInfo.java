/*
 * Describes one LAN peer, filled either from a link-local LLPresence or field by field, and passes
 * it between processes as a Parcelable. writeToParcel and CREATOR must keep the same field order:
 * service name, nick name, device type as an int, then host.
 */
package com.beltenor.base.lan;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;

import org.jivesoftware.smack.LLPresence;

/**
 * One device of the LAN: its mDNS service name, nick name, device type and host address.
 */
public class IgrsLanInfo implements Parcelable {
	private String serviceName;
	private String nickName;
	/**
	 * Defaults to unknown, so a bean built by the empty constructor has a type even before
	 * setDeviceType is called.
	 */
	private IgrsType.DeviceType deviceType = IgrsType.DeviceType.unknown;
	private String host;

	public IgrsLanInfo() {
	}

	public IgrsLanInfo(LLPresence presence) {
		serviceName = presence.getServiceName();
		nickName = presence.getNick();
		host = presence.getHost();
		deviceType = IgrsTypeHelper.getDeviceType(presence.getType());
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public IgrsType.DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(IgrsType.DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serviceName);
		dest.writeString(nickName);
		// A null type is written as the value of unknown, so the reading side always finds an int
		// in this slot.
		dest.writeInt(deviceType == null ? IgrsType.DeviceType.unknown.getTypeValue() : deviceType.getTypeValue());
		dest.writeString(host);
	}

	public static final Parcelable.Creator<IgrsLanInfo> CREATOR = new Parcelable.Creator<IgrsLanInfo>() {
		public IgrsLanInfo createFromParcel(Parcel in) {
			IgrsLanInfo info = new IgrsLanInfo();
			info.serviceName = in.readString();
			info.nickName = in.readString();
			// The int read back is turned into a DeviceType by getTypeByValue, mirroring
			// getTypeValue on the writing side.
			info.deviceType = IgrsType.DeviceType.getTypeByValue(in.readInt());
			info.host = in.readString();
			return info;
		}

		public IgrsLanInfo[] newArray(int size) {
			return new IgrsLanInfo[size];
		}
	};
}
