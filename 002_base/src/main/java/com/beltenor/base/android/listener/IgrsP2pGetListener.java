package com.beltenor.base.android.listener;

/** Progress of a file received from a peer. */
public interface IgrsP2pGetListener {
	/** percent received, 100 when done */
	void receive_Status(int percent);
}
