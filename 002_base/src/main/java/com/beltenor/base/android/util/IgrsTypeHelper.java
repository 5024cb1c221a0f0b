package com.beltenor.base.android.util;

import java.util.Locale;

import org.jivesoftware.smack.packet.IQ;

/**
 * Maps names, numbers and file names to the IGRS types.
 */
public class IgrsTypeHelper {
	private static final String[] VIDEO = { "mp4", "3gp", "avi", "mkv", "rmvb", "rm", "flv", "wmv", "mov", "mpg", "mpeg", "ts", "m4v" };
	private static final String[] MUSIC = { "mp3", "wav", "aac", "flac", "ogg", "wma", "m4a", "amr", "mid" };
	private static final String[] PICTURE = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] TEXT = { "txt", "doc", "docx", "pdf", "xls", "xlsx", "ppt", "pptx", "htm", "html", "xml" };
	private static final String[] APPLICATION = { "apk" };

	/**
	 * Accepts a type number, a type name or a file suffix (with or without the dot); unknown when
	 * none fits.
	 */
	public static IgrsType.FileType getFileType(String type) {
		if (type == null || type.trim().length() == 0)
			return IgrsType.FileType.unknown;
		String value = type.trim();
		try {
			// A number is tried first: "3" gives picture, and an unmapped number such as "99"
			// gives unknown without trying names or suffixes.
			return IgrsType.FileType.getFileTypeByValue(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			// not a number
		}
		for (IgrsType.FileType fileType : IgrsType.FileType.values()) {
			// A type name in any case, e.g. "Video" gives video.
			if (fileType.name().equalsIgnoreCase(value))
				return fileType;
		}
		// Otherwise the text is taken as a suffix: "mp3" becomes ".mp3", and ".mp3" becomes
		// "..mp3", whose last dot still leaves "mp3".
		return getFileTypeByName("." + value);
	}

	/** The type of a file name or path, by its extension. */
	public static IgrsType.FileType getFileTypeByName(String fileName) {
		if (fileName == null)
			return IgrsType.FileType.unknown;
		int dot = fileName.lastIndexOf('.');
		// No dot, or a dot at the end as in "clip.", gives unknown.
		if (dot < 0 || dot == fileName.length() - 1)
			return IgrsType.FileType.unknown;
		// Locale.US keeps the lower-casing independent of the device locale, e.g. the Turkish
		// dotless i.
		String suffix = fileName.substring(dot + 1).toLowerCase(Locale.US);
		// The suffix lists share no entry, so the order of these checks does not change the
		// answer.
		if (contains(VIDEO, suffix))
			return IgrsType.FileType.video;
		if (contains(MUSIC, suffix))
			return IgrsType.FileType.music;
		if (contains(PICTURE, suffix))
			return IgrsType.FileType.picture;
		if (contains(TEXT, suffix))
			return IgrsType.FileType.text;
		if (contains(APPLICATION, suffix))
			return IgrsType.FileType.application;
		return IgrsType.FileType.unknown;
	}

	/** The device type of an mDNS presence type (the lower-cased type name). */
	public static IgrsType.DeviceType getDeviceType(String presenceType) {
		if (presenceType != null) {
			for (IgrsType.DeviceType deviceType : IgrsType.DeviceType.values()) {
				// Matched on the constant name, ignoring case and surrounding blanks, so " TV "
				// gives tv.
				if (deviceType.name().equalsIgnoreCase(presenceType.trim()))
					return deviceType;
			}
		}
		return IgrsType.DeviceType.unknown;
	}

	private static boolean contains(String[] suffixes, String suffix) {
		for (String s : suffixes) {
			if (s.equals(suffix))
				return true;
		}
		return false;
	}

	/** The real-time message type of an IQ type (error for an error IQ). */
	public static IgrsType.RealTimeMsgType getRealTimeMsgType(IQ.Type type) {
		if (IQ.Type.GET.equals(type))
			return IgrsType.RealTimeMsgType.get;
		if (IQ.Type.SET.equals(type))
			return IgrsType.RealTimeMsgType.set;
		if (IQ.Type.RESULT.equals(type))
			return IgrsType.RealTimeMsgType.result;
		// Any other type, null included, maps to error.
		return IgrsType.RealTimeMsgType.error;
	}
}
