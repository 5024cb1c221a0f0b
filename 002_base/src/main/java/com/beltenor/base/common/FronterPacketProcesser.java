/*
 * Requests queued by sendQuery and sendMessage run one at a time on the exeFronter thread. start
 * must run before either, because it creates mHandler. A query that no interceptor takes is sent
 * as an IQImpl on the writer's authenticated connection. If a GET or SET comes with a result
 * Messenger, a TaskEngine thread waits for the reply with the same packet id and reports it, so
 * the handler thread is free for the next request. A message is sent as a Smack Message, tagged
 * with an MXAIdent extension when a namespace is given.
 */
package com.beltenor.base.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.protocol.MXAIdentExtension;
import com.beltenor.base.providers.LayerIQPacketHandlerManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Processes the requests of front-end apps one at a time on its own thread: a query goes to the
 * local interceptors of LayerIQPacketHandlerManager first, otherwise out to the server through
 * the writer's connection. Reports go to ProviderRemoteService.getXMPPResultsHandler(), which
 * routes them to the request's Messengers: what 11 arg1 21 sent / 22 failed / 23 not connected
 * (MSN_ACK); what 13 arg1 21 answer (MSN_RESULT, the IgrsBaseQuery under IQ_RESULT) / 24 no
 * answer in time (MSN_ACK).
 */
public class FronterPacketProcesser extends BaseModule {
	private static final String TAG = FronterPacketProcesser.class.getSimpleName();
	/**
	 * How long a pool thread waits for the answer with the matching packet id: 15 seconds.
	 */
	private static final long ANSWER_TIMEOUT = 15 * 1000;
	/**
	 * arg1 values of the reports.
	 */
	private static final int SENT = 21, FAILED = 22, NOT_CONNECTED = 23, TIMEOUT = 24;

	private ProviderRemoteService providerRemoteService;
	private HandlerThread handlerThread;
	private Handler mHandler;

	public FronterPacketProcesser(String moduleName) {
		super(moduleName);
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		providerRemoteService = server;
	}

	@Override
	public void start() throws IllegalStateException {
		handlerThread = new HandlerThread("exeFronter");
		handlerThread.setDaemon(true);
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Any RuntimeException from a request is reported to MSN_ACK as FAILED, and
					// the thread goes on to the next request.
					if (msg.obj instanceof IgrsBaseQuery)
						processQuery((IgrsBaseQuery) msg.obj, msg);
					else if (msg.obj instanceof IgrsBaseMessage)
						processMessage((IgrsBaseMessage) msg.obj, msg);
				} catch (RuntimeException e) {
					Log.e(TAG, "request failed", e);
					report(msg, 11, FAILED, "MSN_ACK");
				}
			}
		};
	}

	@Override
	public void stop() {
		if (handlerThread != null) {
			// Requests still queued are dropped with the looper. isCheckRunning is then false.
			handlerThread.quit();
			handlerThread = null;
		}
	}

	@Override
	public boolean isCheckRunning() {
		// False before start, after stop, or once the thread has died.
		return handlerThread != null && handlerThread.isAlive();
	}

	/** queues an app's query with its reply Messengers */
	public void sendQuery(IgrsBaseQuery iq, Messenger ack, Messenger result) {
		mHandler.sendMessage(request(iq, ack, result));
	}

	/** queues an app's message for the consumer namespace and token */
	public void sendMessage(IgrsBaseMessage message, String namespace, String token, Messenger ack) {
		Message msg = request(message, ack, null);
		msg.getData().putString("namespace", namespace);
		msg.getData().putString("token", token);
		mHandler.sendMessage(msg);
	}

	private Message request(Object request, Messenger ack, Messenger result) {
		Message msg = new Message();
		msg.obj = request;
		Bundle data = new Bundle();
		// Both keys are always put, even when null. report checks for null, so a missing Messenger
		// means that report is not sent.
		data.putParcelable("MSN_ACK", ack);
		data.putParcelable("MSN_RESULT", result);
		msg.setData(data);
		return msg;
	}

	private void processQuery(IgrsBaseQuery iq, Message msg) {
		LayerIQPacketHandlerManager follower = providerRemoteService.getLayerIQPacketHandlerManager();
		// a local interceptor answers through msg itself
		if (follower != null && follower.processRequestByFollower(iq, msg))
			return;
		XMPPConnection conn = connection();
		if (conn == null) {
			report(msg, 11, NOT_CONNECTED, "MSN_ACK");
			return;
		}
		IQImpl packet = new IQImpl(iq.payload);
		packet.fromXMPPIQ(iq);
		if (packet.getChildElementName() != null && packet.getChildNamespace() != null
				&& ProviderManager.getInstance().getIQProvider(packet.getChildElementName(), packet.getChildNamespace()) == null) {
			// so the answer comes back as an IQImpl
			ProviderManager.getInstance().addIQProvider(packet.getChildElementName(), packet.getChildNamespace(),
					new IQImpl.Provider());
		}
		// Only a GET or SET that has a result Messenger waits for an answer. A RESULT or ERROR IQ
		// gets no answer.
		boolean wantAnswer = msg.getData().getParcelable("MSN_RESULT") != null
				&& (packet.getType() == IQ.Type.GET || packet.getType() == IQ.Type.SET);
		// The collector is created before the send, so an answer that arrives quickly is still
		// caught.
		final PacketCollector collector = wantAnswer ? conn.createPacketCollector(new PacketIDFilter(packet.getPacketID())) : null;
		conn.sendPacket(packet);
		report(msg, 11, SENT, "MSN_ACK");
		if (collector != null) {
			// The looper recycles msg once handleMessage returns, so the pool thread works on a
			// copy that has its own copy of the data Bundle.
			final Message request = Message.obtain(msg);
			TaskEngine.getInstance().submit(new Runnable() {
				public void run() {
					Packet answer = collector.nextResult(ANSWER_TIMEOUT);
					// The collector is removed from the connection whether or not an answer came.
					collector.cancel();
					if (answer == null) {
						report(request, 13, TIMEOUT, "MSN_ACK");
						return;
					}
					IgrsBaseQuery result;
					if (answer instanceof IQImpl) {
						result = ((IQImpl) answer).toXMPPIQ();
					} else {
						// The answer was parsed by some other provider, so only its addresses, id
						// and IQ type are carried over.
						result = new IgrsBaseQuery();
						result.from = answer.getFrom();
						result.to = answer.getTo();
						result.packetID = answer.getPacketID();
						if (answer instanceof IQ)
							result.type = ((IQ) answer).getType().toString();
					}
					request.getData().putParcelable("IQ_RESULT", result);
					report(request, 13, SENT, "MSN_RESULT");
				}
			});
		}
	}

	private void processMessage(IgrsBaseMessage message, Message msg) {
		XMPPConnection conn = connection();
		if (conn == null) {
			report(msg, 11, NOT_CONNECTED, "MSN_ACK");
			return;
		}
		org.jivesoftware.smack.packet.Message.Type[] types = org.jivesoftware.smack.packet.Message.Type.values();
		// message.type indexes Smack's Message.Type values in declaration order. A value outside
		// that range, such as -1, falls back to normal.
		org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message(message.to,
				message.type >= 0 && message.type < types.length ? types[message.type]
						: org.jivesoftware.smack.packet.Message.Type.normal);
		packet.setBody(message.body);
		String namespace = msg.getData().getString("namespace");
		// The token is added as it comes and may be null.
		if (namespace != null)
			packet.addExtension(new MXAIdentExtension(namespace, msg.getData().getString("token")));
		conn.sendPacket(packet);
		report(msg, 11, SENT, "MSN_ACK");
	}

	private XMPPConnection connection() {
		WriterThread writer = providerRemoteService.getXmppWriteWorker();
		XMPPConnection conn = writer == null ? null : writer.getXMPPConnection();
		// The connection counts only when it is both connected and authenticated. Otherwise the
		// caller reports NOT_CONNECTED (23).
		if (conn == null || !conn.isConnected() || !conn.isAuthenticated())
			return null;
		return conn;
	}

	/** hands the report to the results handler when the Messenger it goes to is there */
	private void report(Message request, int what, int arg1, String target) {
		// If the target Messenger is missing, the report is dropped without notice.
		if (request.getData().getParcelable(target) == null)
			return;
		// The copy keeps the data Bundle with the Messengers, so the results handler can route it.
		// obj is cleared so the request object does not travel on.
		Message m = Message.obtain(request);
		m.what = what;
		m.arg1 = arg1;
		m.obj = null;
		providerRemoteService.getXMPPResultsHandler().sendMessage(m);
	}
}
