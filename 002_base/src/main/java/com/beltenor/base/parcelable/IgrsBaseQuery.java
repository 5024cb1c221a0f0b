package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IQ as it crosses the AIDL boundary: addressing, type, child element, namespace and the raw
 * payload inside the child element. token "1" makes the stack skip its local interceptors.
 */
public class IgrsBaseQuery implements Parcelable {
	public String from;
	public String to;
	// IQ type as text: get, set, result or error
	public String type;
	public String packetID;
	public String childElement;
	public String namespace;
	public String payload;
	public String token;

	public IgrsBaseQuery() {
	}

	/**
	 * Reads the eight strings in exactly the order writeToParcel writes them. A new field must go
	 * at the same place on both sides. Any field may come back null, since writeString keeps null.
	 */
	private IgrsBaseQuery(Parcel in) {
		from = in.readString();
		to = in.readString();
		type = in.readString();
		packetID = in.readString();
		childElement = in.readString();
		namespace = in.readString();
		payload = in.readString();
		token = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(type);
		dest.writeString(packetID);
		dest.writeString(childElement);
		dest.writeString(namespace);
		dest.writeString(payload);
		dest.writeString(token);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<IgrsBaseQuery> CREATOR = new Parcelable.Creator<IgrsBaseQuery>() {
		public IgrsBaseQuery createFromParcel(Parcel in) {
			return new IgrsBaseQuery(in);
		}

		public IgrsBaseQuery[] newArray(int size) {
			return new IgrsBaseQuery[size];
		}
	};
}
