/*
 * Manages a client's link to the base service from a single lazily created controller that is also
 * its own ServiceConnection. connectService looks for ProviderRemoteService among the running
 * services; if it is found, it starts and binds it through an intent whose action is the
 * IProviderExporterService interface name, and later reports the result to the listener. If it is
 * not found, a bilingual dialog either copies a bundled APK and opens the installer, or opens the
 * base's entry activity; every button ends the current process. The binder, listener and bind flag
 * are shared by all callers of get().
 */
package com.beltenor.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * help client start or stop service
 */
public class IndependecServiceController  implements ServiceConnection {

	/**
	 * Created on the first call to get() and kept for the life of the process.
	 */
	private static IndependecServiceController instance = null;
	private Context context;
	/**
	 * Proxy set in onServiceConnected and cleared by unbindService or onServiceDisconnected; null
	 * means no usable connection.
	 */
	private IProviderExporterService igrsBaseService = null;
	
	/**
	 * Replaced on every connectService call, so only the latest caller is notified.
	 */
	private IgrsBaseConnectListener 	mListener;
	/**
	 * Holds the return value of the last bindService call; a disconnect does not reset it.
	 */
	private boolean isBind = false;
	
	
	private IndependecServiceController(){}
	
	/**
	 * get instance int that programe
	 * @return
	 */
	public static IndependecServiceController get(){
		if(instance==null){
			instance = new IndependecServiceController();
		}
		return instance;
	}
	
	/**
	 * unbind connections
	 * @param ctx
	 */
	public void unbindService(  Context ctx  ) {
		Log.i(IndependecServiceController.class.getName(), "unbind.....");
		// This controller must be passed because it is the same ServiceConnection that was bound.
		ctx.unbindService( this );
        
        igrsBaseService = null;
        isBind = false;
        Log.i(IndependecServiceController.class.getName(), "unbind sucess");
	}
	
	
	/**
	 * connect igrs base service
	 * @param ctx
	 */
	public void connectService(final Context ctx,IgrsBaseConnectListener listener ){
			mListener = listener;
			
			context = ctx;
			// The language code chooses Chinese or English dialog text; it is compared to "zh"
			// ignoring case.
			String language = context.getResources().getConfiguration().locale.getLanguage();
			
			if ( isStartBasicStackService( ctx ) ) {
				// When a binder is already held, there is no rebind and the listener is told at
				// once.
				if(igrsBaseService == null ){
					Intent intent = new Intent( IProviderExporterService.class.getName() );
					ctx.startService( intent );
					// Starting the service before binding keeps it running after unbindService, as
					// Android does for started services.
					isBind = ctx.bindService( intent, this, Context.BIND_AUTO_CREATE ); 
					Log.i( IndependecServiceController.class.getName(), "bind status:" + isBind ); 
				}else if(mListener!=null){
					mListener.onServiceConnected();
				}
			} else {
				final Intent intent = new Intent ( "IGRSBaseServiceEntry.foo" );  

				// A null result means no activity handles the entry action, which this code treats
				// as the base package not being installed.
				ResolveInfo mInfo = ctx.getPackageManager().resolveActivity(intent, 0);
				
				String alert = "zh".equalsIgnoreCase(language) ? "提示" : "alert";
				String message ;
				final String comfirm = "zh".equalsIgnoreCase(language) ? "确定" : "ok";
				
				// 没有安装基础协议栈,则提示安装
				if (null==mInfo) {
					message = "zh".equalsIgnoreCase(language) ? "请先安装基础协议。现在是否安装？" : "please install IgrsBase before using,make sure installing now?";
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(alert);
					builder.setMessage(message);
					builder.setPositiveButton(comfirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// 打开程序安装页面(不自动安装)
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									String type = "application/vnd.android.package-archive";  
									
									// 将需要安装的apk copy到此目录下
									AssetManager assetManager = ctx.getAssets();
									try {
										// The asset is copied in 1024-byte chunks into the app's
										// private files directory, world readable so the package
										// installer can open it.
										InputStream open = assetManager.open("IgrsBase.apk");
										FileOutputStream openFileOutput = ctx.openFileOutput("IgrsBase.apk",Context.MODE_WORLD_READABLE);
										byte[] b = new byte[1024];
										int len = 0;
										while ((len = open.read(b)) != -1) {
											openFileOutput.write(b, 0, len);
										}
										openFileOutput.flush();
										open.close();
										openFileOutput.close();
									} catch (Exception e) {
										// no installer for a missing or partial file
										return;
									}
									
									// This path matches where openFileOutput wrote the file.
									File file = new File(ctx.getFilesDir().getPath()+"/IgrsBase.apk");
									intent.setDataAndType(Uri.fromFile(file), type);
									
									ctx.startActivity(intent);
									// The process ends right after the installer is launched.
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
					
					String cancel = "zh".equalsIgnoreCase(language) ? "取消" : "cancel";
					builder.setNegativeButton(cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling also ends the process, so the app cannot go on
									// without the base.
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
					builder.show();
				} else {
					// 已安装但未运行,提示启动基础服务
					message = "zh".equalsIgnoreCase(language) ? "在您使用之前，请先启动IGRS基础服务。" : "before using, please start IGRS service first.";
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(alert);
					builder.setMessage(message);
					builder.setPositiveButton(comfirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
									// Opens the activity that resolveActivity found for the entry
									// action.
									ctx.startActivity(intent);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
					builder.show();
				}
			  }
		
	}
	
	public void onServiceConnected(	ComponentName className, IBinder service) {
		// Only the first binder is wrapped, but the listener is notified on every connect.
		if ( igrsBaseService == null ) {
			igrsBaseService = IProviderExporterService.Stub.asInterface( service );
			Log.i(getClass().getSimpleName(), "igrsBaseServer service connected");
		}
		if(mListener!=null && igrsBaseService!=null){
			mListener.onServiceConnected();
		}
	}

	public void onServiceDisconnected(ComponentName className) {
		igrsBaseService = null;
		if(mListener!=null){
			mListener.onServiceDisconnected();
		}
	}
	
	public IProviderExporterService getIgrsBaseService(){
		return igrsBaseService;
	}

	public boolean isBindSucess() {
		return isBind;
	}
	
	
	/**
	 * Only the first 100 running services are checked.
	 */
	private boolean isStartBasicStackService( Context ctx ) {
		ActivityManager mActivityManager = ( ActivityManager ) ctx.getSystemService( Context.ACTIVITY_SERVICE );
		List < ActivityManager.RunningServiceInfo > mServiceList = mActivityManager.getRunningServices( 100 );
		return igrsBaseServiceIsStart( mServiceList, "com.beltenor.base.ProviderRemoteService" );
	}
	
	private boolean igrsBaseServiceIsStart( List < ActivityManager.RunningServiceInfo > mServiceList, String className ) {
		for ( int i = 0; i < mServiceList.size(); i ++ ) {
			// The match must be on the exact fully qualified class name.
			if ( className.equals( mServiceList.get( i ).service.getClassName() ) ) {
				return true;
			}
		}
		return false;
	}
}
