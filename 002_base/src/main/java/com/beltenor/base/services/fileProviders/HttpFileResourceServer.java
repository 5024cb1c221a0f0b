/*
 * Runs a small HTTP/1.1 file server for the LAN. start binds a ServerSocket on the configured port
 * and runs acceptLoop on a daemon thread. Each accepted connection gets its own daemon thread,
 * which reads one request, answers it and closes the socket. Only GET and HEAD of paths under
 * /outer/ are answered with a file, resolved by getSharedFile against the share root, and paths
 * with ".." or resolving outside the root are refused. stop closes the socket to break accept and
 * waits for the thread. The root and port are volatile because request threads read them while
 * other threads change them.
 */
package com.beltenor.base.services.fileProviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.common.BaseModule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * A small HTTP server for the LAN: serves the files of the share directory
 * under /outer/&lt;relative path&gt; (GET and HEAD).
 */
public class HttpFileResourceServer extends BaseModule {
	private static final String TAG = HttpFileResourceServer.class.getSimpleName();
	/** URL prefix of the shared files */
	static final String SHARE_PREFIX = "/outer/";
	/** pref (setting_infos) holding the port, and its default */
	static final String PORT_KEY = "fileServerPort";
	static final int DEFAULT_PORT = 8089;

	private SharedPreferences mPreferences;
	/**
	 * An empty root means nothing is shared, and getSharedFile returns null for every path.
	 */
	private volatile String sharingRoot = "";
	private volatile ServerSocket serverSocket;
	private Thread acceptThread;
	private volatile int port = DEFAULT_PORT;

	public HttpFileResourceServer(String name) {
		super(name);
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		mPreferences = server.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		sharingRoot = mPreferences.getString("shareDirectory", "");
		// The port is read again in start, so a changed pref takes effect on the next start.
		port = mPreferences.getInt(PORT_KEY, DEFAULT_PORT);
		IgrsResourceManager.getInstance().setFileServer(this, server);
	}

	@Override
	public synchronized void start() {
		// A second start while listening does nothing, so reStart has to stop first.
		if (isCheckRunning()) {
			return;
		}
		port = mPreferences.getInt(PORT_KEY, DEFAULT_PORT);
		// Bound to the shared LAN address once it is known, else to all addresses.
		String ip = IgrsResourceManager.getInstance().ipAddress;
		try {
			final ServerSocket socket = new ServerSocket();
			// Reuse lets the port be bound again right after a restart, while old connections
			// still linger.
			socket.setReuseAddress(true);
			socket.bind(ip == null || ip.length() == 0 ? new InetSocketAddress(port)
					: new InetSocketAddress(InetAddress.getByName(ip), port));
			serverSocket = socket;
			acceptThread = new Thread(new Runnable() {
				public void run() {
					// The loop runs on its own socket, not the field, so it ends once that socket
					// is closed even after a new start has replaced serverSocket.
					acceptLoop(socket);
				}
			}, TAG);
			acceptThread.setDaemon(true);
			acceptThread.start();
		} catch (IOException e) {
			Log.e(TAG, "file server can not listen on " + ip + ":" + port + " " + e);
			// After a bind failure serverSocket stays null, so isCheckRunning stays false and a
			// later start tries again.
			serverSocket = null;
		}
	}

	@Override
	public synchronized void stop() {
		ServerSocket socket = serverSocket;
		// Clearing the field first makes isCheckRunning false at once. Closing the socket makes
		// the blocked accept throw, so acceptLoop sees isClosed and ends.
		serverSocket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (acceptThread != null) {
			acceptThread.interrupt();
			try {
				// the port is free only once the blocked accept has returned
				acceptThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			acceptThread = null;
		}
	}

	@Override
	public void destroy() {
		stop();
		super.destroy();
	}

	@Override
	public boolean isCheckRunning() {
		ServerSocket socket = serverSocket;
		return socket != null && !socket.isClosed() && acceptThread != null
				&& acceptThread.isAlive();
	}

	@Override
	public synchronized void reStart() {
		stop();
		start();
	}

	public String getSharingRoot() {
		return sharingRoot;
	}

	/** Requests use the new root at once; an empty root shares nothing. */
	public void setSharingRoot(String root) {
		sharingRoot = root == null ? "" : root;
	}

	int getPort() {
		return port;
	}

	private void acceptLoop(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				Thread worker = new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}, TAG + "-client");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket client) {
		try {
			// A client that sends nothing for 30 seconds makes a read throw, and the request ends
			// in the catch below.
			client.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(client.getInputStream());
			OutputStream out = new BufferedOutputStream(client.getOutputStream());
			String requestLine = readLine(in);
			String line;
			// Reads up to the blank line that ends the header block.
			while ((line = readLine(in)) != null && line.length() > 0) {
				// headers are not used
			}
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			// Example: "GET /outer/a.mp4 HTTP/1.1" splits into three parts, while an empty or
			// one-word line gets 400.
			if (parts.length < 2) {
				writeHead(out, "400 Bad Request", 0, null);
			} else if (!"GET".equals(parts[0]) && !"HEAD".equals(parts[0])) {
				writeHead(out, "405 Method Not Allowed", 0, null);
			} else {
				File file = null;
				// 404 covers a path outside /outer/, a bad escape, and a missing or non-shared
				// file. 403 is only for a path with a ".." segment.
				String status = "404 Not Found";
				String path = decodePath(parts[1]);
				if (path != null && path.startsWith(SHARE_PREFIX)) {
					String relative = path.substring(SHARE_PREFIX.length());
					if (leavesShare(relative)) {
						status = "403 Forbidden";
					} else {
						file = getSharedFile(relative);
					}
				}
				if (file == null) {
					writeHead(out, status, 0, null);
				} else {
					writeHead(out, "200 OK", file.length(),
							URLConnection.guessContentTypeFromName(file.getName()));
					// HEAD gets the same headers, Content-Length included, but no body.
					if ("GET".equals(parts[0])) {
						copyFile(file, out);
					}
				}
			}
			out.flush();
		} catch (IOException e) {
			Log.i(TAG, "file request ended: " + e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The file under the share root for a relative path, or null when there is
	 * no share, no such file, or the path does not stay inside the root.
	 */
	File getSharedFile(String relative) {
		String root = sharingRoot;
		// getSharedFile is also reached from IgrsResourceManager.getFileBySharePath, not only from
		// serve, so the ".." check is repeated here.
		if (root == null || root.length() == 0 || relative == null || leavesShare(relative)) {
			return null;
		}
		try {
			File rootDir = new File(root).getCanonicalFile();
			// Canonical forms resolve "." and symbolic links, so the prefix test below checks
			// where the file really is.
			File file = new File(rootDir, relative).getCanonicalFile();
			// The trailing separator keeps a sibling such as /sdcard/share2 from passing as inside
			// the root /sdcard/share.
			String rootPath = rootDir.getPath().endsWith(File.separator) ? rootDir.getPath()
					: rootDir.getPath() + File.separator;
			if (!rootDir.isDirectory() || !file.isFile() || !file.getPath().startsWith(rootPath)) {
				return null;
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	static boolean leavesShare(String relative) {
		// Splits on both / and \. For example, "a/../b" and "a\..\b" have a ".." segment and
		// return true, while "a..b" does not.
		for (String segment : relative.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/** The decoded path of a request target, without its query; null if malformed. */
	private static String decodePath(String target) {
		int query = target.indexOf('?');
		if (query >= 0) {
			target = target.substring(0, query);
		}
		// URLDecoder would turn '+' into a space, so it is escaped first. This keeps "a+b.mp4" as
		// it is, while %20 still decodes to a space.
		try {
			// '+' is a plain character in a path
			return URLDecoder.decode(target.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			// An invalid escape such as "%zz" makes decode throw, which gives null and then a 404.
			return null;
		}
	}

	private static void writeHead(OutputStream out, String status, long length,
			String contentType) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		head.append("Content-Type: ")
				.append(contentType == null ? "application/octet-stream" : contentType)
				.append("\r\n");
		head.append("Content-Length: ").append(length).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes("ISO-8859-1"));
	}

	private static void copyFile(File file, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
	}

	/** One request or header line (CRLF or LF ended), null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
			// Lines longer than 8192 bytes throw, which bounds the memory one line can take.
			if (line.size() > 8192) {
				throw new IOException("request line too long");
			}
		}
		// A blank line returns "", marking the end of the headers. End of stream with nothing read
		// returns null, and a last line without a newline is still returned.
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}
}
