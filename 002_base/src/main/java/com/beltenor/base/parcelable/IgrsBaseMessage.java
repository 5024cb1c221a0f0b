/*
 * Carries a chat message's sender, recipient, body and numeric type through a Parcel.
 * writeToParcel and the private Parcel constructor that CREATOR calls handle the four fields in
 * the same order: from, to, body, type. A new field must go at the same position in both, or every
 * field after it is read from the wrong slot.
 */
package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message as it crosses the AIDL boundary; type is the ordinal of smack's Message.Type.
 */
public class IgrsBaseMessage implements Parcelable {
	public String from;
	public String to;
	public String body;
	public int type;

	public IgrsBaseMessage(String from, String to, String body, int type) {
		this.from = from;
		this.to = to;
		this.body = body;
		this.type = type;
	}

	private IgrsBaseMessage(Parcel in) {
		from = in.readString();
		to = in.readString();
		body = in.readString();
		type = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(body);
		dest.writeInt(type);
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no content flags are reported.
		return 0;
	}

	public static final Parcelable.Creator<IgrsBaseMessage> CREATOR = new Parcelable.Creator<IgrsBaseMessage>() {
		public IgrsBaseMessage createFromParcel(Parcel in) {
			return new IgrsBaseMessage(in);
		}

		public IgrsBaseMessage[] newArray(int size) {
			return new IgrsBaseMessage[size];
		}
	};
}
