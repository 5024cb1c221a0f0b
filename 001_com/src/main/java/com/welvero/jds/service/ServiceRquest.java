/*
 * Sends one fixed air-conditioner control request over a base protocol service and reports
 * progress with toasts. onCreate asks the proxy manager to bind and builds a listener.
 * netConnectHandler receives the bind result and, on success, runs that listener, which fetches
 * the LAN service, builds the transmission manager and registers notifyHandler. onStartCommand
 * builds the request when Contents.SHARED_TIME is positive and sends it right away, or leaves it
 * in requestbean for the listener to send once the manager exists. notifyHandler stops the service
 * when the control command is reported received.
 */
package com.welvero.jds.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.welvero.jds.igrs.GlobalControl;
import com.welvero.jds.igrs.IgrsBaseProxyManager;
import com.welvero.jds.igrs.TransmissionMultiMediaManager;
import com.welvero.jds.pojo.RequestBean;
import com.welvero.jds.pojo.ResponseBean;
import com.welvero.jds.util.Contents;
import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.IgrsBaseConnectListener;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;

public class ServiceRquest extends Service{
	private IgrsBaseProxyManager igrsBaseProxyManager=IgrsBaseProxyManager.getInstance();
	private Context context;                        //上下文
	private IgrsBaseConnectListener igrsBaseConnectListener=null;//基础协议绑定结果监听
	private RequestBean requestbean=null;  //发送Bean
	private ResponseBean responseBean=null; //返回Bean
	private IgrsBaseExporterLanService igrsBaseExporterLanService;
	private IProviderExporterService iProviderExporterService;
	private TransmissionMultiMediaManager transmissionMultiMediaManager;

	/** 绑定igrs基础协议--返回结果回调  */
	private Handler netConnectHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println("服务————绑定igrs基础协议的回调函数==========netConnectHandler");
			System.out.println("netConnectHandler----what"+msg.what);
			System.out.println("netConnectHandler----arg1"+msg.arg1);
			System.out.println("netConnectHandler----arg2"+msg.arg2);
			// Only arg2 carries the result; what and arg1 are just logged. Any other arg2 value
			// does nothing, so the listener never runs and no request is sent.
			if(msg.arg2==GlobalControl.SERVICE_CONNECT_SUCCESS){//连接成功
				System.out.println("服务————连接成功,开始监听");
				// The listener is assigned in onCreate after the connect call, but a message
				// queued on this handler is handled only after onCreate returns, so by then the
				// field is set.
				igrsBaseConnectListener.onServiceConnected();
			}else if(msg.arg2==GlobalControl.SERVICE_CONNECT_FAILURE){//连接失败
				Toast.makeText(context, "服务————连接失败", Toast.LENGTH_LONG).show();
				// Failure ends the whole app process, not only this service, so onDestroy is not
				// reached.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};

	/**
	 * The what field is tested before arg1: a message whose what is SEND_CONTROL_CMD_RCV gets only
	 * the success toast whatever its arg1, and other messages are sorted by arg1 alone.
	 */
	private Handler notifyHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			System.out.println("notifyHandler1what----"+msg.what);
			System.out.println("notifyHandler2arg1----"+msg.arg1);
			System.out.println("notifyHandler3arg2----"+msg.arg2);
			if(msg.what==GlobalControl.SEND_CONTROL_CMD_RCV){
				Toast.makeText(context, "空调设置成功！", Toast.LENGTH_LONG).show();
				// Stops the Service; the system's onDestroy then unbinds from the base service.
				stopSelf();
			}else if(msg.arg1==2000){//局域网设置已发送
				Toast.makeText(context, "局域网设置已发送", Toast.LENGTH_LONG).show();
			}else if(msg.arg1==2016){//广域网设置已发送
				Toast.makeText(context, "广域网设置已发送", Toast.LENGTH_LONG).show();
			}else{//未知
				System.out.println("服务————未知的："+msg.arg1);
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Clients get no binder since null is returned, but each bind attempt still registers
		// notifyHandler for the relocalAddress URI; a plain start never registers it.
		initHandlerCallBack();
		return null;
	}

	@Override
	public void onCreate() {
		try {
			// Set first, because the toasts in both handlers, the listener and the catch block
			// below all use it.
			context=this;
			//绑定IGRS基础协议
			System.out.println("服务————开始绑定协议");
			// The bind result comes back through netConnectHandler, not as a return value.
			igrsBaseProxyManager.connectToIgrsBaseService(this, netConnectHandler);
			//初始化监听接口
			igrsBaseConnectListener=new IgrsBaseConnectListener(){
				@Override
				public void onServiceConnected() {
					try {
						// On RemoteException the field keeps its earlier value, which is null on
						// the first connection, so the error toast below is shown.
						igrsBaseExporterLanService = igrsBaseProxyManager.getLanNetWorkService();//局域网
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					if(null == igrsBaseExporterLanService){
						Toast.makeText(context, "基础协议出现错误，请清空数据从新绑定！", Toast.LENGTH_SHORT).show();
					}else{
						// A request that onStartCommand got before the first connection is sent now.
						boolean waiting=transmissionMultiMediaManager==null && requestbean!=null;
						// The waiting flag must be taken before this block: once the manager is
						// assigned it is non-null, and a request deferred by onStartCommand would
						// never be sent.
						iProviderExporterService=igrsBaseProxyManager.getConnectService();
						// Each connect callback builds a new manager and replaces any earlier one;
						// the manager reports to notifyHandler.
						transmissionMultiMediaManager=new TransmissionMultiMediaManager(context, iProviderExporterService, igrsBaseExporterLanService, notifyHandler);
						igrsBaseProxyManager.registerIgrsProxyResultConnectHandler("http://www.igrs.org/av/control", notifyHandler);
						// requestbean holds only the latest request, so several starts before the
						// connection lead to a single send.
						if(waiting)
							transmissionMultiMediaManager.sendBigContent("demozz", requestbean.toJson(), false);
					}
				}
				@Override
				public void onServiceDisconnected() {	}
			};
		} catch (Exception e) {
			Toast.makeText(context, "启动服务报错！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		super.onCreate();
	}
	/** 初始化回调函数  */
	private void initHandlerCallBack(){
		igrsBaseProxyManager.registerIgrsProxyResultConnectHandler("http://www.igrs.org/relocalAddress", notifyHandler);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		System.out.println("进入onStartCommand");
		try {
			// When SHARED_TIME is zero or negative, nothing is built or sent, and the call just
			// returns the default start mode.
			if(Contents.SHARED_TIME>0){
				// A new bean on each start replaces the one a pending connect callback would send.
				requestbean=new RequestBean();
				requestbean.setHccommandtype("0");
				requestbean.setHcpoweronoff("0");
				requestbean.setHcsetmode("1");
				requestbean.setHcsetwindspeed("1");
				requestbean.setHcsetdegree("1");
				requestbean.setHcairdoorleftright("1");
				requestbean.setHcairdoorupdown("1");
				requestbean.setHcsleep("1");
				requestbean.setHcmute("1");
				requestbean.setHcsavepower("0");
				requestbean.setHchigheffect("1");
				requestbean.setHcdualmodeswitch("1");
				requestbean.setHcscheduleon("1");
				requestbean.setHcscheduleoff("1");
				requestbean.setHclefttimehours("1");
				requestbean.setHcairfresh("1");
				requestbean.setHcbuttonsn("1");
				Toast.makeText(context, "发送demozz:"+requestbean.toJson(), Toast.LENGTH_LONG).show();
				// Before the connect callback there is no LAN service and no manager yet: the
				// callback sends the request once it has built the manager.
				if(transmissionMultiMediaManager==null){
					// requestbean stays set, so the connect callback can send it.
					return super.onStartCommand(intent, flags, startId);
				}
				transmissionMultiMediaManager.sendBigContent("demozz", requestbean.toJson(), false);
			}
		} catch (Exception e) {
			// Any failure, send errors included, is only printed; the service keeps running and is
			// not stopped.
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Releases the binding that connectToIgrsBaseService made in onCreate.
		igrsBaseProxyManager.unBindOndestry(this);
		super.onDestroy();
	}
}
