/*
 * Checks that the stack's file observer reports share changes to an app registered for
 * MEDIA_CHANGE, and reads each notice as a MultiMediaChangeBean. The first test writes and deletes
 * real files under the share and expects file-change notices with no media-database flag; a file
 * written under snapshots gives no notice. The second test sends a scanner-finished broadcast,
 * then a media-store change, and expects one media-database notice carrying the scan action. Each
 * test writes the share setting before creating the stack.
 */
package com.beltenor.base.conn.fileAccess;

import static com.beltenor.base.services.fileProviders.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.parcelable.IgrsBaseQuery;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Changes of the share reach the apps as MultiMediaChangeBean. Robolectric's FileObserver watches
 * real folders (java.nio WatchService), so the files are really written and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FileObserverModuleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Both tests assign this, since tearDown calls destroy on it without a null check.
	 */
	private ServiceController<ProviderRemoteService> stack;

	@After
	public void tearDown() {
		stack.destroy();
	}

	@Test
	public void aFileAddedOrRemovedInTheShareReachesTheApp() throws Exception {
		File share = newShare(tmp);
		stack = startStack();
		Client app = new Client(stack.get(), MEDIA_CHANGE);

		// This file is written before sub/new.mp4, so the 500 ms wait below shows that no notice
		// came from it.
		write(new File(share, "snapshots/shot.jpg"), "left out");
		File added = write(new File(share, "sub/new.mp4"), "added");
		// The wait is up to 10 s, because real folder watching reports the change with a delay.
		IgrsBaseQuery notice = app.next(MEDIA_CHANGE, 10000);
		assertNotNull(notice);
		MultiMediaChangeBean change = parse(notice, new MultiMediaChangeBean());
		assertTrue(change.isRequestChangeFile());
		assertFalse(change.isMediaDbChange());
		// the snapshots folder told nothing
		assertNull(app.next(MEDIA_CHANGE, 500));

		// Deleting the file must succeed for the removal to produce a second notice with the same
		// flag.
		assertTrue(added.delete());
		notice = app.next(MEDIA_CHANGE, 10000);
		assertNotNull(notice);
		assertTrue(parse(notice, new MultiMediaChangeBean()).isRequestChangeFile());
	}

	@Test
	public void aMediaScanReachesTheAppWithItsAction() throws Exception {
		File share = newShare(tmp);
		stack = startStack();
		ProviderRemoteService service = stack.get();
		Client app = new Client(service, MEDIA_CHANGE);

		// as on the phone: the scanner ends, and the media store tells its change
		service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(share)));
		// Delivering the broadcast on the main looper before the store change keeps the order a
		// phone would see.
		shadowOf(Looper.getMainLooper()).idle();
		service.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
		IgrsBaseQuery notice = app.next(MEDIA_CHANGE, 10000);
		assertNotNull(notice);
		MultiMediaChangeBean change = parse(notice, new MultiMediaChangeBean());
		assertTrue(change.isMediaDbChange());
		assertFalse(change.isRequestChangeFile());
		// The notice carries the action of the broadcast that ended the scan.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_FINISHED, change.getScanAction());
	}
}
