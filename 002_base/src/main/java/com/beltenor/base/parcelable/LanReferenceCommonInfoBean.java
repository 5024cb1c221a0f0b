/*
 * Holds a resource's address, title, offset and file suffix type on top of BaseNetWorkInfoBean,
 * and carries them through a Parcel. writeToParcel writes the base part and then the four strings.
 * CREATOR creates an empty bean, reads the base part through readFromParcel, and then reads the
 * four strings in that same order.
 */
package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource to recommend to a LAN device: address, title, offset and file suffix type.
 */
public class LanReferenceCommonInfoBean extends BaseNetWorkInfoBean {
	private String address;
	private String title;
	private String offset;
	private String fileSuffixType;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getFileSuffixType() {
		return fileSuffixType;
	}

	public void setFileSuffixType(String fileSuffixType) {
		this.fileSuffixType = fileSuffixType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(address);
		dest.writeString(title);
		dest.writeString(offset);
		dest.writeString(fileSuffixType);
	}

	public static final Parcelable.Creator<LanReferenceCommonInfoBean> CREATOR = new Parcelable.Creator<LanReferenceCommonInfoBean>() {
		public LanReferenceCommonInfoBean createFromParcel(Parcel in) {
			LanReferenceCommonInfoBean bean = new LanReferenceCommonInfoBean();
			// readFromParcel must run before the four reads so that the stream position lines up
			// with what writeToParcel wrote after super.writeToParcel. The offset travels as text
			// and is never parsed here.
			bean.readFromParcel(in);
			bean.address = in.readString();
			bean.title = in.readString();
			bean.offset = in.readString();
			bean.fileSuffixType = in.readString();
			return bean;
		}

		public LanReferenceCommonInfoBean[] newArray(int size) {
			return new LanReferenceCommonInfoBean[size];
		}
	};
}
