/*
 * Receives XMPP packets and connection-state events from a Smack connection, and hands the packets
 * to a dedicated looper thread that dispatches them to remote callbacks. processPacket, called on
 * Smack's thread, wraps each packet in a Message for mHandler. runMessage then branches on packet
 * type on the exeReader thread: ident-tagged normal messages go to message callbacks, ping IQs are
 * answered, IQImpl packets go to IQ callbacks, and subscription presences are either relayed or
 * answered directly. The callback lists are shared with the compose-container exporter module and
 * are bound in start, which must follow initialize. Connection events release or keep the Wi-Fi
 * lock, notify connection callbacks, and clear the writer's connection and cache.
 */
package com.beltenor.base.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.packet.PingIQ;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.appcallbacks.IgrsBaseMessageCallback;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.protocol.IgrsBaseIdentFilter;
import com.beltenor.base.protocol.MXAIdentExtension;
import com.beltenor.base.providers.roster.SubFriendRelationship;
import com.beltenor.base.providers.roster.SubFriendRelationshipImpl;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.base.util.FilteredCallbackList;

import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class ReaderThread extends BaseModule implements PacketListener, ConnectionListener {

	private static String TAG = ReaderThread.class.getSimpleName();
	// 读的工作线程
	public Handler mHandler;
	private HandlerThread handlerThread;

	/**
	 * These are the same list instances the exporter module holds, so callbacks registered there
	 * are seen here.
	 */
	private FilteredCallbackList<IgrsBaseMessageCallback> mMsgCallbacks;
	private FilteredCallbackList<IgrsBaseIgrsQueryCallback> mIQCallbacks;
	private RemoteCallbackList<IConnectionCallback> mConnectionCallbacks;

	// 配置文件工具类
	private SharedPreferences mPreferences;
	// 辅助工具类
	private ControlVarriableManger controlVarriableManger;
	// 协议栈接口
	private ProviderRemoteService providerRemoteService;
	/**
	 * Held while IQImpl packets are broadcast to IQ callbacks.
	 */
	private ReentrantLock reentrantLockAction = new ReentrantLock();

	public ReaderThread(String moduleName) {
		super(moduleName);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		this.providerRemoteService = server;
		// Read later for the deviceType setting, which decides how subscribe requests are handled.
		mPreferences = providerRemoteService.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
	}

	@Override
	public void start() throws IllegalStateException {
		mMsgCallbacks = providerRemoteService.getComposeContainerExporterModule().mMsgCallbacks;
		mIQCallbacks = providerRemoteService.getComposeContainerExporterModule().mIQCallbacks;
		mConnectionCallbacks = providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks;
		controlVarriableManger = providerRemoteService.getControlVarriableManger();
		handlerThread = new HandlerThread("exeReader") {

			@Override
			public void onLooperPrepared() {
				// Binding the handler to this thread's looper makes runMessage handle one packet
				// at a time, in arrival order.
				mHandler = new Handler(handlerThread.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						runMessage(msg);
					}
				};
			}
		};
		// Marked as a daemon thread, so it does not hold the JVM open on exit.
		handlerThread.setDaemon(true);
		handlerThread.start();
	}

	@Override
	public boolean isCheckRunning() {
		// Reports whether the worker thread created by start or reStart is still alive.
		if (handlerThread != null && handlerThread.isAlive()) {
			return true;
		}
		return false;
	}

	/**
	 * 接受到的消息和网络包的数据的处理
	 * @param msg
	 */
	private void runMessage(Message msg) {
		Packet packet = (Packet) msg.obj;
		if (packet instanceof org.jivesoftware.smack.packet.Message) {
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;

			// main message type
			if (message.getType().equals(org.jivesoftware.smack.packet.Message.Type.normal)) {
			    IgrsBaseMessage xMsg = new IgrsBaseMessage(message.getFrom(), message.getTo(), message.getBody(), message
						.getType().ordinal());
				MXAIdentExtension mie = (MXAIdentExtension) message.getExtension("x", "mxa:ident");

				if (mie != null) {
					String namespaceMsg = mie.getConsumerNamespace();
					String tokenMsg = mie.getToken();
					
					boolean notifiedMsg = false;
					
					// beginBroadcast is called on the exporter module's list, which is the same
					// object as mMsgCallbacks, so the finishBroadcast below pairs with it.
					int i = providerRemoteService.getComposeContainerExporterModule().mMsgCallbacks.beginBroadcast();

					// Counts down from the number of registered callbacks. A callback is notified
					// when its filter set contains an IgrsBaseIdentFilter built from the message's
					// namespace and token, so the match depends on that filter's equals.
					while (i > 0) {
						i--;
						try {
							IgrsBaseMessageCallback imc = mMsgCallbacks.getBroadcastItem(i);
							if (mMsgCallbacks.getFilters(imc).contains(new IgrsBaseIdentFilter(namespaceMsg, tokenMsg))) {
								imc.processMessage(xMsg);
								notifiedMsg = true;
							}
						} catch (RemoteException e) {
						}
					}
					this.mMsgCallbacks.finishBroadcast();
					// If no callback matched, the sender gets back a feature_not_implemented error
					// message.
					if (!notifiedMsg) {
						sendXMPPErrorMessage(message.getFrom(),
								XMPPError.Condition.feature_not_implemented,
								"No service available for this kind of request.");
					}
					return;
				}
			}
			else if (message.getType().equals(org.jivesoftware.smack.packet.Message.Type.chat)) {
                Log.i(TAG, "message type=chat");
				// Collects the chat message fields under column-style keys. date_sent is the local
				// receive time, not a time taken from the packet.
				ContentValues values = new ContentValues();
				Long now = System.currentTimeMillis();

				// Add Message values:
				values.put("sender", message.getFrom());
				values.put("recipient", message.getTo());
				if (message.getSubject() != null) {
					values.put("subject", message.getSubject());
				}
				if (message.getBody() != null) {
					values.put("body", message.getBody());
				}
				values.put("date_sent", now);
				values.put("read", 0);
				values.put("type", "chat");
				values.put("status", "received");
			} else if (message.getType().equals(org.jivesoftware.smack.packet.Message.Type.groupchat)) {
				ContentValues values = new ContentValues();
				Long now = System.currentTimeMillis();

				// Add Message values:
				values.put("sender", message.getFrom());
				values.put("recipient", message.getTo());
				if (message.getSubject() != null) {
					values.put("subject", message.getSubject());
				}
				if (message.getBody() != null) {
					values.put("body", message.getBody());
				}
				values.put("date_sent", now);
				values.put("read", 0);
				values.put("type", "groupchat");
				values.put("status", "received");
			} else {
				// Other message types, such as headline or error, are answered with a
				// feature_not_implemented error.
				Log.i(TAG, "message type=? -->" + message.getType().toString());
				sendXMPPErrorMessage(message.getFrom(), XMPPError.Condition.feature_not_implemented,
						"No service available for this kind of request.");
			}
		} else if (packet instanceof IQ) {

			Log.i(TAG, "packet instance of IQImpl" + packet.toXML());
			//ping是xmpp的一个基本功能，用于判断与服务器的连接是否正常
			if (packet instanceof PingIQ) {
				// The pong swaps from and to and keeps the packet ID so it pairs with the ping. It
				// is sent only while the writer holds a connection that is connected.
				final PingIQ response = new PingIQ();
				response.setFrom(packet.getTo());
				response.setTo(packet.getFrom());
				response.setType(IQ.Type.RESULT);
				response.setPacketID(packet.getPacketID());
				response.setError(packet.getError());
				
				if(providerRemoteService.getXmppWriteWorker().getXMPPConnection()!=null&&
				    providerRemoteService.getXmppWriteWorker().getXMPPConnection().isConnected()){
					providerRemoteService.getXmppWriteWorker().getXMPPConnection().sendPacket(response);
				}
			} else if (packet instanceof IQImpl) {

				try {
					// The lock is taken before the broadcast begins, and the finally block
					// releases it and ends the broadcast.
					reentrantLockAction.lock();
					IgrsBaseQuery parcelable = ((IQImpl) packet).toXMPPIQ();
					int i = this.mIQCallbacks.beginBroadcast();
					while (i > 0) {
						i--;
						try {
							IgrsBaseIgrsQueryCallback callback = this.mIQCallbacks
									.getBroadcastItem(i);
							// Each accepting filter triggers one call, so a callback with several
							// filters that all accept the packet receives the same query more than
							// once.
							for (PacketFilter filter : this.mIQCallbacks.getFilters(callback)) {
								if (filter.accept(packet)) {
									callback.processIgrsQuery(parcelable);
								}
							}
						} catch (RemoteException e) {
							CommonModelUtil.printlnExceptionWithNeed(e, null);
						}
					}
				} finally {
					reentrantLockAction.unlock();
					mIQCallbacks.finishBroadcast();
				}
			}
		} else if (packet instanceof Presence) {

			// if receive subscribe request
			Presence p = (Presence) packet;
			if (p.getType() == Presence.Type.subscribe) {
				// The device type comes from the deviceType preference, defaulting to the value 2
				// when unset. TV devices accept subscriptions at once, and other devices pass them
				// to the IQ callbacks.
				IgrsType.DeviceType dt = IgrsType.DeviceType.getTypeByValue(mPreferences.getInt(
						"deviceType", 2));
				if (dt != IgrsType.DeviceType.tv) {
					// 组装sub请求的内容
					StringBuilder content = new StringBuilder();
					content.append("<parter>").append(p.getFrom()).append("</parter>");
					content.append("<status>").append(p.getStatus()).append("</status>");

					// 组装数据包的数据集
					IQImpl subscribeIQ = new IQImpl("subscribe", "http://www.igrs.org/spec2.0/basic#SUBSRIBE", content.toString()) {
					};

					subscribeIQ.setPacketID(packet.getPacketID());
					subscribeIQ.setType(IQ.Type.RESULT);
					subscribeIQ.setFrom(p.getFrom());

					boolean isProcess = false;
					IgrsBaseQuery parcelable = subscribeIQ.toXMPPIQ();
					
					for (int i = mIQCallbacks.beginBroadcast() - 1; i >= 0; i--) {
						try {
							IgrsBaseIgrsQueryCallback callback = mIQCallbacks
									.getBroadcastItem(i);
							for (PacketFilter filter : mIQCallbacks.getFilters(callback)) {
								// Filters are tested against the original Presence, not against
								// the IQ built above.
								if (filter.accept(packet)) {
									callback.processIgrsQuery(parcelable);
									isProcess = true;
								}
							}
						} catch (RemoteException e) {
							CommonModelUtil.printlnExceptionWithNeed(e, null);
						}
					}

					mIQCallbacks.finishBroadcast();

					// When no callback took the request, SubFriendRelationshipImpl is given the
					// service and the presence.
					if (!isProcess) {
						SubFriendRelationship sub = new SubFriendRelationshipImpl();
						sub.notifyAddSubscribeMsg(providerRemoteService, p);
					}

				} else {
					// TV devices reply subscribed directly, echoing the request's packet ID.
					Presence response = new Presence(Presence.Type.subscribed);
					response.setTo(p.getFrom());
					response.setPacketID(p.getPacketID());
					providerRemoteService.getXmppWriteWorker().getXMPPConnection().sendPacket(response);
				}
			} else if (p.getType() == Presence.Type.unsubscribe) {// if someone
																	// want to
																	// unsubscribe
				Roster.SubscriptionMode mode = Roster.SubscriptionMode.manual;
				if (mode == Roster.SubscriptionMode.manual) {// if subscription
																// mode is
																// manual
					Presence response = new Presence(Presence.Type.unsubscribed);
					response.setTo(p.getFrom());
					providerRemoteService.getXmppWriteWorker().getXMPPConnection().sendPacket(response);
				}
			}
			Log.i(TAG, "received presence" + p.toXML());
		} else {
			// Packets of any other type are only logged, together with their error if one is
			// present.
			Log.e(TAG, "Packet unknown. XML: " + packet.toXML());
			if (packet.getError() != null) {
				Log.e(TAG, "ERROR Message: " + packet.getError());
			}
		}
	}

	/**
	 * 发过来的数据压入到队列里作为执行 @param packet
	 */
	public void processPacket(Packet packet) {
		// Called on Smack's listener thread. It only queues the packet, so parsing and callbacks
		// happen on the exeReader thread.
		Message msg = new Message();
		msg.obj = packet;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Releases the Wi-Fi lock, tells the callbacks the link is down, drops the writer's connection
	 * and destroys the asset cache. An error close and a failed reconnection run the same steps,
	 * apart from the repeated lock release.
	 */
	public void connectionClosed() {
		controlVarriableManger.keepOrReleaseWifiLock(false);
		notifyConnectionListeners(false);
		providerRemoteService.getXmppWriteWorker().emptyXMPPConnection();
		controlVarriableManger.keepOrReleaseWifiLock(false);

		providerRemoteService.getXmppWriteWorker().assetsEntityManager.destroyCache();

	}

	public void connectionClosedOnError(Exception arg0) {
		controlVarriableManger.keepOrReleaseWifiLock(false);
		notifyConnectionListeners(false);
		providerRemoteService.getXmppWriteWorker().emptyXMPPConnection();

		providerRemoteService.getXmppWriteWorker().assetsEntityManager.destroyCache();
	}

	/**
	 * A pending reconnect only reports the link as down. The connection and the cache are kept.
	 */
	public void reconnectingIn(int arg0) {
		notifyConnectionListeners(false);
	}

	public void reconnectionFailed(Exception arg0) {
		controlVarriableManger.keepOrReleaseWifiLock(false);
		notifyConnectionListeners(false);
		providerRemoteService.getXmppWriteWorker().emptyXMPPConnection();

		providerRemoteService.getXmppWriteWorker().assetsEntityManager.destroyCache();
	}

	/**
	 * The reported state is true only if the writer still holds an XMPPConnection that is
	 * connected.
	 */
	public void reconnectionSuccessful() {
		notifyConnectionListeners(true);
		controlVarriableManger.keepOrReleaseWifiLock(true);
	}

	private void notifyConnectionListeners(boolean state) {
		// Each callback gets state combined with the connection's current isConnected, so the
		// value is false whenever the connection is null or down. A RemoteException from one
		// callback is skipped, so the rest are still notified.
		int i = mConnectionCallbacks.beginBroadcast();
		XMPPConnection mConn = providerRemoteService.getXmppWriteWorker().getXMPPConnection();
		while (i > 0) {
			i--;
			try {
				mConnectionCallbacks.getBroadcastItem(i).onConnectionChanged(state && (mConn != null ? mConn.isConnected() : false));
			} catch (RemoteException e) {
			}
		}
		mConnectionCallbacks.finishBroadcast();
	}

	private void sendXMPPErrorMessage(String to, XMPPError.Condition cond, String text) {
		// Create error stanza
		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(to, org.jivesoftware.smack.packet.Message.Type.error);
		msg.setError(new XMPPError(cond, text));

		// Send the error message back
		XMPPConnection mConn = providerRemoteService.getXmppWriteWorker().getXMPPConnection();
		if (mConn != null) {
			mConn.sendPacket(msg);
		}
	}

	@Override
	public void reStart() {
		// Stops the old looper thread before a new one with the same setup is started. mHandler
		// keeps pointing at the old handler until the new thread's onLooperPrepared replaces it.
		if (handlerThread != null) {
			handlerThread.interrupt();
			handlerThread.quit();
			handlerThread = null;
		}
		handlerThread = new HandlerThread("exeReader") {

			@Override
			public void onLooperPrepared() {
				mHandler = new Handler(handlerThread.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						runMessage(msg);
					}
				};
			}
		};
		handlerThread.setDaemon(true);
		handlerThread.start();
	}
}
