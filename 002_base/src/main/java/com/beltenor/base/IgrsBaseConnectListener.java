package com.beltenor.base;

/**
 * Told by IndependecServiceController when the bind to the base service is made or lost.
 */
public interface IgrsBaseConnectListener {
	/**
	 * This is called once the bind to the base service is made.
	 */
	void onServiceConnected();

	/**
	 * This is called when that bind is lost.
	 */
	void onServiceDisconnected();
}
