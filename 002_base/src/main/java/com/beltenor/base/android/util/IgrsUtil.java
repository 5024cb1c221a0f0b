package com.beltenor.base.android.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network helpers of the IGRS stack.
 */
public class IgrsUtil {

	/** The first non-loopback IPv4 address of this host, or null. */
	public static InetAddress getInetAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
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
}
