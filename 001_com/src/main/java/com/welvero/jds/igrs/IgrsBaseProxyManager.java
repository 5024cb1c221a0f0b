/*
 * Keeps one shared connection to the base stack for every screen: connectToIgrsBaseService stores
 * the Context and Handler, then binds the front door, and connectListener binds the LAN side with
 * that Context once the front door is up. Namespaces can be registered before or after the front
 * door is bound. resultHandlers keeps every wish, registered records what the stack has accepted,
 * and registerCallbacks runs on each registration and each front-door connect to close the gap.
 * unBindOndestry unregisters the callbacks while the front door is still bound, then drops the LAN
 * side, then the front door.
 */
package com.welvero.jds.igrs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Xml;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.IgrsBaseConnectListener;
import com.beltenor.base.IndependecServiceController;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.beltenor.base.util.CommonModelUtil;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 基础协议连接管理: binds the base stack's front door through IndependecServiceController, then its
 * LAN side (bound by the LAN interface's name), and reports on the Handler: arg2 20 connected, 10 lost.
 * The replies to a namespace come back as IQs of that namespace with "_resp" (a device's "track" to
 * av/control comes as av/control_resp); each reaches the Handler registered for the namespace as what
 * 24 with the reply's cmdValue (or its payload) as obj.
 */
public class IgrsBaseProxyManager {
	/**
	 * Appended to each namespace when registering with the stack and stripped again in
	 * resultCallback to find the Handler.
	 */
	private static final String RESP = "_resp";
	/**
	 * Created lazily in the synchronized getInstance, so every caller shares the same maps and
	 * bindings.
	 */
	private static IgrsBaseProxyManager instance;
	private IgrsBaseExporterLanService lanService;
	private Context context;
	/**
	 * Set by connectToIgrsBaseService; report sends through it, so it assumes a connect has
	 * already happened.
	 */
	private Handler connectHandler;
	// namespace -> Handler, and the namespaces whose callback the stack has
	private final Map<String, Handler> resultHandlers = new ConcurrentHashMap<String, Handler>();
	/**
	 * Cleared on front-door loss and on unbind, so the next registerCallbacks registers every
	 * namespace with the stack again.
	 */
	private final Map<String, Boolean> registered = new ConcurrentHashMap<String, Boolean>();

	private IgrsBaseProxyManager() {
	}

	public static synchronized IgrsBaseProxyManager getInstance() {
		if (instance == null)
			instance = new IgrsBaseProxyManager();
		return instance;
	}

	/**
	 * ctx is kept because connectListener binds the LAN side with it later, after the controller
	 * reports the front door.
	 */
	public void connectToIgrsBaseService(Context ctx, Handler handler) {
		context = ctx;
		connectHandler = handler;
		IndependecServiceController.get().connectService(ctx, connectListener);
	}

	/**
	 * Null until lanConnection gets its binder, and again after unBindOndestry or a LAN
	 * disconnect.
	 */
	public IgrsBaseExporterLanService getLanNetWorkService() throws RemoteException {
		return lanService;
	}

	public IProviderExporterService getConnectService() {
		return IndependecServiceController.get().getIgrsBaseService();
	}

	/** Replies to namespace go to handler from now on, also when the stack is bound later. */
	public void registerIgrsProxyResultConnectHandler(String namespace, Handler handler) {
		// A second call for the same namespace only swaps the Handler. registered already holds
		// it, but resultCallback looks the Handler up per reply.
		resultHandlers.put(namespace, handler);
		registerCallbacks();
	}

	public void unBindOndestry(Context ctx) {
		IProviderExporterService igrsBase = getConnectService();
		for (String namespace : registered.keySet()) {
			try {
				igrsBase.unregisterIQCallback(resultCallback, "query", namespace + RESP);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		registered.clear();
		if (lanService != null)
			ctx.unbindService(lanConnection);
		// Nulled so the next front-door connect binds the LAN side again instead of reporting
		// success at once.
		lanService = null;
		IndependecServiceController.get().unbindService(ctx);
	}

	/**
	 * No-op while the front door is unbound. connectListener calls it again on connect.
	 */
	private void registerCallbacks() {
		IProviderExporterService igrsBase = getConnectService();
		if (igrsBase == null)
			return;
		for (String namespace : resultHandlers.keySet()) {
			// A namespace whose registration threw is not recorded, so it is tried again on the
			// next call.
			if (registered.containsKey(namespace))
				continue;
			try {
				igrsBase.registerIQCallback(resultCallback, "query", namespace + RESP);
				registered.put(namespace, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void report(int result) {
		Message msg = connectHandler.obtainMessage();
		// The result goes in arg2, and what is left at 0.
		msg.arg2 = result;
		connectHandler.sendMessage(msg);
	}

	private final IgrsBaseConnectListener connectListener = new IgrsBaseConnectListener() {
		public void onServiceConnected() {
			registerCallbacks();
			// When a front-door reconnect finds the LAN side still bound, success is reported at
			// once. A bind that fails to start is reported as failure immediately, and a
			// successful bind reports later from lanConnection.
			if (lanService != null)
				report(GlobalControl.SERVICE_CONNECT_SUCCESS);
			else if (!context.bindService(new Intent(IgrsBaseExporterLanService.class.getName()), lanConnection, Context.BIND_AUTO_CREATE))
				report(GlobalControl.SERVICE_CONNECT_FAILURE);
		}

		public void onServiceDisconnected() {
			registered.clear();
			report(GlobalControl.SERVICE_CONNECT_FAILURE);
		}
	};

	private final ServiceConnection lanConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			lanService = IgrsBaseExporterLanService.Stub.asInterface(service);
			report(GlobalControl.SERVICE_CONNECT_SUCCESS);
		}

		public void onServiceDisconnected(ComponentName name) {
			lanService = null;
			report(GlobalControl.SERVICE_CONNECT_FAILURE);
		}
	};

	private final IgrsBaseIgrsQueryCallback.Stub resultCallback = new IgrsBaseIgrsQueryCallback.Stub() {
		public void processIgrsQuery(IgrsBaseQuery iq) {
			String namespace = iq.namespace;
			Handler handler = namespace != null && namespace.endsWith(RESP) ? resultHandlers.get(namespace.substring(0, namespace.length() - RESP.length())) : null;
			if (handler == null)
				return;
			String value = null;
			try {
				XmlPullParser parser = Xml.newPullParser();
				// The wrapping root gives the parser a single document element even when the
				// payload holds several sibling elements.
				parser.setInput(new StringReader("<query>" + iq.payload + "</query>"));
				value = CommonModelUtil.readItems(parser, "query", null, null).get("cmdValue");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A parse failure, or a payload without cmdValue, still reaches the Handler as the raw
			// payload.
			handler.sendMessage(handler.obtainMessage(GlobalControl.SEND_CONTROL_CMD_RCV, value != null ? value : iq.payload));
		}
	};
}
