/*
 * A plain bean for one shared resource that can cross processes as a Parcelable. writeToParcel
 * writes the four fields as string, string, int, long, and CREATOR reads them back in that same
 * order through the four-argument constructor, so the two must change together.
 */
package com.beltenor.base.android.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One shared multimedia resource: its name, its address (URL or path), its file type value and
 * its size in bytes.
 */
public class ResourceInfo implements Parcelable {
	private String name;
	private String path;
	private int type;
	private long size;

	public ResourceInfo() {
	}

	public ResourceInfo(String name, String path, int type, long size) {
		this.name = name;
		this.path = path;
		this.type = type;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(path);
		dest.writeInt(type);
		dest.writeLong(size);
	}

	public static final Parcelable.Creator<ResourceInfo> CREATOR = new Parcelable.Creator<ResourceInfo>() {
		public ResourceInfo createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, which matches the write order name,
			// path, type, size. A field added to one side must go in the same position on the
			// other.
			return new ResourceInfo(in.readString(), in.readString(), in.readInt(), in.readLong());
		}

		public ResourceInfo[] newArray(int size) {
			return new ResourceInfo[size];
		}
	};
}
