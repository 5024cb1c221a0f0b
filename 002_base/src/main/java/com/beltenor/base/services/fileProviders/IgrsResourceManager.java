package com.beltenor.base.services.fileProviders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.android.util.ResourceInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the files of the share directory to their URLs on the HttpFileResourceServer
 * and lists the shared media from the MediaStore.
 */
public class IgrsResourceManager {
	private static final String TAG = IgrsResourceManager.class.getSimpleName();
	private static final IgrsResourceManager instance = new IgrsResourceManager();
	/** the LAN address the share URLs point at */
	public volatile String ipAddress;
	private HttpFileResourceServer fileServer;
	private Context context;

	private IgrsResourceManager() {
	}

	public static IgrsResourceManager getInstance() {
		return instance;
	}

	void setFileServer(HttpFileResourceServer server, Context ctx) {
		fileServer = server;
		context = ctx;
	}

	/** "/outer/a/b.mp4" -> "http://&lt;ipAddress&gt;:&lt;port&gt;/outer/a/b.mp4", each segment URL-encoded */
	public String getUrlBySharePath(String sharePath) {
		String ip = ipAddress == null ? IgrsUtil.getHostAddress() : ipAddress;
		// Before the server has registered, URLs use the default port 8089.
		int port = fileServer == null ? HttpFileResourceServer.DEFAULT_PORT : fileServer.getPort();
		StringBuilder url = new StringBuilder("http://").append(ip).append(':').append(port);
		String[] segments = sharePath.split("/", -1);
		for (int i = 0; i < segments.length; i++) {
			url.append(i == 0 ? "" : "/").append(encode(segments[i]));
		}
		return url.toString();
	}

	/**
	 * A page of the shared media of a type, newest first: pageStart is the index of the first
	 * item, pageCount the number of items (0 for all); suffixFilter (lower case, no dot) and
	 * sqlSelect (a MediaStore selection) narrow it when given.
	 */
	public List<ResourceInfo> getLocalResourceList(IgrsType.FileType fileType, int pageStart,
			int pageCount, List<String> suffixFilter, String sqlSelect) {
		Uri uri;
		StringBuilder selection = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// A null type is treated as unknown, which lists every file that has a MIME type.
		switch (fileType == null ? IgrsType.FileType.unknown : fileType) {
		case video:
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;
		case music:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case picture:
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
		case text:
		case application:
			uri = MediaStore.Files.getContentUri("external");
			selection.append(MediaStore.MediaColumns.MIME_TYPE).append(" LIKE ? AND ");
			// Matches the MIME family, e.g. text gives "text/%".
			args.add(fileType.name() + "/%");
			break;
		default:
			uri = MediaStore.Files.getContentUri("external");
			selection.append(MediaStore.MediaColumns.MIME_TYPE).append(" IS NOT NULL AND ");
		}
		if (suffixFilter != null && !suffixFilter.isEmpty()) {
			selection.append('(');
			for (int i = 0; i < suffixFilter.size(); i++) {
				selection.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.DATA)
						.append(" LIKE ?");
				// Matches the end of the path, e.g. "mp4" gives "%.mp4".
				args.add("%." + suffixFilter.get(i));
			}
			selection.append(") AND ");
		}
		if (sqlSelect != null && sqlSelect.trim().length() > 0) {
			// Wrapped in parentheses, so an OR inside it binds only within its own clause.
			selection.append('(').append(sqlSelect).append(") AND ");
		}
		// Every clause ends in " AND ", so queryShared can append the root clause last.
		return queryShared(uri, selection, args, fileType, pageStart, pageCount);
	}

	/** All media files of the share directory that the MediaStore knows. */
	public List<ResourceInfo> getSharedFilesByMediaStore() {
		StringBuilder selection = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE)
				.append(" IS NOT NULL AND ");
		return queryShared(MediaStore.Files.getContentUri("external"), selection,
				new ArrayList<String>(), null, 0, 0);
	}

	/** Runs the query limited to the share root and turns each row into a ResourceInfo with its URL. */
	private List<ResourceInfo> queryShared(Uri uri, StringBuilder selection, List<String> args,
			IgrsType.FileType fileType, int pageStart, int pageCount) {
		List<ResourceInfo> list = new ArrayList<ResourceInfo>();
		String root = fileServer == null ? null : fileServer.getSharingRoot();
		if (context == null || root == null || root.length() == 0) {
			return list;
		}
		// getAbsolutePath does not resolve symbolic links. Paths are compared with the MediaStore
		// data as plain strings.
		root = new File(root).getAbsolutePath();
		String rootPrefix = root.endsWith("/") ? root : root + "/";
		selection.append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
		args.add(rootPrefix + "%");
		String[] projection = new String[] { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection.toString(),
					args.toArray(new String[args.size()]),
					MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			if (cursor == null) {
				return list;
			}
			int skip = Math.max(pageStart, 0);
			// A pageCount of 0 or less means no limit. For example, pageStart 2 with pageCount 3
			// gives the 3rd to 5th matching rows.
			while ((pageCount <= 0 || list.size() < pageCount) && cursor.moveToNext()) {
				String data = cursor.getString(0);
				// LIKE treats '_' and '%' in the root as wildcards and ignores case: check the
				// prefix again, and count the page only over the rows that pass
				if (data == null || !data.startsWith(rootPrefix) || skip-- > 0) {
					continue;
				}
				String name = cursor.getString(1) == null ? new File(data).getName()
						: cursor.getString(1);
				// For video, music and picture the queried type stands. Other types are worked out
				// from the file name.
				IgrsType.FileType type = fileType == IgrsType.FileType.video
						|| fileType == IgrsType.FileType.music
						|| fileType == IgrsType.FileType.picture ? fileType
						: IgrsTypeHelper.getFileTypeByName(data);
				// The URL path is the path relative to the root, put under /outer/. For example,
				// root "/sdcard/share" and data "/sdcard/share/a/b.mp4" give "/outer/a/b.mp4".
				list.add(new ResourceInfo(name,
						getUrlBySharePath(HttpFileResourceServer.SHARE_PREFIX
								+ data.substring(rootPrefix.length())),
						type.getTypeValue(), cursor.getLong(2)));
			}
		} catch (Exception e) {
			// A failed query, such as one with a bad sqlSelect, returns the rows gathered so far.
			Log.e(TAG, "media query failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static String encode(String segment) {
		try {
			// URLEncoder writes a space as '+', which is turned into "%20" for a path. A literal
			// '+' has already become "%2B", so it is left alone.
			return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return segment;
		}
	}

	/** Stops sharing until the share directory is set again: 2000, or 2001 without a file server. */
	public int removeShare() {
		if (fileServer == null) {
			return 2001;
		}
		// The server keeps listening, but with the empty root every file request gets 404.
		fileServer.setSharingRoot("");
		return 2000;
	}

	/**
	 * The folders and files in a folder of the share ("" or "/" the share itself), each with its
	 * share path (browsePath/name), which getFileBySharePath takes; empty when there is none.
	 */
	public List<ResourceInfo> getSharedFilesByBrowsePath(String browsePath) {
		List<ResourceInfo> list = new ArrayList<ResourceInfo>();
		String root = fileServer == null ? null : fileServer.getSharingRoot();
		String relative = browsePath == null ? "" : browsePath;
		if (root == null || root.length() == 0 || HttpFileResourceServer.leavesShare(relative)) {
			return list;
		}
		// listFiles returns null when the path is not a readable directory.
		File[] files = new File(root, relative).listFiles();
		if (files == null) {
			return list;
		}
		// For example, browsePath "" gives "/video.mp4", and "movies" gives "movies/video.mp4".
		String base = relative.endsWith("/") ? relative : relative + "/";
		for (File file : files) {
			list.add(new ResourceInfo(file.getName(), base + file.getName(),
					IgrsTypeHelper.getFileTypeByName(file.getName()).getTypeValue(),
					file.isFile() ? file.length() : 0));
		}
		return list;
	}

	/** The shared file of a share path, or null. */
	public File getFileBySharePath(String sharePath) {
		if (fileServer == null || sharePath == null) {
			return null;
		}
		// Leading slashes are removed, so the path resolves under the root, e.g. "/a/b.mp4"
		// becomes "a/b.mp4".
		return fileServer.getSharedFile(sharePath.replaceFirst("^/+", ""));
	}

	/** The URL of a local file inside the share directory, or null outside it. */
	public String getUrlBypath(String path) {
		String root = fileServer == null ? null : fileServer.getSharingRoot();
		if (path == null || root == null || root.length() == 0) {
			return null;
		}
		root = new File(root).getAbsolutePath();
		String rootPrefix = root.endsWith("/") ? root : root + "/";
		String absolute = new File(path).getAbsolutePath();
		// The absolute path is not canonical, so a ".." segment is rejected here.
		if (!absolute.startsWith(rootPrefix) || HttpFileResourceServer.leavesShare(absolute)) {
			return null;
		}
		return getUrlBySharePath(HttpFileResourceServer.SHARE_PREFIX + absolute.substring(rootPrefix.length()));
	}
}
