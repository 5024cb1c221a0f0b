// Stand-in for the link-local XMPP service (org.jivesoftware.smack.LLService): stanzas over direct TCP XML streams between peers.
package org.jivesoftware.smack;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AsynchronousResultListener;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * A link-local XMPP service. This class listens on a TCP port and keeps one XML stream per peer
 * connection (each side opens with a stream header naming itself in "from", then sends stanzas).
 * Received messages go to the packet listeners, the reply waiters and the chats. How peers are
 * found (presence) is the subclass' job.
 */
public abstract class LLService {
	private static final String STREAM_OPEN = "<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\" from=\"";
	private static final int CONNECT_TIMEOUT = 5000;

	protected final LLPresence presence;
	private final Map<String, LLPresence> presences = new ConcurrentHashMap<String, LLPresence>();
	private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<PacketListener>();
	private final List<LLPresenceListener> presenceListeners = new CopyOnWriteArrayList<LLPresenceListener>();
	private final List<LLChatListener> chatListeners = new CopyOnWriteArrayList<LLChatListener>();
	private final Map<String, LLChat> chats = new ConcurrentHashMap<String, LLChat>();
	// newest connection per peer name, used for sending; all open connections
	private final Map<String, PeerConnection> connections = new ConcurrentHashMap<String, PeerConnection>();
	private final Set<PeerConnection> openConnections = ConcurrentHashMap.newKeySet();
	// packet id -> queue of the waiting send
	private final Map<String, BlockingQueue<Packet>> replyWaiters = new ConcurrentHashMap<String, BlockingQueue<Packet>>();
	private ServerSocket serverSocket;
	private AsynchronousResultListener resultListener;
	private volatile boolean closed = false;

	protected LLService(LLPresence presence) {
		this.presence = presence;
	}

	/** Announces the local presence on the LAN (port set) and starts looking for peers. */
	protected abstract void registerService() throws XMPPException;

	/** Withdraws the local presence from the LAN. */
	public abstract void makeUnavailable();

	/** Looks up an existing peer again (host, port, TXT); a peer that does not answer is removed. */
	public abstract void reannounceExitsPresence(String serviceName);

	/** Looks up a presence whose data is incomplete. */
	public abstract void refreshPresenceData(LLPresence presence);

	/** Announces the local presence under a new name and withdraws the old one. */
	public abstract void reannounceService(String serviceName) throws XMPPException;

	/**
	 * Binds the listening socket on the given address, then announces the presence. A later
	 * failure of the listening socket is reported to the listener with 2001.
	 */
	public void init(InetAddress bindAddress, AsynchronousResultListener resultListener) throws XMPPException {
		this.resultListener = resultListener;
		try {
			serverSocket = new ServerSocket(0, 50, bindAddress);
		} catch (IOException e) {
			throw new XMPPException(e);
		}
		presence.setPort(serverSocket.getLocalPort());
		Thread acceptThread = new Thread(new Runnable() {
			public void run() {
				acceptConnections();
			}
		}, "LLService accept " + serverSocket.getLocalPort());
		acceptThread.setDaemon(true);
		acceptThread.start();
		try {
			registerService();
		} catch (XMPPException e) {
			close();
			throw e;
		}
	}

	private void acceptConnections() {
		while (!closed) {
			try {
				Socket socket = serverSocket.accept();
				new PeerConnection(socket, null).start();
			} catch (IOException e) {
				if (!closed) {
					e.printStackTrace();
					if (resultListener != null)
						resultListener.back(2001);
				}
				return;
			}
		}
	}

	public void addLLPacketListener(PacketListener listener) {
		packetListeners.add(listener);
	}

	public void addPresenceListener(LLPresenceListener listener) {
		if (!presenceListeners.contains(listener))
			presenceListeners.add(listener);
	}

	public void addLLChatListener(LLChatListener listener) {
		chatListeners.add(listener);
	}

	/** The peers found so far (this host included), live: removing from it forgets a peer. */
	public Collection<LLPresence> getPresences() {
		return presences.values();
	}

	/** Adds a found peer or updates its data, and tells the listeners. */
	protected void addPresence(LLPresence found) {
		LLPresence known;
		synchronized (presences) {
			known = presences.putIfAbsent(found.getServiceName(), found);
			if (known == null)
				known = found;
			else if (!known.update(found))
				return;
		}
		for (LLPresenceListener listener : presenceListeners)
			listener.presenceNew(known);
	}

	/** Forgets a peer that left, and tells the listeners. */
	protected void removePresence(String serviceName) {
		LLPresence gone = presences.remove(serviceName);
		if (gone == null)
			return;
		for (LLPresenceListener listener : presenceListeners)
			listener.presenceRemove(gone, true);
	}

	/** Sends to the peer named by packet.getTo(), opening a connection if there is none. */
	public void sendPacket(Packet packet) throws XMPPException {
		if (packet.getTo() == null)
			throw new XMPPException("Packet has no recipient");
		if (packet.getFrom() == null)
			packet.setFrom(presence.getServiceName());
		PeerConnection connection = getConnection(packet.getTo());
		try {
			connection.write(packet.toXML());
		} catch (IOException e) {
			connection.shutdown();
			throw new XMPPException(e);
		}
	}

	/** Sends and waits (packet reply timeout) for the peer's packet with the same id; XMPPException if none comes. */
	public void waitReplyPacket(Packet packet) throws XMPPException {
		if (sendAndWait(packet, SmackConfiguration.getPacketReplyTimeout()) == null)
			throw new XMPPException("No reply from " + packet.getTo() + " for " + packet.getPacketID());
	}

	/** Sends and waits up to waitTime ms for the peer's packet with the same id; null on timeout. */
	public Packet waitReplyPacketForFixTime(Message message, long waitTime) throws XMPPException {
		return sendAndWait(message, waitTime);
	}

	private Packet sendAndWait(Packet packet, long waitTime) throws XMPPException {
		String packetId = packet.getPacketID();
		BlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();
		replyWaiters.put(packetId, queue);
		try {
			sendPacket(packet);
			return queue.poll(waitTime, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			replyWaiters.remove(packetId, queue);
		}
	}

	public LLChat getChat(String serviceName) throws XMPPException {
		LLChat chat = chats.get(serviceName);
		if (chat != null)
			return chat;
		getConnection(serviceName);
		return chatFor(serviceName);
	}

	private synchronized LLChat chatFor(String serviceName) {
		LLChat chat = chats.get(serviceName);
		if (chat == null) {
			chat = new LLChat(this, serviceName);
			chats.put(serviceName, chat);
			for (LLChatListener listener : chatListeners)
				listener.newChat(chat);
		}
		return chat;
	}

	/** Closes every connection with that peer and drops its chat. */
	public void removeAndShutDownConnection(String serviceName) {
		if (serviceName == null)
			return;
		for (PeerConnection connection : openConnections)
			if (serviceName.equals(connection.peer))
				connection.shutdown();
		chats.remove(serviceName);
	}

	/** Peers that opened a connection to this host and still hold it. */
	public List<String> getConnectingDevices() {
		List<String> devices = new ArrayList<String>();
		for (PeerConnection connection : openConnections)
			if (connection.incoming && connection.peer != null && !devices.contains(connection.peer))
				devices.add(connection.peer);
		return devices;
	}

	/** Sends a whitespace keep-alive on each connection (dead ones close) and looks up every peer again. */
	public void startSendKeepLivePacket() {
		for (PeerConnection connection : openConnections) {
			try {
				connection.write(" ");
			} catch (IOException e) {
				connection.shutdown();
			}
		}
		for (LLPresence p : presences.values())
			refreshPresenceData(p);
	}

	/** True while the listening socket is open. */
	public boolean isServiceCheck() {
		return !closed && serverSocket != null && !serverSocket.isClosed();
	}

	/** Closes the listening socket and all connections. */
	public void close() {
		closed = true;
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (PeerConnection connection : openConnections)
			connection.shutdown();
	}

	private PeerConnection getConnection(String serviceName) throws XMPPException {
		PeerConnection connection = connections.get(serviceName);
		if (connection != null)
			return connection;
		synchronized (connections) {
			connection = connections.get(serviceName);
			if (connection != null)
				return connection;
			LLPresence p = presences.get(serviceName);
			if (p == null || p.getHost() == null || p.getPort() <= 0)
				throw new XMPPException("Presence of " + serviceName + " is not resolved");
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(p.getHost(), p.getPort()), CONNECT_TIMEOUT);
				connection = new PeerConnection(socket, serviceName);
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
				throw new XMPPException(e);
			}
			connection.start();
			return connection;
		}
	}

	private void processPacket(PeerConnection connection, Packet packet) {
		if (packet.getFrom() == null)
			packet.setFrom(connection.peer);
		BlockingQueue<Packet> queue = packet.getPacketID() == null ? null : replyWaiters.get(packet.getPacketID());
		if (queue != null)
			queue.offer(packet);
		if (packet instanceof Message && ((Message) packet).getType() == Message.Type.chat)
			chatFor(packet.getFrom()).deliver((Message) packet);
		for (PacketListener listener : packetListeners) {
			try {
				listener.processPacket(packet);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void notifyHostDevices(boolean isAdd, String serviceName) {
		List<String> devices = getConnectingDevices();
		for (LLPresenceListener listener : presenceListeners)
			listener.notifyCurrentHostDevice(devices, isAdd, serviceName);
	}

	/** One TCP XML stream with a peer; incoming ones learn the peer's name from its stream header. */
	private class PeerConnection implements Runnable {
		final Socket socket;
		final boolean incoming;
		final Writer writer;
		volatile String peer;
		private volatile boolean down = false;

		PeerConnection(Socket socket, String peer) throws IOException {
			this.socket = socket;
			this.peer = peer;
			this.incoming = peer == null;
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			write(STREAM_OPEN + StringUtils.escapeForXML(presence.getServiceName()) + "\">");
			openConnections.add(this);
			if (!incoming)
				connections.put(peer, this);
		}

		void start() {
			Thread thread = new Thread(this, "LLService stream " + socket.getRemoteSocketAddress());
			thread.setDaemon(true);
			thread.start();
		}

		synchronized void write(String xml) throws IOException {
			writer.write(xml);
			writer.flush();
		}

		public void run() {
			try {
				XmlPullParser parser = new MXParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					if (event == XmlPullParser.START_TAG) {
						if (parser.getDepth() == 1) {
							if (incoming && peer == null) {
								peer = parser.getAttributeValue(null, "from");
								if (peer == null)
									break;
								connections.put(peer, this);
								notifyHostDevices(true, peer);
							}
						} else if ("message".equals(parser.getName())) {
							processPacket(this, PacketParserUtils.parseMessage(parser));
						} else {
							skipElement(parser);
						}
					} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
						break;
					}
					event = parser.next();
				}
			} catch (Exception e) {
				if (!down)
					e.printStackTrace();
			} finally {
				shutdown();
			}
		}

		private void skipElement(XmlPullParser parser) throws Exception {
			int depth = parser.getDepth();
			int event;
			do {
				event = parser.next();
			} while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth));
		}

		void shutdown() {
			synchronized (this) {
				if (down)
					return;
				down = true;
			}
			try {
				write("</stream:stream>");
			} catch (IOException ignored) {
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			openConnections.remove(this);
			if (peer != null) {
				connections.remove(peer, this);
				if (incoming)
					notifyHostDevices(false, peer);
			}
		}
	}
}
