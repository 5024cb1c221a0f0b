package com.beltenor.base.services.fileProviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Stands in for the phone's media provider (authority "media"), which Robolectric does not host:
 * one SQLite table of files; the images, video and audio URIs see the rows of their MIME kind.
 */
public class MediaStoreStandIn extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers the stand-in for the "media" authority. */
	public static MediaStoreStandIn install() {
		return Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, which lives only as long as this provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
				+ " _size INTEGER, mime_type TEXT, date_modified INTEGER)");
		return true;
	}

	/** A file as the media scanner would record it. */
	public void add(String path, String mimeType, long size, long dateModified) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		// The part after the last '/'. A path with no '/' is kept whole: lastIndexOf gives -1, so
		// substring(0).
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
		values.put(MediaStore.MediaColumns.SIZE, size);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateModified);
		db.insert("files", null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// content://media/external/{images,video,audio}/media or content://media/external/file
		String kind = uri.getPathSegments().get(1);
		String mime = "images".equals(kind) ? "image/" : "video".equals(kind) ? "video/"
				: "audio".equals(kind) ? "audio/" : null;
		if (mime != null)
			selection = "mime_type LIKE '" + mime + "%'" + (selection == null ? "" : " AND (" + selection + ")");
		return db.query("files", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Read-only: rows come only through add().
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
