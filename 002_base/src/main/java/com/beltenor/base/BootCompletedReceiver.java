package com.beltenor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Starts the stack after boot; the extra auto_completed carries the pref boot_auto_completed
 * (the LAN was asked for by request 47).
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without the pref, the extra is false.
		SharedPreferences mPreferences = context.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		Intent service = new Intent(context, ProviderRemoteService.class);
		service.putExtra("auto_completed", mPreferences.getBoolean("boot_auto_completed", false));
		// The service is started here, not bound, so it keeps running after onReceive returns.
		context.startService(service);
	}
}
