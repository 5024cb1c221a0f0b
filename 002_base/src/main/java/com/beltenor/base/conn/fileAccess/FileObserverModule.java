/*
 * Watches the external image, video and audio tables of the media store and the shared directory
 * named in preferences, and feeds each change into the reader thread as a MultiMediaChangeBean
 * result. Media-store changes are throttled to at most one notice per two minutes and tagged with
 * the last media-scanner action seen by the scan receiver. Each file event in the share is
 * forwarded at once. initialize must run before start, since start reads the context and
 * preferences it sets, and stop undoes start's registrations.
 */
package com.beltenor.base.conn.fileAccess;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.protocol.IQImpl;

import java.io.File;
import java.util.HashSet;

import org.jivesoftware.smack.packet.IQ;

public class FileObserverModule extends BaseModule {
	private static final String TAG = FileObserverModule.class.getName();
	private ProviderRemoteService context;
	private RecursiveFileObserver watchFileChangeObserver;
	private ContentObserver contentObserver;
	private ScanSdCardFilesReceiver scanReceiver;
	private HashSet<String> exludingPathSet;
	private Handler hander;

	private SharedPreferences mPreferences;

	/**
	 * Starts at 0, so the first media-store change always passes the two-minute check.
	 */
	private long previousUpdateTime;

	/**
	 * Stays null until the scan receiver sees a scanner broadcast, and that null then goes into
	 * the bean.
	 */
	private String current_scan_status;

	public FileObserverModule(String id) {
		super(id);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void initialize(ProviderRemoteService moduleContext) {
		super.initialize(moduleContext);
		context = moduleContext;
		// The same "setting_infos" preferences also hold the stun settings read by
		// JingleP2pProxyManager; here only "shareDirectory" is read.
		mPreferences = context.getSharedPreferences("setting_infos",
				Context.MODE_PRIVATE);
	}

	@Override
	public void start() throws IllegalStateException {
		exludingPathSet = new HashSet<String>();
		exludingPathSet.add("snapshots");

		// Built on the main looper so the ContentObserver's onChange calls arrive on the main
		// thread; its own messages are only logged.
		hander = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				Log.i(TAG, msg.toString());
			}
		};

		contentObserver = new ContentObserver(hander) {
			// 2 minutes, 120000 ms.
			final long intermidTime = 1000 * 60 * 2;

			@Override
			public void onChange(boolean selfChange) {
				Log.i(TAG, "change:" + selfChange);

				long needNotifyTime = System.currentTimeMillis()
						- previousUpdateTime;
				// Example: a change 60 s after the last notice gives 60000, not above 120000, so
				// it is dropped and never replayed later.
				if (needNotifyTime > intermidTime) {
					MultiMediaChangeBean multiMediaChangeBean = new MultiMediaChangeBean();
					multiMediaChangeBean.setMediaDbChange(true);

					multiMediaChangeBean.setScanAction(current_scan_status);
					processChange(multiMediaChangeBean);

					// Taken after processChange returns, so the next interval counts from the end
					// of this delivery.
					previousUpdateTime = System.currentTimeMillis();
				}
			}
		};

		ContentResolver resolver = context.getContentResolver();
		// The true flag also makes changes to single item URIs under each table trigger the
		// observer.
		resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
		resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
		resolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver);

		// the media scanner's start and finish reach ScanSdCardFilesReceiver
		IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Scanner broadcasts carry a file: data URI, and a filter without that scheme would not
		// match them.
		scanFilter.addDataScheme("file");
		context.registerReceiver(scanReceiver = new ScanSdCardFilesReceiver(), scanFilter);

		// files added or removed in the share, its snapshots folders left out, are told at once
		String shareRoot = mPreferences.getString("shareDirectory", "");
		// With the preference missing or not naming a directory no file observer is made, and stop
		// then skips it.
		if (new File(shareRoot).isDirectory()) {
			watchFileChangeObserver = new RecursiveFileObserver(shareRoot, FileObserver.CREATE
					| FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO, exludingPathSet) {
				@Override
				public void onEvent(int event, String path) {
					MultiMediaChangeBean multiMediaChangeBean = new MultiMediaChangeBean();
					multiMediaChangeBean.setRequestChangeFile(true);
					processChange(multiMediaChangeBean);
				}
			};
			watchFileChangeObserver.startWatching();
		}
		// the file server comes back with the share's new root (see startProxySharingDirectory)
		context.getIgrsBaseLanService().checkSharingDirStatus(shareRoot);
	}

	/** hands the change to the stack's reader as a result IQ, as a server's notice would come */
	private void processChange(MultiMediaChangeBean multiMediaChangeBean) {
		// Child element "query" and the bean's namespace wrap the payload XML.
		IQImpl change = new IQImpl(multiMediaChangeBean.getChildElement(), multiMediaChangeBean.getNamespace(),
				multiMediaChangeBean.payloadToXML());
		change.setType(IQ.Type.RESULT);
		context.getReaderThreadWork().processPacket(change);
	}

	private class ScanSdCardFilesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctxt, Intent i) {
			String action = i.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				current_scan_status = action;
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				current_scan_status = action;
			}
		}
	}

	@Override
	public void stop() {
		if (hander != null) {
			hander = null;
		}

		if (watchFileChangeObserver != null) {
			watchFileChangeObserver.stopWatching();
		}

		if (scanReceiver != null) {
			// Cleared after unregistering so a second stop does not unregister it again, which
			// Android rejects with an exception.
			context.unregisterReceiver(scanReceiver);
			scanReceiver = null;
		}

		if (contentObserver != null) {
			context.getContentResolver().unregisterContentObserver(contentObserver);
		}

		contentObserver = null;
	}

}
