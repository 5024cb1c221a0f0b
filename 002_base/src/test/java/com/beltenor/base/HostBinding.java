package com.beltenor.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

/** The host's part of binding: the created service is running and its binder is what bindService hands out. */
final class HostBinding {
	private HostBinding() {
	}

	/** connects the stack's front door to service as an app does (listener may be null) */
	static IProviderExporterService connect(Application app, ProviderRemoteService service, IgrsBaseConnectListener listener) {
		ComponentName name = new ComponentName(app, ProviderRemoteService.class);
		// bindService on this component now hands out the binder of the service instance the test
		// already created.
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = name;
		// Listing the service as running makes the controller bind to it instead of offering the
		// entry action.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		IndependecServiceController.get().connectService(app, listener);
		// The connection callback runs on the main looper; without idling, the binder read next
		// would not be set yet.
		shadowOf(Looper.getMainLooper()).idle();
		return IndependecServiceController.get().getIgrsBaseService();
	}
}
