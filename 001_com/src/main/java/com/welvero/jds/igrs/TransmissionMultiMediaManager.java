package com.welvero.jds.igrs;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;
import android.os.RemoteException;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.parcelable.LanReferenceCmdInfoBean;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;

/**
 * 发送空调指令: the command JSON goes to the device as the value of an av/control command, on the LAN
 * through the stack's LAN side (the stack tells the Handler arg1 2000 sent, 2001 not sent) or on the WAN
 * through the front door (arg1 2016 when the stack takes it). The device's answer comes back through
 * the Handler registered with IgrsBaseProxyManager for av/control.
 */
public class TransmissionMultiMediaManager {
	/**
	 * Namespace the command is sent in. The device's answer comes back in this namespace plus
	 * "_resp".
	 */
	private static final String CONTROL = "http://www.igrs.org/av/control";
	private IProviderExporterService igrsBaseService;
	private IgrsBaseExporterLanService lanService;
	private Handler handler;

	public TransmissionMultiMediaManager(Context context, IProviderExporterService igrsBaseService,
			IgrsBaseExporterLanService lanService, Handler handler) {
		this.igrsBaseService = igrsBaseService;
		this.lanService = lanService;
		this.handler = handler;
	}

	/** Sends json to device; returns the stack's answer (2000 taken). */
	public int sendBigContent(String device, String json, boolean isWan) {
		// Returned when the remote call throws, the same as a command not taken.
		int result = 2001;
		try {
			if (isWan) {
				IgrsBaseQuery iq = new IgrsBaseQuery();
				iq.to = device;
				iq.type = "set";
				iq.childElement = "query";
				iq.namespace = CONTROL;
				iq.payload = new TvCommandPacketExtension("aircondition", "set", null, null, json).payloadToXML();
				// No Messenger is passed on the WAN, so the stack's direct answer is all there is.
				// Only 2000 leads to the 2016 message.
				result = igrsBaseService.sendIgrsBaseQuery(iq, null, null);
				if (result == 2000)
					handler.sendMessage(handler.obtainMessage(0, 2016, 0));
			} else {
				LanReferenceCmdInfoBean cmd = new LanReferenceCmdInfoBean();
				cmd.setTo(device);
				cmd.setCmdClass("aircondition");
				cmd.setCmdType("set");
				cmd.setCmdValue(json);
				// On the LAN the stack reports sent or not sent later, through a Messenger on
				// handler.
				result = lanService.sendLanCmdMessage(cmd, new Messenger(handler));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
}
