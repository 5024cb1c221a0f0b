package com.beltenor.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry of the action IGRSBaseServiceEntry.foo: starts the stack's service and closes.
 */
public class IGRSBaseServiceEntry extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, ProviderRemoteService.class));
		// The activity has no screen and closes at once; the started service keeps running.
		finish();
	}
}
