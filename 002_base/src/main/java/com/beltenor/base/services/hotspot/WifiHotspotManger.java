package com.beltenor.base.services.hotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.common.BaseModule;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Switches the Wi-Fi soft-AP (hotspot) through the hidden WifiManager API and
 * lists the clients connected to it.
 */
public class WifiHotspotManger extends BaseModule {
	private static final String TAG = WifiHotspotManger.class.getSimpleName();
	private WifiManager wifiManager;

	public WifiHotspotManger(String name) {
		super(name);
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		wifiManager = (WifiManager) server.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void start() {
		// nothing runs in the background: the hotspot is switched on request
	}

	public boolean isApEnabled() {
		try {
			// isWifiApEnabled is hidden, so it is called by reflection. Any failure, a missing
			// method included, reads as hotspot off.
			Method method = WifiManager.class.getMethod("isWifiApEnabled");
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception e) {
			Log.e(TAG, "isWifiApEnabled: " + e);
			return false;
		}
	}

	/**
	 * Turns the hotspot on with the given ssid and password (open when the
	 * password is shorter than 8), or off. Returns the platform's answer.
	 */
	public boolean setWifiApEnabled(boolean enable, String ssid, String pwd) {
		// The configuration stays null when switching off, and null is what goes to the platform
		// then.
		WifiConfiguration config = null;
		if (enable) {
			config = new WifiConfiguration();
			config.SSID = ssid;
			// WPA2-PSK takes passphrases of at least 8 characters, so a null or shorter password
			// yields an open network rather than a failed call.
			if (pwd != null && pwd.length() >= 8) {
				// 4 is KeyMgmt.WPA2_PSK, hidden on old platforms
				config.allowedKeyManagement.set(4);
				config.preSharedKey = pwd;
			} else {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
		}
		try {
			Method method = WifiManager.class.getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);
			return (Boolean) method.invoke(wifiManager, config, enable);
		} catch (NoSuchMethodException e) {
			// newer platforms: store the configuration, then start or stop the soft-AP
			try {
				// Stopping needs no configuration, so it skips the store step.
				if (!enable) {
					return (Boolean) WifiManager.class.getMethod("stopSoftAp").invoke(wifiManager);
				}
				// The configuration is stored before the start so the soft-AP comes up with this
				// ssid and password.
				WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class)
						.invoke(wifiManager, config);
				return (Boolean) WifiManager.class.getMethod("startSoftAp", WifiConfiguration.class)
						.invoke(wifiManager, config);
			} catch (Exception ex) {
				Log.e(TAG, "soft-AP " + enable + ": " + ex);
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "setWifiApEnabled " + enable + ": " + e);
			return false;
		}
	}

	/**
	 * The IP addresses of the clients of the hotspot, from the ARP table
	 * (complete entries only); empty while the hotspot is off.
	 */
	public List<String> getDevicesConnectWifiRouter() {
		List<String> devices = new ArrayList<String>();
		if (!isApEnabled()) {
			return devices;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/net/arp"));
			// columns: IP address, HW type, Flags, HW address, Mask, Device
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				String[] columns = line.trim().split("\\s+");
				// Flag 0x2 marks a completed entry; an all-zero hardware address is a placeholder,
				// not a client. Example: flags "0x2" pass, "0x0" does not. Short lines and non-hex
				// flags are skipped before Integer.decode sees them.
				if (columns.length >= 4 && columns[2].startsWith("0x")
						&& (Integer.decode(columns[2]) & 0x2) != 0
						&& !"00:00:00:00:00:00".equals(columns[3])) {
					devices.add(columns[0]);
				}
			}
		} catch (Exception e) {
			// A read error keeps the addresses found so far.
			Log.e(TAG, "read arp table: " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return devices;
	}
}
