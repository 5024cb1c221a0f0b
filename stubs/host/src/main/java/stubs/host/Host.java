// Stand-in for the phone (Android's own side) under Robolectric: what a phone does for the program and
// Robolectric leaves to its user. The README's start and the app's tests run the program through it.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;

import java.net.InetAddress;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's part: Wi-Fi connected with this host's loopback address (127.0.0.1), as its sticky
 * connectivity broadcast tells; the stack's service created, listed among the running services, and
 * bound with what its onBind gives for each action of its intent-filter; the devices of the LAN as
 * LanDevice processes (stubs.device.DeviceProcess) on other loopback addresses. Implicit service
 * intents pass as for target 19 (ShadowTargetSdkContextImpl, to be named in the Robolectric config).
 */
public final class Host {

	private Host() {
	}

	public static void wifiOn(Context context) throws Exception {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
	}

	public static ServiceController<ProviderRemoteService> startStack(Application app) {
		ServiceController<ProviderRemoteService> controller = Robolectric.buildService(ProviderRemoteService.class).create();
		ComponentName name = new ComponentName(app, ProviderRemoteService.class);
		for (String action : new String[] { IProviderExporterService.class.getName(), IgrsBaseExporterLanService.class.getName() }) {
			Intent intent = new Intent(action);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, controller.get().onBind(intent));
		}
		// unbinding does not tell the client it is disconnected (only a service's death does)
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = name;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		return controller;
	}
}
