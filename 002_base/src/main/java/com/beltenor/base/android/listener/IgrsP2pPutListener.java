package com.beltenor.base.android.listener;

/** Progress of a file sent to a peer. */
public interface IgrsP2pPutListener {
	/** percent sent, 100 when done */
	void send_Status(int percent);
}
