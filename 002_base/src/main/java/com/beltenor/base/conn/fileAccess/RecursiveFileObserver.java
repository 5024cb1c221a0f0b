package com.beltenor.base.conn.fileAccess;

import android.os.FileObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Watches a directory tree: one observer per directory, leaving out the directories whose name is
 * in the excluded set and links. onEvent gets the full path of the changed file.
 */
public abstract class RecursiveFileObserver extends FileObserver {
	/**
	 * Only this root is listed at startWatching; directories made later get no observer until
	 * startWatching runs again.
	 */
	private final String root;
	private final int mask;
	/**
	 * Compared by plain name at every depth, never against the root itself; null excludes nothing.
	 */
	private final Set<String> excluded;
	/**
	 * Holds the observers so they stay reachable: a FileObserver that is garbage collected stops
	 * sending events.
	 */
	private final List<FileObserver> observers = new ArrayList<FileObserver>();

	public RecursiveFileObserver(String root, int mask, Set<String> excluded) {
		super(root, mask);
		this.root = root;
		this.mask = mask;
		this.excluded = excluded;
	}

	@Override
	public synchronized void startWatching() {
		// Stops the observers of an earlier call first, so two calls never report one event twice.
		stopWatching();
		List<File> dirs = new ArrayList<File>();
		dirs.add(new File(root));
		while (!dirs.isEmpty()) {
			// Taking from the end makes the list a stack: the walk is depth first and removal does
			// not shift elements.
			final File dir = dirs.remove(dirs.size() - 1);
			FileObserver observer = new FileObserver(dir.getPath(), mask) {
				@Override
				public void onEvent(int event, String path) {
					// A null path means the event is about the watched directory itself, so its
					// own path is reported.
					RecursiveFileObserver.this.onEvent(event, path == null ? dir.getPath() : dir.getPath() + "/" + path);
				}
			};
			observer.startWatching();
			observers.add(observer);
			// listFiles gives null for an unreadable directory; that directory stays watched but
			// is not descended into.
			File[] children = dir.listFiles();
			if (children == null)
				continue;
			for (File child : children) {
				// links are not followed: one back to a parent would be walked for ever
				if (child.isDirectory() && (excluded == null || !excluded.contains(child.getName()))
						&& !Files.isSymbolicLink(child.toPath()))
					dirs.add(child);
			}
		}
	}

	@Override
	public synchronized void stopWatching() {
		for (FileObserver observer : observers)
			observer.stopWatching();
		observers.clear();
	}
}
