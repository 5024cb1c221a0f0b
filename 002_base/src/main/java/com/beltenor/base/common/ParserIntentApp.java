/*
 * Routes request intents to handlers keyed by a request namespace URI, and hands the work to the
 * LAN base service. initialize stores the provider service, start fetches the LAN service and its
 * binder stub and registers one interceptor per namespace, and processRequestStrategy reads the
 * intent's requestNamespaces extra and runs the matching interceptor. Both interceptors read a
 * bundle extra named data that carries a Messenger under msg_ack. stop empties the map, so
 * requests that arrive after it are ignored until start runs again.
 */
package com.beltenor.base.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.services.commend.CommonInfoRecommendBean;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParserIntentApp extends BaseModule {

	// 协议栈接口
	private ProviderRemoteService providerRemoteService;
	// 协议栈基础服务
	private IgrsBaseLanService igrsLanBaseSerives;

	// 基础API
	private IgrsBaseExporterLanService lanStub;

	// 请求对象管理，比如渠道推送
	private Map<String, PacketIntentInterceptor> interceptors = new HashMap<String, PacketIntentInterceptor>();

	public ParserIntentApp(String moduleName) {
		super(moduleName);
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		providerRemoteService = server;
	}

	@Override
	public void start() throws IllegalStateException {
		// Needs initialize to have run first, since providerRemoteService is null before it. The
		// binder returned by onBind is cast straight to the exporter type and used in the same
		// process.
		igrsLanBaseSerives = providerRemoteService.getIgrsBaseLanService();
		lanStub = (IgrsBaseExporterLanService) igrsLanBaseSerives.onBind(null);

		// multimedia多媒体推送
		interceptors.put("http://www.igrs.org/multiMediaPush", new PacketIntentInterceptor() {
			@Override
			public void interceptPacket(Intent intent) {
				Bundle bundle = intent.getBundleExtra("data");
				Messenger messenger = (Messenger) bundle.getParcelable("msg_ack");
				CommonInfoRecommendBean bean = (CommonInfoRecommendBean) bundle.getParcelable("bean");
				// A push without a bean is dropped. The Messenger is passed on to the LAN service
				// unchanged, whether or not it is null.
				if (bean != null) {
					try {
						lanStub.sendLanDevicePlayerMessage(bean, messenger);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// 获取局域网上的设备列表
		interceptors.put("http://www.igrs.org/lan_currentDevicesList", new PacketIntentInterceptor() {
			@Override
			public void interceptPacket(Intent intent) {
				Bundle bundle = intent.getBundleExtra("data");
				Messenger messenger = (Messenger) bundle.getParcelable("msg_ack");
				// Without a reply Messenger the device list is not queried at all. The list is
				// carried in Message.obj of a freshly created message.
				if (messenger != null) {
					Message message = new Message();
					try {
						message.obj = lanStub.getFriendsList();
						messenger.send(message);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void stop() {
		interceptors.clear();
	}

	public void processRequestStrategy(Intent intent) {
		// A null or unknown namespace matches no key, so the intent is ignored without any reply.
		String requestNamespace = intent.getStringExtra("requestNamespaces");
		Iterator<String> it = interceptors.keySet().iterator();
		while (it.hasNext()) {
			String filter = it.next();
			if (filter.equals(requestNamespace))
				interceptors.get(filter).interceptPacket(intent);
		}
	}

}
