/*
 * Hosts the base protocol stack as IModule instances kept by class in an insertion-ordered map.
 * onCreate may schedule a one-time upgrade check. When the compose module is absent, it loads
 * modules by reflection and then initializes and starts them in load order. It also schedules a
 * repeating monitor that restarts stopped workers and trims the cache. onBind hands out either the
 * LAN module's binder or the compose module's binder. The xmppResults handler forwards result
 * messages to reply Messengers carried in their bundles. onDestroy cancels the monitor and stops
 * and destroys every module.
 */
package com.beltenor.base;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.common.ControlVarriableManger;
import com.beltenor.base.common.FronterPacketProcesser;
import com.beltenor.base.common.IModule;
import com.beltenor.base.common.ParserIntentApp;
import com.beltenor.base.common.ReaderThread;
import com.beltenor.base.common.StackProtocolCheck;
import com.beltenor.base.common.WriterThread;
import com.beltenor.base.conn.fileAccess.FileObserverModule;
import com.beltenor.base.providers.LayerIQPacketHandlerManager;
import com.beltenor.base.providers.RespondBusinessManager;
import com.beltenor.base.services.fileProviders.HttpFileResourceServer;
import com.beltenor.base.services.hotspot.WifiHotspotManger;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;
import com.beltenor.base.util.ParserServerConfig;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

public class ProviderRemoteService extends Service {
	private static final String TAG = ProviderRemoteService.class.getSimpleName();
	private TaskEngine taskEngine = TaskEngine.getInstance();
	/**
	 * Insertion order equals the load order in loadIModules, and init, start and shutdown all
	 * iterate in that order.
	 */
	private Map<Class, IModule> modules = new LinkedHashMap<Class, IModule>();
	private SharedPreferences mPreferences;
	/**
	 * This field is built here and is the instance whose wifi count onStartCommand, the handler
	 * and startModules change; getControlVarriableManger returns the separately constructed copy
	 * held in the module map.
	 */
	private ControlVarriableManger controlVarriableManger = new ControlVarriableManger(
			ControlVarriableManger.class.getSimpleName());
	private ClassLoader loader;
	/**
	 * 2 MB; the cache is emptied when its files add up to more than this.
	 */
	private final long clearBorderSize = 2*1024*1024;
	private ScheduledFuture<?> reconnectionMonister;

	/**
	 * Static so other classes can reach it through getAroundApplicatinContext; it is null until
	 * onCreate runs.
	 */
	private static Context context;

	@Override
	public IBinder onBind(Intent intent) {

		// A listener is added on every bind, and each new XMPP connection gets a
		// ServiceDiscoveryManager.
		XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
			public void connectionCreated(Connection connection) {
				ServiceDiscoveryManager sdm = new ServiceDiscoveryManager( connection );
			}
		});

		ComposeContainerExporterModule composeModule = getComposeContainerExporterModule();
		
		// the LAN side is bound by its own interface's name
		if (intent != null && IgrsBaseExporterLanService.class.getName().equals(intent.getAction()))
			return getIgrsBaseLanService().onBind(intent);
		// Null when module loading did not produce the compose module.
		if(composeModule == null)
			return null;
		else
			return getComposeContainerExporterModule().onBind(intent);
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The auto_completed extra sets the wifi count to 3.
		if(intent !=null && intent.getBooleanExtra("auto_completed", false)){
			controlVarriableManger.getSystemWifiCount().set(3);
		}
		// an intent carrying requestNamespaces is a request for ParserIntentApp
		ParserIntentApp parserIntentApp = (ParserIntentApp) modules.get(ParserIntentApp.class);
		if (intent != null && parserIntentApp != null)
			parserIntentApp.processRequestStrategy(intent);
		
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onCreate() {
		
		super.onCreate();
		context =getApplicationContext();
		mPreferences = getSharedPreferences("setting_infos", MODE_PRIVATE);
		
		// With the empty default, or any address of one character or fewer, no upgrade check is
		// scheduled.
		final String hostAddress = mPreferences.getString("upgradeAdress","");
		String currentVersionName = "";
		try {
			currentVersionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// This effectively final copy is what the anonymous Runnable captures.
		final String currentVersionName1 = currentVersionName;

		if (hostAddress.length() > 1) {
			Runnable timerTask = new Runnable() {
				public void run() {
				    
					StackProtocolCheck stackProtocolCheck = new StackProtocolCheck (hostAddress, currentVersionName1, "igrs");
					// When the check succeeds, an activity is started with the upgrade file name,
					// the APK name and the file size as extras.
					if (stackProtocolCheck.isCurrentVersionCheck()) {
					    
					    //----------------------------------升级----------------------------------
					    
						Intent intent = new Intent("com.beltenor.base.installBaseStack");
						intent.putExtra("currentUpdateFileName", stackProtocolCheck.fileName);
					    intent.putExtra("projectApk", "IgrsBase.apk");
					    intent.putExtra("fileSize", stackProtocolCheck.fileSize);
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(intent);
					    
					    ActivityManager activityMan = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					    List<ActivityManager.RunningAppProcessInfo> process = activityMan.getRunningAppProcesses();
					    for (int i = 0, len = process.size(); i < len; i++) {
					    	boolean equals = process.get(i).processName.equals("com.beltenor.base");
					    	    
					    	    Log.i(TAG,process.get(i).processName);
					    	}   
					}
				}
			};
			
			// This runs once, 30 seconds after creation.
			taskEngine.schedule( timerTask, 30*1000);
		}

		ComposeContainerExporterModule composeModule = getComposeContainerExporterModule();
		// Modules are loaded only when the compose module is absent, so a service that already
		// holds one does not load them again.
		if (composeModule == null)
			loadingAssocaitionModule();

		// The monitor first runs after 5 s and then every 30 s.
		reconnectionMonister = taskEngine.schedule(new ReconnectionMonister(), 5 * 1000, 30 * 1000);
	}

	private synchronized void loadingAssocaitionModule() {
		// loadModule needs this loader, so it must be set before loadIModules runs.
		loader = this.getClassLoader();
		ParserServerConfig parserServerConfig = new ParserServerConfig(this);
		// Server configuration is loaded before any module is constructed.
		parserServerConfig.initLoadServerCon();

		this.loadIModules();

		initModules();
		startModules();
	}
	
	 public static   Context  getAroundApplicatinContext() {
		return context;
	}

	public IgrsBaseLanService getIgrsBaseLanService() {
		return (IgrsBaseLanService) modules.get(IgrsBaseLanService.class);
	}

	public RespondBusinessManager getRespondBusinessManager() {
		return (RespondBusinessManager) modules.get(
				RespondBusinessManager.class);
	}

	public WriterThread getXmppWriteWorker() {
		return (WriterThread) modules.get(WriterThread.class);
	}

	public ReaderThread getReaderThreadWork() {
		return (ReaderThread) modules.get(ReaderThread.class);
	}

	public FileObserverModule getFileObserverModule() {
		return (FileObserverModule) modules.get(FileObserverModule.class);
	}

	public FronterPacketProcesser getFronterPacketProcesser() {
		return (FronterPacketProcesser) modules
				.get(FronterPacketProcesser.class);
	}

	public ControlVarriableManger getControlVarriableManger() {
		return (ControlVarriableManger) modules.get(ControlVarriableManger.class);
	}

	public LayerIQPacketHandlerManager getLayerIQPacketHandlerManager() {
		return (LayerIQPacketHandlerManager) modules
				.get(LayerIQPacketHandlerManager.class);
	}

	public ComposeContainerExporterModule getComposeContainerExporterModule() {
		return (ComposeContainerExporterModule) modules.get(ComposeContainerExporterModule.class);
	}

	public HttpFileResourceServer getHttpFileResourceServer() {
		return (HttpFileResourceServer) modules.get(
				HttpFileResourceServer.class);
	}

	public WifiHotspotManger getWifiHotspotManger() {
		return (WifiHotspotManger) modules.get(WifiHotspotManger.class);
	}

	private Handler xmppResults = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This copy is what gets forwarded, because the looper recycles msg after
			// handleMessage returns.
			final Message msg2 = Message.obtain(msg);
			try {

				Bundle data = msg.getData();
				
				// Code 45 updates the network flags; a lost LAN also resets the wifi count to 0.
				if (msg.what == 45) {
					boolean networkState = data.getBoolean("internetState",false);
					boolean lanState = data.getBoolean("lanState", false);
					getControlVarriableManger().updateNetCheckChanged(networkState, lanState);
					
					
					if(!lanState){
						controlVarriableManger.getSystemWifiCount().getAndSet(0);
					}
					return;
				}
				
				// Branches are tried in order and the first match returns. For example, what 11
				// with arg1 21 goes to MSN_ACK here, not to the MSN_RESULT branch below, and
				// messages that match no branch are dropped.
				if (msg.what == 10) {
					Messenger ack = data
							.getParcelable("MSN_ACK");
					if (ack != null) {
						ack.send(msg2);
					}
					return;
				}
				
				if (msg.what == 11 && msg.arg1 == 21) {
					Messenger ack = data
							.getParcelable("MSN_ACK");
					if (ack != null) {
						ack.send(msg2);
					}
					return;
				}
				
				// a client may leave out either reply target, as in the other branches
				if (msg.arg1 == 22) {
					Messenger ack = data
							.getParcelable("MSN_ACK");
					if (ack != null)
						ack.send(msg2);
					return;
				}

				// Reached only by arg1 21 with a what other than 11, which goes to MSN_RESULT.
				if (msg.arg1 == 21) {
					Messenger ack = data
							.getParcelable("MSN_RESULT");
					if (ack != null)
						ack.send(msg2);
					return;
				}

				if (msg.what == 11 && msg.arg1 == 23) {
					Messenger ack = data
							.getParcelable("MSN_ACK");
					if (ack != null)
						ack.send(msg2);
					return;
				}
				
				if (msg.what == 14) {
					Messenger ack = data
							.getParcelable("MSN_ACK");
					if (ack != null)
						ack.send(msg2);
					return;
				}
				
				// For what 13, arg1 22 never gets here because the arg1 22 branch takes it first;
				// 23 and 24 go to MSN_ACK and other values go to MSN_RESULT.
				if (msg.what == 13) {
					if (msg.arg1 == 23 || msg.arg1 == 24) {
						Messenger ack = data
								.getParcelable("MSN_ACK");
						if (ack != null)
							ack.send(msg2);
						return;
					} else {
						Messenger ack = data
								.getParcelable("MSN_RESULT");
						if (ack != null)
							ack.send(msg2);
						return;
					}

				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	public Handler getXMPPResultsHandler() {
		return this.xmppResults;
	}

	/**
	 * Keeps the XMPP link and the worker modules alive on the schedule set in onCreate.
	 */
	private class ReconnectionMonister extends TimerTask {
		@Override
		public void run() {

			XMPPConnection mConn = getXmppWriteWorker().getXMPPConnection();

			// A dead connection is discarded only while the server open/close flag is false.
			if (mConn != null) {
				if (mConn.isConnected() == false
						&& !getControlVarriableManger().getServerOpenCloseDoor()
								.get()) {

					getXmppWriteWorker().emptyXMPPConnection();
					mConn = null;
				}
			}

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// The work runs when wifi, mobile or the active network reports itself connected.
			if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
					|| (connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager
							.getNetworkInfo(
									ConnectivityManager.TYPE_MOBILE)
							.isConnected())
					|| (connectivityManager.getActiveNetworkInfo() != null && connectivityManager
							.getActiveNetworkInfo().isConnected())) {

				Message msg = new Message();
				Bundle data = new Bundle();
				// Code 10 with a null MSN_ACK is sent to the writer's handler after any restarts.
				msg.what = 10;
				data.putParcelable(
						"MSN_ACK", null);
				msg.setData(data);
				
				// Each worker that reports it is not running is restarted.
				if(!getIgrsBaseLanService().isCheckRunning())
					getIgrsBaseLanService().reStart();
				

				if (!getXmppWriteWorker().isCheckRunning())
					getXmppWriteWorker().reStart();

				if (!getReaderThreadWork().isCheckRunning())
					getReaderThreadWork().reStart();
				
				File filecache = getCacheDir();
				if(filecache!=null && filecache.exists() && filecache.isDirectory()){
					// the 2 MB (2*1024*1024 = 2097152 bytes) threshold is the total of the cache's files
					long cacheSize = 0;
					// Only top-level entries are summed and deleted; a directory's length does not
					// include its contents.
					for (File f : filecache.listFiles())
						cacheSize += f.length();
					if(cacheSize>clearBorderSize){
						Log.i(TAG, "clear cache now :"+cacheSize );
						for (File f : getCacheDir().listFiles()) {
							f.delete();
					}
					}
				}
				// This is sent after the restarts and the cache check, so the writer gets it once
				// any restart has been issued.
				getXmppWriteWorker().mHandler.sendMessage(msg);
			}
		}
	}

	private void loadModule(String moduleClassName) {
		try {
			Class<IModule> clazz = (Class<IModule>) loader
					.loadClass(moduleClassName);
			/* Instantiate the module. */
			Constructor ctor[] = clazz.getDeclaredConstructors();
			for (int i = 0, n = ctor.length; i < n; i++) {
				Class[] cx = ctor[i].getParameterTypes();
				// Every declared constructor with one parameter is used, and the class name is
				// passed as its argument. A module with no such public constructor, or one that
				// throws, is logged and left out of the map.
				if (cx.length == 1) {
					IModule m = clazz.getConstructor(cx).newInstance(
							moduleClassName);
					modules.put(clazz, m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

	private void initModules() {

		// A copy of the values is iterated so that removing a failed module does not break the
		// loop.
		for (IModule module : new ArrayList<IModule>(modules.values())) {
			boolean isInitialized = false;
			try {

				module.initialize(this);
				isInitialized = true;
			} catch (Exception e) {
				e.printStackTrace();
				// A module that fails to initialize is removed, so startModules and shutdownServer
				// skip it.
				modules.remove(module.getClass());
				if (isInitialized) {
					module.stop();
					module.destroy();
				}
				Log.e(TAG, e.getMessage());
			}
		}
	}

	private void startModules() {
		// A module whose start throws is logged but stays in the map.
		for (IModule module : modules.values()) {
			boolean started = false;
			try {
				module.start();
			} catch (Exception e) {
				if (started && module != null) {
					module.stop();
					module.destroy();
				}
				e.printStackTrace();
			}
		}

		// The wifi count is reset to 0 only when it is exactly 1.
		controlVarriableManger.getSystemWifiCount().compareAndSet(1, 0);
	}

	private void shutdownServer() {
		if (modules.isEmpty())
			return;

		for (IModule module : modules.values()) {
			module.stop();
			module.destroy();
		}
		modules.clear();
		
		Log.e(TAG, "stop igrs base protocal ");
	}



	private void loadIModules() {
		// The order of these calls sets the map order, so ControlVarriableManger is initialized
		// and started first.
		this.loadModule(ControlVarriableManger.class.getName());
		this.loadModule(ComposeContainerExporterModule.class.getName());
		this.loadModule(RespondBusinessManager.class.getName());
		this.loadModule(LayerIQPacketHandlerManager.class.getName());
		this.loadModule(WriterThread.class.getName());
		this.loadModule(ReaderThread.class.getName());
		this.loadModule(FileObserverModule.class.getName());
		this.loadModule(FronterPacketProcesser.class.getName());
		this.loadModule(HttpFileResourceServer.class.getName());
		this.loadModule(IgrsBaseLanService.class.getName());
		this.loadModule(WifiHotspotManger.class.getName());
		this.loadModule(ParserIntentApp.class.getName());

	}
	
	@Override
	public void onDestroy() {
		// Stops and destroys every module in load order, then clears the map so a second call
		// returns early; the monitor ends with the service.
		if (reconnectionMonister != null)
			reconnectionMonister.cancel(false);
		shutdownServer();
		super.onDestroy();
	}
}
