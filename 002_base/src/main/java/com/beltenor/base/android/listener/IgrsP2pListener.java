package com.beltenor.base.android.listener;

import com.beltenor.base.android.factory.IgrsFileTransferRequest;

/** A peer puts a file to this end. */
public interface IgrsP2pListener {
	/**
	 * igrsId and context name the sender; accept the request to receive the file, on a thread of
	 * your own (accept returns when the file is in, and its packets pass the thread of this call)
	 */
	void p2p_Put_Notify(String igrsId, String context, IgrsFileTransferRequest request);
}
