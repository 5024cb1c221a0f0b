package com.beltenor.base.android.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Network helpers of the IGRS stack.
 */
public class IgrsUtil {

	/** The first non-loopback IPv4 address of this host, or null. */
	public static InetAddress getInetAddress() {
		try {
			// getNetworkInterfaces may return null when there is no interface; Collections.list
			// then throws the NullPointerException caught below.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Interfaces that are down or loopback are skipped; the first IPv4 address of the
				// rest wins, in the order the system lists them.
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return address;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// no interfaces
		}
		return null;
	}

	/** The local IP address as text, or null. */
	public static String getHostAddress() {
		InetAddress address = getInetAddress();
		return address == null ? null : address.getHostAddress();
	}

	/** The device password: the lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String EncoderByMD5(String text) {
		try {
			// A null text throws NullPointerException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A user id as an XMPP node: escaped as XEP-0106 says ("a@b.com" -> "a\40b.com"); a device id stays as it is. */
	public static String encode_To_IgrsID(String userid) {
		return StringUtils.escapeNode(userid);
	}

	// the server's IGRS code: the error's code attribute "(2006)" or its text "... 2006"
	private static final Pattern IGRS_CODE = Pattern.compile("(?:\\(|\\) )(2\\d{3})(?:\\)|$)");

	/**
	 * The IGRS code of an XMPP error message ("condition(code) text"): the server's IGRS code when it
	 * sends one, 2008 for a conflict (the account exists, as the registration's 421), else 2001.
	 */
	public static int getRetFromErrorMessage(String message) {
		if (message == null)
			return 2001;
		Matcher m = IGRS_CODE.matcher(message);
		// The first match wins: "bad(2006)" gives 2006, "conflict(409) x" has no 2xxx code and
		// falls to the conflict check.
		if (m.find())
			return Integer.parseInt(m.group(1));
		if (message.startsWith("conflict("))
			return 2008;
		return 2001;
	}

	/** The user (or device) id of a JID, decoded; the domain for the server's JID; never null. */
	public static String getUserIdByFullID(String jid) {
		if (jid == null)
			return "";
		String node = StringUtils.parseName(jid);
		// A JID without a node, such as the server's own, gives its domain.
		if (node.length() == 0)
			return StringUtils.parseServer(jid);
		return StringUtils.unescapeNode(node);
	}

	/** The resource of a JID ("" when it has none). */
	public static String getResourceByFullID(String jid) {
		return jid == null ? "" : StringUtils.parseResource(jid);
	}

	/** id@host/resource on the IGRS server (a device is deviceid@host/deviceid); bare without a resource. */
	public static String getFullID(String id, String resource) {
		String bare = getBareJidByUserID(id);
		// A null or empty resource gives the bare JID.
		return resource == null || resource.length() == 0 ? bare : bare + "/" + resource;
	}

	/** id@host on the IGRS server */
	public static String getBareJidByUserID(String userid) {
		// The host is read from the settings on each call, trimmed of blanks.
		return encode_To_IgrsID(userid) + "@" + Config.getKey("igrs.server.host").trim();
	}

	/** now, for traces */
	public static String getCurrentTime() {
		// A new SimpleDateFormat per call, as the class is not thread-safe; the default time zone
		// applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
