/*
 * Routes IQ query packets to per-namespace handlers. The handlers relay them to LAN peers, change
 * local service, account or hotspot state, or build result IQs. The map from IQImplFilter to
 * PacketIQInterceptor is filled by start(). processRequestByFollower then parses each incoming
 * IgrsBaseQuery and runs the first interceptor whose filter accepts it. Replies go back in one of
 * three ways: a Message sent to the XMPP results handler, a RESULT IQImpl passed to the reader
 * thread's processPacket, or a Message sent to the Messenger stored under "MSN_ACK" in the
 * request's data. initialize must run before start, because start and every handler read the
 * service reference and preferences that initialize stores.
 */
package com.beltenor.base.providers;

import android.accounts.NetworkErrorException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.common.ControlVarriableManger;
import com.beltenor.base.jingle.JingleP2pProxyManager;
import com.beltenor.base.jingle.beans.JingleFileTransferBean;
import com.beltenor.base.lan.beans.LanServiceBean;
import com.beltenor.base.lan.beans.LocalResourceTransformBean;
import com.beltenor.base.lan.beans.RenameDevicesBean;
import com.beltenor.base.lan.beans.ResouceLocalAddressUrlBean;
import com.beltenor.base.lenovo.netdesk.CurrentConnectUserInfoBean;
import com.beltenor.base.lenovo.netdesk.LenAccessCloudManager;
import com.beltenor.base.pakects.TopBaseIQ;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.DefaultExt;
import com.beltenor.base.pakects.iqs.ChangeUserPasswordBean;
import com.beltenor.base.pakects.iqs.LiceneCheckTimerBean;
import com.beltenor.base.pakects.iqs.UserWanLoginBean;
import com.beltenor.base.pakects.iqs.UserWanRegBean;
import com.beltenor.base.pakects.iqs.WifiHotspotSettingBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.protocol.IQImplFilter;
import com.beltenor.base.protocol.PacketIQInterceptor;
import com.beltenor.base.services.commend.CommonInfoRecommendBean;
import com.beltenor.base.services.fileProviders.IgrsResourceManager;
import com.beltenor.base.services.hotspot.WifiHotspotManger;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.base.wan.AccountAccessManager;
import com.beltenor.base.wan.assets.AssetRoster;
import com.beltenor.base.wan.assets.AssetUser;
import com.beltenor.base.wan.assets.UserDeviceEntity;
import com.beltenor.base.wan.binds.BindDevicesInfoBean;
import com.beltenor.p2pproxy.JP2PConnection;
import com.beltenor.p2pproxy.JP2PConnectionListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LayerIQPacketHandlerManager extends BaseModule {
	/**
	 * Shared scheduler, used only by the offline-notice handler to delay the automatic LAN
	 * disconnect.
	 */
	private TaskEngine taskEngine = TaskEngine.getInstance();

	public LayerIQPacketHandlerManager(String tag) {
		super(tag);
	}

	/**
	 * Stores the owning service and opens its "setting_infos" preferences in mode 0. The handlers
	 * later read and write that preference file for credentials, share paths and server settings.
	 */
	@Override
	public void initialize(ProviderRemoteService service) {
		super.initialize(service);
		this.providerRemoteService = service;
		mPreferences = providerRemoteService.getSharedPreferences(
				"setting_infos", 0);
		jingleP2pProxyManager.setContext(providerRemoteService);
	}

	/**
	 * Takes the control variables, results handler and LAN service from the service set in
	 * initialize, then fills the interceptor map. Calling start before initialize fails on the
	 * null service reference.
	 */
	@Override
	public void start() throws IllegalStateException {
		controlVarriableManger = providerRemoteService
				.getControlVarriableManger();
		xmppResults = providerRemoteService.getXMPPResultsHandler();
		lanService = providerRemoteService.getIgrsBaseLanService();
		registerInterceptors();
	}

	/** 云服务更新用户密码 **/
	private AccountAccessManager accountAccessManager = AccountAccessManager
			.getInstance();

	private ControlVarriableManger controlVarriableManger;
	private IgrsBaseLanService lanService;
	private Handler xmppResults;
	private ProviderRemoteService providerRemoteService;
	private SharedPreferences mPreferences;
	private JingleP2pProxyManager jingleP2pProxyManager = JingleP2pProxyManager
			.getInstance();
	
	/**
	 * Keyed by filter; processRequestByFollower walks the keys in HashMap order, which is
	 * unspecified, and stops at the first filter that accepts the packet.
	 */
	private Map<IQImplFilter, PacketIQInterceptor> interceptors = new HashMap<IQImplFilter, PacketIQInterceptor>();

	/**
	 * Builds one IQImplFilter per "query" namespace and binds it to an anonymous interceptor.
	 * Adding a handler means adding a put here; a second filter accepting the same packets would
	 * compete with the first in unspecified map order.
	 */
	private void registerInterceptors() {
		IQImplFilter packetFilter_EPG_TV_LIST = new IQImplFilter("query",
				"http://www.igrs.org/av/epg-info-request");
		IQImplFilter packetFilter_CHANELL_REQUEST = new IQImplFilter("query",
				"http://www.igrs.org/av/epg-service-request");
		IQImplFilter packetFilter_UPDATE_PASSWORD = new IQImplFilter("query",
				"http://www.igrs.org/av/update_user_password");
		IQImplFilter packetFilter_REFRESH = new IQImplFilter("query",
				"http://www.igrs.org/rereshJmdnsPacket");
		IQImplFilter packetFilter_GETLOCAL_ADDRESS = new IQImplFilter("query",
				"http://www.igrs.org/relocalAddress");
		IQImplFilter packetFilter_RENAME = new IQImplFilter("query",
				"http://www.igrs.org/lan/rename");
		IQImplFilter packetFilter_EPG_PLAY = new IQImplFilter("query",
				"http://www.igrs.org/av/epg-play-request");
		IQImplFilter packetFilter_MEDIACHANGE = new IQImplFilter("query",
				"http://www.igrs.org/lan/multiMediaChange");
		IQImplFilter packetFilter_LAN_CHANGE = new IQImplFilter("query",
				"http://www.igrs.org/lan_running_state");
		IQImplFilter packetFilter_IP_URL = new IQImplFilter("query",
				"http://www.igrs.org/av/ts-request");
		// EPG info request: relays the query to its target over the LAN and waits for the
		// epg-info-response namespace.
		interceptors.put(packetFilter_EPG_TV_LIST,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
						// Rebuilds an IQImpl from the raw payload and copies the XMPP fields from
						// the query, so the addressing and the packet ID are available below.
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(
								iqPacket.getChildElementName(),
								iqPacket.getChildNamespace()) {

							// Returns the original payload string unchanged, so the relayed
							// extension carries the request body verbatim instead of a
							// re-serialised copy.
							@Override
							public String payloadToXML() {
								return iq.payload;
							}
						};
						// The wait is keyed by the original packet ID and the expected response
						// namespace, with 1000 * 15 = 15000 as the timeout argument.
						lanService.sendExtPacketForWait(iqPacket.getTo(),
								iqPacket.getPacketID(),
								topCommonPacketExtension,
								"http://www.igrs.org/av/epg-info-response",
								1000 * 15);
					}
				});

		// Channel/service request: same verbatim relay as above, but it waits for the
		// epg-service-response namespace.
		interceptors.put(packetFilter_CHANELL_REQUEST,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(
								iqPacket.getChildElementName(),
								iqPacket.getChildNamespace()) {

							@Override
							public String payloadToXML() {
								return iq.payload;
							}
						};
						lanService.sendExtPacketForWait(iqPacket.getTo(),
								iqPacket.getPacketID(),
								topCommonPacketExtension,
								"http://www.igrs.org/av/epg-service-response",
								1000 * 15);
					}
				});

		// Fire-and-forget relay shared by the channel-total and channel-version filters: forwards
		// the raw payload with sendExtPacketForMessage and does not wait for a response.
		PacketIQInterceptor commonInterceptor = new PacketIQInterceptor() {

			@Override
			public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
				IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);
				TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(
						iqPacket.getChildElementName(),
						iqPacket.getChildNamespace()) {

					@Override
					public String payloadToXML() {
						return iq.payload;
					}
				};
				lanService.sendExtPacketForMessage(iqPacket.getTo(),
						iqPacket.getPacketID(), topCommonPacketExtension,
						false);
			}
		};
		IQImplFilter pagetotals = new IQImplFilter("query",
				"http://www.igrs.org/av/epg-channel-total-request");
		// The same interceptor instance serves both filters; it keeps no state of its own between
		// calls.
		interceptors.put(pagetotals, commonInterceptor);
		IQImplFilter version = new IQImplFilter("query",
				"http://www.igrs.org/av/epg-channel-version-request");
		interceptors.put(version, commonInterceptor);
		
		// Password change: parses user, new password and old password, asks the account manager to
		// modify the user, and reports the outcome to the results handler.
		interceptors.put(packetFilter_UPDATE_PASSWORD,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						ChangeUserPasswordBean changeUserPasswordBean = new ChangeUserPasswordBean();
						// Parse failures are only printed, so the code continues with whatever
						// fields the bean holds, possibly its defaults.
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							changeUserPasswordBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						int result = 0;
						// The account call is made only when the server configuration loads from
						// preferences; otherwise result stays 0 and the reply carries the failure
						// code.
						if (accountAccessManager.initServerConfig(mPreferences)) {
							String host = accountAccessManager
									.queryfullHostName(changeUserPasswordBean
											.getUser());
							host = StringUtils.parseServer(host);
							// Resolves the user's host and records it in the exporter module's
							// hostEntrysMap keyed by user name when a host was found.
							if (host != null
									&& !providerRemoteService
											.getComposeContainerExporterModule().hostEntrysMap
											.contains(changeUserPasswordBean
													.getUser())) {
								providerRemoteService
										.getComposeContainerExporterModule().hostEntrysMap.put(
												changeUserPasswordBean
														.getUser(), host);
							}
							AssetUser assetUser = new AssetUser(host);
							assetUser
									.setName(changeUserPasswordBean.getUser());
							assetUser.setPassword(changeUserPasswordBean
									.getPassword());
							assetUser.setOldPassword(changeUserPasswordBean
									.getOldPassword());
							try {
								result = accountAccessManager
										.modifyUser(assetUser);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Message.obtain(msg) copies the incoming message, so the reply keeps its
						// target and data. arg1 defaults to 35 and becomes 21 only when modifyUser
						// returned 200; an IOException leaves result at 0, giving 35.
						Message msgAck = Message.obtain(msg);
						msgAck.what = 14;
						msgAck.arg1 = 35;
						if (result == 200) {
							msgAck.arg1 = 21;
						}
						xmppResults.sendMessage(msgAck);
					}
				});
		// Refresh request: sends a JmDNS keep-alive with an empty argument and sends no reply.
		interceptors.put(packetFilter_REFRESH,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						lanService
								.sendJmdnsKeepLivePacket("");
					}
				});

		// Parses the requested resource and hands the bean to the LAN service, which produces the
		// local sharing address; nothing is replied from here.
		interceptors.put(packetFilter_GETLOCAL_ADDRESS,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						ResouceLocalAddressUrlBean resouceLocalAddressUrlBean = new ResouceLocalAddressUrlBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							resouceLocalAddressUrlBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						lanService
								.getLocalSharingAddress(resouceLocalAddressUrlBean);
					}
				});

		// Rename: validates the requested service name, applies it through the LAN service, and
		// acknowledges with what 15.
		interceptors.put(packetFilter_RENAME,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						RenameDevicesBean renameDevicesBean = new RenameDevicesBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							renameDevicesBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// matches() needs the whole trimmed name to be 1 to 20 ASCII letters or
						// digits. For example "Tv01" passes, while "Living Room" (space) and a
						// 21-character name fail.
						Pattern pattern = Pattern
								.compile("[0-9a-zA-Z]{1,20}");
						Matcher matcher = pattern
								.matcher(renameDevicesBean.getServiceName()
										.trim());

						Message msgAck = Message.obtain(msg);
						msgAck.what = 15;
						msgAck.arg1 = 35;
						// Only a valid name triggers renameResolution; arg1 then changes from its
						// default 35 to 21, and an invalid name leaves 35.
						if (matcher.matches()) {
							lanService.renameResolution(renameDevicesBean
									.getServiceName().trim());
							msgAck.arg1 = 21;
						}
						xmppResults.sendMessage(msgAck);
					}
				});
		// EPG play request: verbatim fire-and-forget relay to the target.
		interceptors.put(packetFilter_EPG_PLAY,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(
								iqPacket.getChildElementName(),
								iqPacket.getChildNamespace()) {

							@Override
							public String payloadToXML() {
								return iq.payload;
							}
						};
						lanService.sendExtPacketForMessage(iqPacket.getTo(),
								iqPacket.getPacketID(),
								topCommonPacketExtension, false);
					}
				});

		interceptors.put(packetFilter_MEDIACHANGE,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						String path = mPreferences.getString(
								"shareDirectory",
								"/mnt/sdcard/");
						providerRemoteService
								.sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse("file://" + path)));
					}
				});

		// LAN running-state control: optionally starts or stops the LAN service, then, if asked,
		// reports its current state as a RESULT IQ.
		interceptors.put(packetFilter_LAN_CHANGE,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						LanServiceBean lanServiceBean = new LanServiceBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							lanServiceBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// The start/stop part runs only when the request sets the start flag; 47
						// and 48 select the two actions, and any other value does nothing.
						if (lanServiceBean.isStartLanService()) {
							// Start path: acts only when the service is neither executing nor
							// running, so a repeated request does not start it twice.
							if (lanServiceBean.getOperterAction() == 47) {
								if (!lanService.isExecuting()
										&& !lanService.isRunning()) {
									// Resets the Wi-Fi counter, enables auto server login and
									// persists boot_auto_completed = true. The preference is
									// written only when the flag actually changes.
									controlVarriableManger.getSystemWifiCount()
											.set(0);
									if (!controlVarriableManger
											.getAutoServerLogin().get()) {
										controlVarriableManger
												.getAutoServerLogin().set(true);
										final SharedPreferences.Editor editor = mPreferences
												.edit();
										editor.putBoolean(
												"boot_auto_completed",
												true);
										editor.commit();
									}
									// compareAndSet flips the door flag only from false to true.
									// After that the LAN service, the proxy sharing directory and
									// the file observer are started in that order.
									controlVarriableManger
											.getLanOpenCloseDoor()
											.compareAndSet(false, true);
									providerRemoteService
											.getIgrsBaseLanService().start();
									providerRemoteService
											.getIgrsBaseLanService()
											.startProxySharingDirectory();
									providerRemoteService
											.getFileObserverModule().reStart();
								}

							} else if (lanServiceBean.getOperterAction() == 48) {
								// Stop path mirrors the start path: it runs only while the service
								// is running or executing, clears the door flag and the auto-login
								// preference, then stops the service.
								if (lanService.isRunning()
										|| lanService.isExecuting()) {
									controlVarriableManger.getLanOpenCloseDoor()
											.compareAndSet(true, false);
									if (controlVarriableManger
											.getAutoServerLogin().get()) {
										controlVarriableManger
												.getAutoServerLogin().set(false);
										final SharedPreferences.Editor editor = mPreferences
												.edit();
										editor.putBoolean(
												"boot_auto_completed",
												false);
										editor.commit();
									}
									lanService.stop();
								}
							}

						}
						// State report: the start flag is cleared first, so the echoed bean
						// carries a false start flag.
						if (lanServiceBean.isRequestLanRunning()) {
							lanServiceBean.setStartLanService(false);
							int replyPreBeginLanService = 0;
							// Executing is checked before running, so a service that is both
							// reports 200. The codes are 200 executing, 201 running only, and 202
							// neither.
							if (lanService.isExecuting()) {
								replyPreBeginLanService = 200;
							} else if (lanService.isRunning()) {
								replyPreBeginLanService = 201;
							} else {
								replyPreBeginLanService = 202;
							}
							lanServiceBean
									.setReplyPreBeginLanService(replyPreBeginLanService);

							// Wraps the bean's own XML in a RESULT IQImpl and feeds it to the
							// reader thread, so the reply goes through the normal inbound packet
							// path.
							IQImpl tokentBean = new IQImpl(
									lanServiceBean.getChildElement(),
									lanServiceBean.getNamespace(),
									lanServiceBean.payloadToXML());
							tokentBean.setType(IQ.Type.RESULT);
							providerRemoteService
									.getReaderThreadWork()
									.processPacket(tokentBean);
						}
					}
				});

		// TS request: verbatim fire-and-forget relay to the target.
		interceptors.put(packetFilter_IP_URL,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq,Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(
								iqPacket.getChildElementName(),
								iqPacket.getChildNamespace()) {

							@Override
							public String payloadToXML() {
								return iq.payload;
							}
						};
						lanService.sendExtPacketForMessage(iqPacket.getTo(),
								iqPacket.getPacketID(),
								topCommonPacketExtension, false);
					}
				});

		IQImplFilter packetFilter_userName_Request = new IQImplFilter("query",
				"http://www.igrs.org/user/user_request");
		// Current user request: replies with a copy of the parsed bean, with the connected user
		// name and a cloud token added when XMPP is connected.
		interceptors.put(packetFilter_userName_Request,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						CurrentConnectUserInfoBean regUserBackBean;
						CurrentConnectUserInfoBean currentConnectUserInfoBean = new CurrentConnectUserInfoBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							currentConnectUserInfoBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						currentConnectUserInfoBean.getFacotryCode();

						// Works on a clone so the parsed request is left as is. If cloning is
						// unsupported, a fresh empty bean is used and the parsed fields are not
						// echoed.
						try {
							regUserBackBean = currentConnectUserInfoBean.clone();
						} catch (CloneNotSupportedException e1) {
							e1.printStackTrace();
							regUserBackBean = new CurrentConnectUserInfoBean();
						}
						XMPPConnection xmppConnection = providerRemoteService
								.getXmppWriteWorker().getXMPPConnection();
						
						// Without a live connection the reply is still sent, just without the user
						// name and token.
						if (xmppConnection != null
								&& xmppConnection.isConnected()) {
							// The user name is the local part of the connection's JID. The token
							// comes from logging in to the cloud with the stored pref_igrs_user
							// (trimmed) and pref_igrs_password.
							regUserBackBean.setUserName(StringUtils
									.parseName(xmppConnection.getUser()));
							String userName = mPreferences
									.getString("pref_igrs_user", "");
							userName = userName.trim();
							String password = mPreferences.getString(
									"pref_igrs_password", "");
							LenAccessCloudManager lenAccessCloudManager = new LenAccessCloudManager();
							String token = "";
							// If loginCloud throws, token keeps its initial "". If the response is
							// not JSON or has no "token" field, token would still hold the raw
							// response, so it is reset to "".
							try {
								token = lenAccessCloudManager.loginCloud(userName,
										password);
								JSONObject jSONObject = new JSONObject(token);
								token = jSONObject.getString("token");
							} catch (NetworkErrorException e) {
								e.printStackTrace();
							} catch (JSONException je) {
								je.printStackTrace();
								token = "";
							}

							regUserBackBean.setToken(token);
						}
						// The reply's from is copied from the request, which keeps the original
						// sender on the RESULT.
						IQImpl tokentBean = new IQImpl(
								regUserBackBean.getChildElement(),
								regUserBackBean.getNamespace(),
								regUserBackBean.payloadToXML());
						tokentBean.setFrom(iqPacket.getFrom());
						tokentBean.setType(IQ.Type.RESULT);
						providerRemoteService
								.getReaderThreadWork()
								.processPacket(tokentBean);
					}
				});
		IQImplFilter packetFilter_BIND_DEVICES = new IQImplFilter("query",
				"http://www.igrs.org/device/request_reply");
		// Bound devices request: lists device roster entries as DeviceInfo records, optionally
		// only those online, and returns them in a RESULT with the request's packet ID.
		interceptors.put(packetFilter_BIND_DEVICES,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						BindDevicesInfoBean bindDevicesInfoBean = new BindDevicesInfoBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							bindDevicesInfoBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// Entries whose roster lookup returns null ContentValues are skipped
						// entirely; an empty device list yields a reply with no resources.
						Collection<? extends UserDeviceEntity> devices = providerRemoteService
								.getXmppWriteWorker().assetsEntityManager
								.getDeviceOrUserList(AssetRoster.EntityType.device);
						if (!devices.isEmpty()) {
							for (Iterator<? extends UserDeviceEntity> iterator = devices
									.iterator(); iterator.hasNext();) {
								UserDeviceEntity userDeviceEntity = iterator
										.next();
								DeviceInfo info = new DeviceInfo();
								info.name = userDeviceEntity.getName();
								// Both the name and the device ID are taken from the entity name.
								info.deviceid = userDeviceEntity.getName();
								ContentValues contentValues = providerRemoteService
										.getXmppWriteWorker().assetsEntityManager
										.getRosterEntrys(userDeviceEntity
												.toJid());
								if (contentValues != null) {
									String deviceType = contentValues
											.getAsString("deviceType");
									// A missing deviceType, or one that is not a DeviceType
									// constant, falls back to tv. For example "tv" maps directly
									// and "phone2" becomes tv.
									if (deviceType != null) {
										try {
											info.type = IgrsType.DeviceType
													.valueOf(contentValues
															.getAsString("deviceType"));
										} catch (Exception ex) {
											info.type = IgrsType.DeviceType.tv;
										}
									} else {
										info.type = IgrsType.DeviceType.tv;
									}
									// The onOffline flag sets the status. When only online devices
									// are requested, offline ones are left out of the list but are
									// still inspected.
									boolean offonlinePresense = contentValues
											.getAsBoolean("onOffline");
									if (offonlinePresense) {
										info.status = IgrsType.DeviceStatus.online;
									} else {
										info.status = IgrsType.DeviceStatus.offline;
									}
									if (bindDevicesInfoBean.isRequestOnlyOnLine()) {
										if (offonlinePresense) {
											bindDevicesInfoBean
													.getResourceList().add(info);
										}
									} else {
										bindDevicesInfoBean.getResourceList()
												.add(info);
									}
								}
							}
						}
						// The packet ID is copied so the requester can match this RESULT to its
						// query.
						IQImpl tokentBean = new IQImpl(
								bindDevicesInfoBean.getChildElement(),
								bindDevicesInfoBean.getNamespace(),
								bindDevicesInfoBean.payloadToXML());
						tokentBean.setPacketID(iqPacket
								.getPacketID());
						tokentBean.setType(IQ.Type.RESULT);
						providerRemoteService
								.getReaderThreadWork()
								.processPacket(tokentBean);
					}
				});
		IQImplFilter packetFilter_jingle_tranfer = new IQImplFilter("query",
				"http://www.igrs.org/jingle/transfer_file");
		// File transfer: sets up a P2P proxy towards the remote user, registers the file for
		// outgoing transfer, then sends a playto IQ that points the remote device at it.
		interceptors.put(packetFilter_jingle_tranfer,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						JingleFileTransferBean jingleFileTransferBean = new JingleFileTransferBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							jingleFileTransferBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Without a file path nothing is set up and no reply is sent.
						if (jingleFileTransferBean.getTransferFilePath() == null) {
							return;
						}
						XMPPConnection xmppConnection = providerRemoteService
								.getXmppWriteWorker().getXMPPConnection();
						String localJID = null;
					
						if (xmppConnection != null) {
							localJID = xmppConnection.getUser();
						}
						// The resource part of the local JID is used as the proxy tag, and the
						// stored password is used as its credential.
						final String password = mPreferences.getString(
								"pref_igrs_password", "");
						String tag = StringUtils.parseResource(localJID);
						// The default proxy is reset only when it is absent or reports state 0;
						// otherwise the existing proxy is reused.
						if (jingleP2pProxyManager.getDefaultJP2PProxy() == null
								|| jingleP2pProxyManager.getDefaultJP2PProxy()
										.getState() == 0) {
							jingleP2pProxyManager.resetProxy(localJID,
									password, tag);
						}
						// The listener ignores connect and disconnect events, so transfer progress
						// is not tracked here.
						JP2PConnectionListener connectionListener = new JP2PConnectionListener() {

							@Override
							public void onDisconnect(JP2PConnection conn, int err) {
							}

							@Override
							public void onConnect(JP2PConnection conn) {
							}
						};
						// The target's full JID comes from the roster's "fullName" for the bare
						// address. When the roster has no entry or no fullName, "/devicetv" is
						// appended as the resource, so "user@host" becomes "user@host/devicetv".
						final String requestTo = StringUtils
								.parseBareAddress(jingleFileTransferBean
										.getRemoteUserJid());
						ContentValues contentValues = providerRemoteService
								.getXmppWriteWorker().assetsEntityManager
								.getRosterEntrys(requestTo);
						String toFullJid = null;
						if (contentValues != null) {
							toFullJid = contentValues
									.getAsString("fullName");
						}
						if (toFullJid == null) {
							toFullJid = requestTo + "/devicetv";
						}
						// Only the proxy registration uses the JID with that substring rewritten;
						// the playto packet below is addressed to the unchanged toFullJid.
						jingleP2pProxyManager
								.registerP2pProxy(
										toFullJid.replace("p2plink.example",
												"stun.p2plink.example"),
										jingleFileTransferBean
												.getTransferFilePath(),
										JingleP2pProxyManager.TransferType.OUT_COMMIN,
										connectionListener);
						// The playto body carries cid "p2p", the file type as playType, and the
						// transfer path as gid.
						final CommonInfoRecommendBean commonInfoBean = new CommonInfoRecommendBean();
						commonInfoBean.setCid("p2p");
						
						commonInfoBean.setPlayType(jingleFileTransferBean.getFileType());
						commonInfoBean.setGid(jingleFileTransferBean.getTransferFilePath());
						TopBaseIQ igrsPacket = new TopBaseIQ(localJID, "query",
								"http://www.igrs.org/av/playto") {

							@Override
							public String payloadToXML() {
							
								return commonInfoBean.payloadToXML();
							}
						};
						igrsPacket.setTo(toFullJid);
						xmppConnection.sendPacket(igrsPacket);
					}
				});
		IQImplFilter packetFilter_License_Check = new IQImplFilter("query",
				"http://www.igrs.org/license_check");
		// License check: replies with a RESULT whose legitimate flag is set when a device ID is
		// stored.
		interceptors.put(packetFilter_License_Check,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						LiceneCheckTimerBean liceneCheckTimerBean = new LiceneCheckTimerBean();
						final String deviceID =mPreferences.getString("deviceID", "");
						// A stored deviceID needs at least 2 characters: "" and "a" leave the flag
						// unset, while "ab" sets it.
						if (deviceID != null && deviceID.length() > 1) {
							liceneCheckTimerBean.setLegitimate(true);
						}
						IQImpl tokentBean = new IQImpl(
								liceneCheckTimerBean.getChildElement(),
								liceneCheckTimerBean.getNamespace(),
								liceneCheckTimerBean.payloadToXML());
						// The reply reuses the query's packetID so the requester can correlate it.
						tokentBean.setPacketID(iq.packetID);
						tokentBean.setType(IQ.Type.RESULT);
						providerRemoteService
								.getReaderThreadWork()
								.processPacket(tokentBean);
					}
				});		
		IQImplFilter packetFilter_wifiSpot = new IQImplFilter("query",
				"http://www.igrs.org/wifi_spot_setting_request");
		// Hotspot control: opens or closes the access point, or lists connected clients, then
		// replies with the resulting state.
		interceptors.put(packetFilter_wifiSpot,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						WifiHotspotSettingBean wifiHotspotSettingBean = new WifiHotspotSettingBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							wifiHotspotSettingBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						WifiHotspotManger wifiSpot=  providerRemoteService.getWifiHotspotManger();
						// CLOSE and OPEN toggle only when the state differs, using the request's
						// SSID and password. result is set only when a toggle actually runs, so a
						// no-op request leaves it at the bean's default.
						if(wifiHotspotSettingBean.defaultMode==WifiHotspotSettingBean.ApActionMode.CLOSE){	
							if(wifiSpot.isApEnabled()){							
								boolean isResult=wifiSpot.setWifiApEnabled(false,wifiHotspotSettingBean.ssid,wifiHotspotSettingBean.pwd);
								wifiHotspotSettingBean.result=isResult;
							}
						}else if(WifiHotspotSettingBean.ApActionMode.OPEN==wifiHotspotSettingBean.defaultMode){
							if(!wifiSpot.isApEnabled()){
								boolean isResult=wifiSpot.setWifiApEnabled(true,wifiHotspotSettingBean.ssid,wifiHotspotSettingBean.pwd);
								wifiHotspotSettingBean.result=isResult;
							}
						}else{
							// Any other mode is treated as a query and appends the devices
							// connected to the hotspot.
							wifiHotspotSettingBean.devicesList.addAll(wifiSpot.getDevicesConnectWifiRouter());
						}
						// The AP state is read after any change, so the reply reflects the state
						// after this request.
						wifiHotspotSettingBean.isApEnabled=wifiSpot.isApEnabled();
						IQImpl tokentBean = new IQImpl(
								wifiHotspotSettingBean.getChildElement(),
								wifiHotspotSettingBean.getNamespace(),
								wifiHotspotSettingBean.payloadToXML());
						tokentBean.setPacketID(iq.packetID);
						tokentBean.setType(IQ.Type.RESULT);
						providerRemoteService
								.getReaderThreadWork()
								.processPacket(tokentBean);
					}
				});		
		IQImplFilter packetFilter_host_devices = new IQImplFilter("query",
				"http://www.igrs.org/spec2.0/lan_service_connectDVC_request");
		// Host device refresh: asks the LAN service to refresh the connecting host only while it
		// is running; no reply is sent.
		interceptors.put(packetFilter_host_devices,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IgrsBaseLanService igrsBaseLanService=providerRemoteService.getIgrsBaseLanService();
						if(igrsBaseLanService.isRunning()){
							igrsBaseLanService.refreshDeviceConnectingHost();
						}
					}
				});		
		IQImplFilter packetFilter_closing_talking = new IQImplFilter("query",
				"http://www.igrs.org/lan_notify_offline");
		// Offline notice: relays the raw payload to the target, then schedules an automatic LAN
		// disconnect from that target.
		interceptors.put(packetFilter_closing_talking,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq,
							Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						DefaultExt defaultExt = new DefaultExt(
								iqPacket.getChildElementName(),
								iqPacket.getChildNamespace(), iq.payload);
						lanService.sendExtPacketForMessage(iqPacket.getTo(),
								iqPacket.getPacketID(), defaultExt, false);
						// The disconnect runs later through taskEngine, with 1000 as the delay
						// argument, rather than straight after the send.
						taskEngine.schedule(new Runnable() {
							private String serviceName;
							{
								// The target is captured when the task is created, so later
								// changes to the packet do not affect which service is
								// disconnected.
								serviceName = iqPacket.getTo();
							}

							@Override
							public void run() {
								lanService.autoDisConnect(serviceName);
							}
						}, 1000);
					}
				});
		// Resource transfer: maps a share-relative path to a URL and file type and replies with a
		// RESULT carrying the request's packet ID.
		interceptors.put(new IQImplFilter("query",
				"http://www.igrs.org/spec2.0/resource_lan_tranfer"),
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						LocalResourceTransformBean localResourceTransformBean = new LocalResourceTransformBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							localResourceTransformBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Accepted paths get "/outer/" prepended before lookup; for example
						// "movies/a.mp4" becomes "/outer/movies/a.mp4". The file type is then
						// derived from the returned URL's name.
						if (staysInsideShare(localResourceTransformBean.inputStrOrAddress)) {
							String setupCompleteAddress="/outer/"+localResourceTransformBean.inputStrOrAddress; 
							localResourceTransformBean.inputStrOrAddress=IgrsResourceManager.getInstance().getUrlBySharePath(setupCompleteAddress);
							localResourceTransformBean.fileType=IgrsTypeHelper.getFileTypeByName(localResourceTransformBean.inputStrOrAddress);
						} else {
							// A path containing a ".." segment is answered with a null address
							// instead of being resolved.
							localResourceTransformBean.inputStrOrAddress = null;
						}
						IQImpl tokentBean = new IQImpl(
								localResourceTransformBean.getChildElement(),
								localResourceTransformBean.getNamespace(),
								localResourceTransformBean.payloadToXML());
						tokentBean.setPacketID(iq.packetID);
						tokentBean.setType(IQ.Type.RESULT);
						providerRemoteService
								.getReaderThreadWork()
								.processPacket(tokentBean);
					}
				});
		// WAN registration: registers the parsed user with the account server and sends the
		// numeric outcome, with what 60, to the Messenger stored under "MSN_ACK".
		interceptors.put(
				new IQImplFilter("query", "http://www.igrs.org/user/register"),
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						UserWanRegBean userWanRegBean = new UserWanRegBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							userWanRegBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Without a Messenger in the data the registration still runs, but no
						// outcome is delivered.
						Bundle data = msg.getData();
						Messenger result = (Messenger) data
								.getParcelable("MSN_ACK");
						Message msgReply = new Message();
						msgReply.what = 60;
						// Both name and password must pass CommonModelUtil.hasLength; otherwise
						// arg1 is 2018 and no server call is made.
						if (CommonModelUtil.hasLength(userWanRegBean.userName)
								&& CommonModelUtil
										.hasLength(userWanRegBean.password)) {
							try {
								// Server host, HTTP port and HTTPS port come from preferences with
								// defaults 8080 and 8843. The user's host comes from pref_host.
								accountAccessManager
										.initServerConfig(
												mPreferences
														.getString(
																"httpServer",
																"portal.cloudlink.example"),
												mPreferences
														.getInt("httpPort",
																8080),
												mPreferences
														.getInt("httpsPort",
																8843));
								AssetUser assetUser = new AssetUser(
										mPreferences
												.getString(
														"pref_host",
														"cloudlink.example"));
								assetUser.setName(userWanRegBean.userName);
								assetUser.setPassword(userWanRegBean.password);
								msgReply.arg1 = accountAccessManager
										.register(assetUser);
							} catch (Exception e) {
								// Any exception during configuration or registration replaces the
								// outcome with 2002.
								msgReply.arg1 = 2002;
								e.printStackTrace();
							} finally {
								// The reply is sent from finally, so the caller gets either the
								// register result or 2002.
								if (result != null) {
									try {
										result.send(msgReply);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							if (result != null) {
								try {
									msgReply.arg1 = 2018;
									result.send(msgReply);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
		// WAN login: disconnects on request, or validates the new credentials, stores them and
		// reconnects through the exporter stub. The caller's Messenger goes along for the
		// acknowledgement.
		interceptors.put(
				new IQImplFilter("query", "http://www.igrs.org/user/want_login"),
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(IgrsBaseQuery iq, Message msg) {
						IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						XmlPullParserFactory factory;
						XmlPullParser xpp = null;
						UserWanLoginBean userWanLoginBean = new UserWanLoginBean();
						try {
							factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));
							userWanLoginBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						Bundle data = msg.getData();

						Messenger acknowledgement = (Messenger) data
								.getParcelable("MSN_ACK");
						// When the flag is false this is a logout: the stub bound with a null
						// intent disconnects, and the handler returns without the login checks.
						if (!userWanLoginBean.isLoginOrDisconnect) {
							IProviderExporterService.Stub stub = (IProviderExporterService.Stub) providerRemoteService
									.getComposeContainerExporterModule()
									.onBind(null);
							try {
								stub.disconnect(acknowledgement);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							return;
						}
						Message msgReply = new Message();
						msgReply.what = 10;
						if (CommonModelUtil.hasLength(userWanLoginBean.userName)
								&& CommonModelUtil
										.hasLength(userWanLoginBean.userPassword)) {
							// Names must be 6 to 18 characters: a lowercase first letter, then
							// lowercase letters, digits or '_', ending in a lowercase letter or
							// digit. For example "alice_1" passes, while "Bob123" (uppercase) and
							// "abcde" (five characters) fail with 2019.
							Pattern pattern = Pattern
									.compile("^[a-z][a-z0-9_]{4,16}[a-z0-9]$");
							Matcher matcher = pattern
									.matcher(userWanLoginBean.userName);
							if (!matcher.matches()) {
								if (acknowledgement != null) {
									try {
										msgReply.arg1 = 2019;
										acknowledgement.send(msgReply);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
								return;
							}
							// The current XMPP session is dropped before the credentials change.
							XMPPConnection xmppConnect = providerRemoteService
									.getXmppWriteWorker().getXMPPConnection();
							if (xmppConnect != null) {
								xmppConnect.disconnect();
							}
							// The new credentials are committed synchronously before stub.connect
							// is called.
							final SharedPreferences.Editor editor = mPreferences
									.edit();
							editor.putString("pref_igrs_user",
									userWanLoginBean.userName);
							editor.putString("pref_igrs_password",
									userWanLoginBean.userPassword);
							editor.commit();
							IProviderExporterService.Stub stub = (IProviderExporterService.Stub) providerRemoteService
									.getComposeContainerExporterModule()
									.onBind(null);
							try {
								stub.connect(acknowledgement);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {
							// A missing name or password answers 2018 without touching the
							// connection or preferences.
							if (acknowledgement != null) {
								try {
									msgReply.arg1 = 2018;
									acknowledgement.send(msgReply);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});

	}

	/**
	 * Returns false when any segment split on '/' or '\' is "..", ignoring surrounding spaces. For
	 * example "a/../b" and "..\\x" give false, while "a..b" and "a/b" give true. A null path
	 * counts as inside.
	 */
	private static boolean staysInsideShare(String relativePath) {
		if (relativePath == null) {
			return true;
		}
		// Splitting on both separators treats a backslash path the same as a forward-slash one.
		for (String segment : relativePath.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 处理由跟随服务请求
	 * 
	 * @param iq
	 *            IQ的pack bean
	 */
	public boolean processRequestByFollower(IgrsBaseQuery iq,Message msg) {
		// Returns true when an interceptor handled the query and false otherwise. A query whose
		// token is "1", in any case, is never dispatched. Before start has filled the map, every
		// query returns false.
		boolean process = false;
		if ("1".equalsIgnoreCase(iq.token)) {
			return process;
		}
		IQImpl iqPacket = new IQImpl(iq.payload);
		iqPacket.fromXMPPIQ(iq);
		// Only the first accepting filter runs; with overlapping filters, which one wins depends
		// on HashMap iteration order.
		for (Iterator<IQImplFilter> iterator = interceptors.keySet().iterator(); iterator
				.hasNext();) {
			IQImplFilter filter =  iterator.next();
			if (filter != null
					&& filter.accept(iqPacket)) {
				// The interceptor gets the original query and message, not the IQImpl built here;
				// each handler reparses the payload itself.
				interceptors.get(filter).interceptPacket(iq,msg);
				process = true;
				break;
			}
		}
		return process;
	}
}
