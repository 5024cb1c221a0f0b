/*
 * Sends one local file to a single XMPP address over Smack file transfer and reports progress, as
 * whole percentages, to an optional listener. The constructor only stores the manager, file,
 * recipient, description and listener. sendFile then starts the transfer and blocks its calling
 * thread. It polls the transfer status every 50 ms until the transfer completes, fails, is refused
 * or cancelled, or the thread is interrupted.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.listener.IgrsP2pPutListener;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.IgrsUtil;

import java.io.File;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

/**
 * 文件发送类
 * 
 */
final class IgrsFileTransferSend {
	/**
	 * 调试标记
	 */
	private boolean DEBUG = Config.getKey("igrs.debug").trim().equals("true");
	/**
	 * smack文件传输管理类
	 */
	private FileTransferManager fileTransferManager =null;
	
	private IgrsP2pPutListener p2pPutListener = null;
	/**
	 * 待发送的文件
	 */
	private File file = null;
	/**
	 * 接收方地址
	 */
	private String to = null;
	/**
	 * 待发送文件描述
	 */
	private String description = null;
	public IgrsFileTransferSend(FileTransferManager fileTransferManager,File file,String to,String description,IgrsP2pPutListener p2pPutListener){
		this.fileTransferManager = fileTransferManager;
		this.file = file;
		this.to = to;
		this.description = description;
		this.p2pPutListener = p2pPutListener;
	}
	protected void sendFile() {
		// A missing file ends the call silently: no transfer is created and the listener is never
		// told.
		if(!file.exists()){
			return;
		}
		OutgoingFileTransfer outgoing = fileTransferManager.createOutgoingFileTransfer(to);
		try {
			String fileName = file.getName();
			long len = file.length();
			if(DEBUG)System.out.println("Start send: fileName=" + fileName + " fileSize=" + len);
			// Smack moves the bytes on its own thread, so this call can return while the transfer
			// is still negotiating; the loop below watches its status. An XMPPException is caught
			// at the bottom and cancels the transfer.
			outgoing.sendFile(file, description);
			if(DEBUG)System.out.println("Send start:" + IgrsUtil.getCurrentTime());
			double progress = 0;
			FileTransfer.Status status;
			double current_Progress = 0;
			//轮询发送状态，直到完成或出错
			do {
				status = outgoing.getStatus();
				if(status.equals(FileTransfer.Status.in_progress)){
					current_Progress = outgoing.getProgress();
					// Reports only when progress has grown by more than 0.01 since the last report
					// and is not exactly 1. For example, after 0.30 was reported, a reading of
					// 0.305 is skipped and 0.32 is sent as 32; the final value is sent after the
					// loop.
					if(current_Progress - progress > 0.01 && current_Progress != 1){
						progress = current_Progress;
						if(p2pPutListener!=null){p2pPutListener.send_Status((int)(progress*100));}
						if(DEBUG)System.out.println("Send progress=" + current_Progress);
					}
				}
				// Error, refused and cancelled each end the method without calling the listener,
				// so a failed send gets no final progress value.
				if(status.equals(FileTransfer.Status.error)){
					if(DEBUG)System.out.println("Send status=" + status);
					return;
				}
				if(status.equals(FileTransfer.Status.refused)){
					if(DEBUG)System.out.println("Send status=" + status);
					return;
				}
				if(status.equals(FileTransfer.Status.cancelled)){
					if(DEBUG)System.out.println("Send status=" + status);
					return;
				}
				// a pause between polls: a loop without one may never see the status the transfer thread sets
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// Interruption cancels the transfer so Smack's sending side stops too, then
					// returns without a final progress report.
					outgoing.cancel();
					return;
				}
			} while (!status.equals(FileTransfer.Status.complete));
			if(p2pPutListener!=null){p2pPutListener.send_Status((int)(outgoing.getProgress())*100);}
			if(DEBUG)System.out.println("Send progress=" + current_Progress);
			if(DEBUG)System.out.println("Send end:" + IgrsUtil.getCurrentTime());
			if(DEBUG)System.out.println("Send file " + fileName + " success!");
		} catch (XMPPException e) {
			// A failed start cancels the transfer; the listener is not called.
			outgoing.cancel();
		}
	}
}
