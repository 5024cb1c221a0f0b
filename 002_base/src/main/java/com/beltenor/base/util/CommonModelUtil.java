package com.beltenor.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Helpers shared by the modules: device name, network state, the TV provider tables and the
 * XML items of the packet beans.
 */
public class CommonModelUtil {
	private static final String TAG = CommonModelUtil.class.getSimpleName();
	private static final Uri SERVICE_URI = Uri.parse("content://com.jiuzhou.tvprovider/serviceitem");
	private static final Uri TP_URI = Uri.parse("content://com.jiuzhou.tvprovider/tpitem");

	/** The name of this device (its model), used as the default LAN service name. */
	public static String getBuildName() {
		// A blank MODEL falls back to DEVICE, then to "android"; the result is trimmed.
		String name = Build.MODEL;
		if (name == null || name.trim().length() == 0)
			name = Build.DEVICE;
		return name == null || name.trim().length() == 0 ? "android" : name.trim();
	}

	public static boolean isWifiEnableAndConnected(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Missing system services count as not connected; Wi-Fi off answers before connectivity is
		// asked.
		if (wifi == null || cm == null || !wifi.isWifiEnabled())
			return false;
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean hasLength(String value) {
		return value != null && value.length() > 0;
	}

	public static void printlnExceptionWithNeed(Exception e, String tag) {
		Log.e(tag == null ? TAG : tag, String.valueOf(e), e);
	}

	public static String getBareJIDName(String name, String domain) {
		return name + "@" + domain;
	}

	/** First row of a page (pages count from 1) for "limit begin,count". */
	public static int getBeginRow(int page, int size) {
		// Example: page 3, size 20 gives begin row 40. Page 1, 0 or negative gives 0.
		return page > 1 ? (page - 1) * size : 0;
	}

	/** Number of rows of a page for "limit begin,count". */
	public static int getNextRow(int page, int size) {
		// Page does not change the count; every page asks for size rows.
		return size;
	}

	/** The index of a channel (serviceitem _index) by its service id. */
	public static String getServiceIndexByServiceID(ContentResolver cr, String serviceId) {
		return queryValue(cr, SERVICE_URI, "_index", "_serviceID = ?", serviceId);
	}

	/** The service id of a channel by its index. */
	public static String getServiceId(ContentResolver cr, String serviceIndex) {
		return queryValue(cr, SERVICE_URI, "_serviceID", "_index = ?", serviceIndex);
	}

	/** The channel name by its index. */
	public static String getServicName(ContentResolver cr, String serviceIndex) {
		return queryValue(cr, SERVICE_URI, "_serviceName", "_index = ?", serviceIndex);
	}

	/** The transport stream index (tpIndex) of a channel by its service id. */
	public static String getFrequencyByServiceID(ContentResolver cr, String serviceId) {
		return queryValue(cr, SERVICE_URI, "_tpIndex", "_serviceID = ?", serviceId);
	}

	/** The frequency of a channel by its service id. */
	public static String getFrequencyByServiceId(ContentResolver cr, String serviceId) {
		return getFrequency(cr, getFrequencyByServiceID(cr, serviceId));
	}

	/** The frequency of a transport stream by its index. */
	public static String getFrequency(ContentResolver cr, String tpIndex) {
		return queryValue(cr, TP_URI, "_frequency", "_index = ?", tpIndex);
	}

	private static String queryValue(ContentResolver cr, Uri uri, String column, String where, String arg) {
		// A null argument answers null without a query, so a chained lookup such as
		// getFrequencyByServiceId yields null when its first step finds nothing.
		if (cr == null || arg == null)
			return null;
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, new String[] { column }, where, new String[] { arg }, null);
			// Only the first matching row counts.
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
			// A failed query is logged and answered with null, the same as no match.
			printlnExceptionWithNeed(e, TAG);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/** The suffixes of a filter such as "mp4,avi;mkv" (lower case, no dot), or null for none. */
	public static List<String> getAccessFilterBySuffix(String fileFilter) {
		if (fileFilter == null || fileFilter.trim().length() == 0)
			return null;
		List<String> suffixes = new ArrayList<String>();
		// Commas, semicolons, bars and whitespace all separate. Example: "*.MP4; avi" gives [mp4,
		// avi]. Locale.US keeps lower-casing independent of the device language.
		for (String s : fileFilter.split("[,;|\\s]+")) {
			s = s.trim().toLowerCase(Locale.US);
			if (s.startsWith("*"))
				s = s.substring(1);
			if (s.startsWith("."))
				s = s.substring(1);
			if (s.length() > 0)
				suffixes.add(s);
		}
		// Null rather than an empty list, so callers read null as no filter at all.
		return suffixes.isEmpty() ? null : suffixes;
	}

	/** Appends {@code <tag>value</tag>} with the value escaped; a null value writes nothing. */
	public static void appendItem(StringBuilder sb, String tag, Object value) {
		if (value != null)
			sb.append('<').append(tag).append('>').append(StringUtils.escapeForXML(String.valueOf(value))).append("</").append(tag).append('>');
	}

	/**
	 * Reads the items inside the element named endTag, up to its end tag. The parser may stand on
	 * that element or before it (as on a whole IQ). Each {@code <name>text</name>} goes into the
	 * returned map; the items of each element named recordTag go into a new map of records.
	 */
	public static Map<String, String> readItems(XmlPullParser parser, String endTag, String recordTag, List<Map<String, String>> records) throws Exception {
		Map<String, String> items = new HashMap<String, String>();
		Map<String, String> record = null;
		// When the parser already stands on the endTag element it is inside; otherwise elements
		// are skipped until that start tag comes.
		boolean inside = parser.getEventType() == XmlPullParser.START_TAG && endTag.equals(parser.getName());
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_DOCUMENT)
				break;
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (!inside) {
					inside = endTag.equals(tagName);
				} else if (tagName.equals(recordTag) && records != null) {
					record = new HashMap<String, String>();
					records.add(record);
				} else {
					// nextText needs a text-only element and leaves the parser on its end tag, so
					// that end tag never reaches the branch below.
					String text = parser.nextText();
					(record != null ? record : items).put(tagName, text);
				}
			} else if (eventType == XmlPullParser.END_TAG && inside) {
				// Closing a record sends later items back to the returned map.
				if (tagName.equals(recordTag))
					record = null;
				else if (tagName.equals(endTag))
					break;
			}
		}
		return items;
	}

	/** The content of the element the parser stands on, as XML text; the parser ends on its end tag. */
	public static String readInnerXml(XmlPullParser parser) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The end tag at this same depth closes the element, and the parser stays on it.
		int depth = parser.getDepth();
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_DOCUMENT || (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth))
				break;
			if (eventType == XmlPullParser.START_TAG) {
				sb.append('<').append(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					sb.append(' ').append(parser.getAttributeName(i)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append('"');
				}
				sb.append('>');
			} else if (eventType == XmlPullParser.END_TAG) {
				sb.append("</").append(parser.getName()).append('>');
			} else if (eventType == XmlPullParser.TEXT) {
				// The parser hands back decoded text, so it is escaped again to stay valid XML.
				sb.append(StringUtils.escapeForXML(parser.getText()));
			}
		}
		return sb.toString();
	}

	/** Whole-number item value, or def when it is missing or not a number. */
	public static int toInt(String value, int def) {
		try {
			// Surrounding spaces are allowed: " 12 " gives 12, "1.5" gives def.
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
