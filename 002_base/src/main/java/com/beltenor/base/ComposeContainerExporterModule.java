/*
 * Serves the stack's exported binder. Apps use it to register message, IQ and connection
 * callbacks, which are kept in three lists for the reader side to call back, and to send queries
 * and messages through the front packet processor. connect and disconnect are passed to the writer
 * thread's handler as messages. initialize must run before any binder call, because the binder
 * reaches the writer and the processor through the stored service.
 */
package com.beltenor.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.appcallbacks.IgrsBaseMessageCallback;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.common.FronterPacketProcesser;
import com.beltenor.base.common.WriterThread;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.protocol.IQImplFilter;
import com.beltenor.base.protocol.IgrsBaseIdentFilter;
import com.beltenor.base.util.FilteredCallbackList;

import java.util.Hashtable;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The exported front door of the stack: hosts the IProviderExporterService binder, keeps the
 * apps' callbacks (read by ReaderThread) and hands requests to the writer and the front processor.
 */
public class ComposeContainerExporterModule extends BaseModule {
	// user -> host (XMPP domain) learnt from the account portal
	public Hashtable<String, String> hostEntrysMap = new Hashtable<String, String>();
	/**
	 * Message callbacks, each kept with a filter built from its namespace and token.
	 */
	public FilteredCallbackList<IgrsBaseMessageCallback> mMsgCallbacks = new FilteredCallbackList<IgrsBaseMessageCallback>();
	/**
	 * IQ callbacks, each kept with a filter built from its child element and namespace.
	 */
	public FilteredCallbackList<IgrsBaseIgrsQueryCallback> mIQCallbacks = new FilteredCallbackList<IgrsBaseIgrsQueryCallback>();
	/**
	 * Connection callbacks are kept without a filter.
	 */
	public RemoteCallbackList<IConnectionCallback> mConnectionCallbacks = new RemoteCallbackList<IConnectionCallback>();

	private ProviderRemoteService providerRemoteService;

	public ComposeContainerExporterModule(String moduleName) {
		super(moduleName);
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		providerRemoteService = server;
	}

	@Override
	public void start() throws IllegalStateException {
	}

	@Override
	public void destroy() {
		// Killing the lists drops every registered callback when the service ends.
		mMsgCallbacks.kill();
		mIQCallbacks.kill();
		mConnectionCallbacks.kill();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The same binder is returned whatever the intent.
		return mBinder;
	}

	/** sends what to the writer's thread with the Messenger to answer */
	private void toWriter(int what, Messenger ack, boolean login) throws RemoteException {
		WriterThread writer = providerRemoteService.getXmppWriteWorker();
		// The RemoteException reaches the calling app when the writer thread or its handler is not
		// up yet.
		if (writer == null || writer.mHandler == null)
			throw new RemoteException("writer not running");
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		// The writer reads MSN_ACK and MSN_LOGIN back from the message's Bundle.
		data.putParcelable("MSN_ACK", ack);
		data.putBoolean("MSN_LOGIN", login);
		msg.setData(data);
		writer.mHandler.sendMessage(msg);
	}

	private final IProviderExporterService.Stub mBinder = new IProviderExporterService.Stub() {

		@Override
		public void connect(Messenger ack) throws RemoteException {
			// What 10 with login true asks the writer to connect.
			toWriter(10, ack, true);
		}

		@Override
		public void disconnect(Messenger ack) throws RemoteException {
			// What 12 with login false asks the writer to disconnect.
			toWriter(12, ack, false);
		}

		@Override
		public void registerIQCallback(IgrsBaseIgrsQueryCallback callback, String childElement, String namespace)
				throws RemoteException {
			if (callback == null)
				return;
			// incoming IQs of this kind are parsed as IQImpl
			if (childElement != null && namespace != null
					&& ProviderManager.getInstance().getIQProvider(childElement, namespace) == null)
				ProviderManager.getInstance().addIQProvider(childElement, namespace, new IQImpl.Provider());
			mIQCallbacks.register(callback, new IQImplFilter(childElement, namespace));
		}

		@Override
		public void unregisterIQCallback(IgrsBaseIgrsQueryCallback callback, String childElement, String namespace)
				throws RemoteException {
			if (callback != null)
				mIQCallbacks.unregister(callback, new IQImplFilter(childElement, namespace));
		}

		@Override
		public void registerMessageCallback(IgrsBaseMessageCallback callback, String namespace, String token)
				throws RemoteException {
			if (callback != null)
				mMsgCallbacks.register(callback, new IgrsBaseIdentFilter(namespace, token));
		}

		@Override
		public void unregisterMessageCallback(IgrsBaseMessageCallback callback, String namespace, String token)
				throws RemoteException {
			if (callback != null)
				mMsgCallbacks.unregister(callback, new IgrsBaseIdentFilter(namespace, token));
		}

		@Override
		public void registerConnectionCallback(IConnectionCallback callback) throws RemoteException {
			if (callback != null)
				mConnectionCallbacks.register(callback);
		}

		@Override
		public void unregisterConnectionCallback(IConnectionCallback callback) throws RemoteException {
			if (callback != null)
				mConnectionCallbacks.unregister(callback);
		}

		@Override
		public int sendIgrsBaseQuery(IgrsBaseQuery iq, Messenger ack, Messenger result) throws RemoteException {
			FronterPacketProcesser fronter = providerRemoteService.getFronterPacketProcesser();
			if (iq == null || fronter == null)
				return 2001;
			fronter.sendQuery(iq, ack, result);
			// 2000 means only that the processor took the query; its outcome comes back through
			// the ack and result Messengers.
			return 2000;
		}

		@Override
		public int sendIgrsBaseMessage(IgrsBaseMessage msg, String namespace, String token, Messenger ack)
				throws RemoteException {
			FronterPacketProcesser fronter = providerRemoteService.getFronterPacketProcesser();
			if (msg == null || fronter == null)
				return 2001;
			fronter.sendMessage(msg, namespace, token, ack);
			return 2000;
		}
	};
}
