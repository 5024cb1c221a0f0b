package com.beltenor.base.android.factory;

import com.beltenor.base.android.listener.IgrsP2pGetListener;

import java.io.File;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

/**
 * A file a peer offers (XEP-0096); accept receives it into a local file.
 */
public class IgrsFileTransferRequest {
	private FileTransferRequest request;

	IgrsFileTransferRequest(FileTransferRequest request) {
		this.request = request;
	}

	/**
	 * Receives the file into localPath and tells the listener its progress in percent (100 when
	 * done); returns when the transfer has ended, so not on the thread that tells of the request.
	 */
	public void accept(String localPath, IgrsP2pGetListener p2pGetListener) {
		IncomingFileTransfer incoming = request.accept();
		try {
			incoming.recieveFile(new File(localPath));
		} catch (XMPPException e) {
			// On a failed start, and likewise on interruption below, the listener hears nothing at
			// all, not even 0.
			incoming.cancel();
			return;
		}
		int percent = 0;
		while (!incoming.isDone()) {
			// Progress runs from 0.0 to 1.0. For example, 0.457 becomes 45.
			int current = (int) (incoming.getProgress() * 100);
			// Only rising values below 100 are passed on, so the listener hears each percent at
			// most once and hears 100 only after the loop.
			if (current > percent && current < 100 && p2pGetListener != null) {
				percent = current;
				p2pGetListener.receive_Status(percent);
			}
			try {
				// The transfer is polled every 100 ms until Smack marks it done.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				incoming.cancel();
				return;
			}
		}
		// a whole file is done too: Smack's in-band stream may fail the read after the last block
		// when the peer's close comes before that read ("Stream is closed")
		boolean whole = incoming.getAmountWritten() == incoming.getFileSize();
		if ((FileTransfer.Status.complete.equals(incoming.getStatus()) || whole) && p2pGetListener != null)
			p2pGetListener.receive_Status(100);
	}
}
