package com.beltenor.base.android.factory;

import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

/** A peer offers a file to one of the core's sessions. */
interface IgrsFileTransferListener {
	/**
	 * Smack leaves the request unanswered until accept or reject is called on it.
	 */
	void process(FileTransferRequest request);
}
