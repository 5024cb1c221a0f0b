package com.beltenor.base.android.util;

/**
 * Types of the IGRS protocol; each type travels as its number (wire and AIDL) or as its name.
 */
public class IgrsType {

	public enum FileType {
		/**
		 * Each constant's number travels on the wire and over AIDL, so existing numbers must not
		 * change; a new constant needs a new number.
		 */
		unknown(0), video(1), music(2), picture(3), text(4), application(5), localBesideResource(6);

		private final int typeValue;

		FileType(int typeValue) {
			this.typeValue = typeValue;
		}

		public int getTypeValue() {
			return typeValue;
		}

		/** Never null: an unknown number gives unknown. */
		public static FileType getFileTypeByValue(int value) {
			for (FileType type : values()) {
				if (type.typeValue == value)
					return type;
			}
			return unknown;
		}
	}

	public enum DeviceType {
		unknown(0), tv(1), phone(2), pad(3), pc(4), box(5), aircondition(6), mobile(7);

		private final int typeValue;

		DeviceType(int typeValue) {
			this.typeValue = typeValue;
		}

		public int getTypeValue() {
			return typeValue;
		}

		/**
		 * Never null: an unknown number gives unknown, as for FileType.
		 */
		public static DeviceType getTypeByValue(int value) {
			for (DeviceType type : values()) {
				if (type.typeValue == value)
					return type;
			}
			return unknown;
		}
	}

	public enum DeviceStatus {
		online, offline
	}

	/** The IQ type a real-time message travels as. */
	public enum RealTimeMsgType {
		get, set, result, error
	}
}
