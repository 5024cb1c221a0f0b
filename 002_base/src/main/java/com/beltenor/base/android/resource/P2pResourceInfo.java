package com.beltenor.base.android.resource;

import com.beltenor.base.android.listener.IgrsP2pGetListener;

/** A P2P get waiting for its file: where the file goes (localPath) and who hears of it. */
public class P2pResourceInfo {
	/** the local file the received file is written to */
	public String localPath;
	private IgrsP2pGetListener p2pGetListener;

	public P2pResourceInfo(String igrsId, String context, String remotePath, String localPath, IgrsP2pGetListener p2pGetListener) {
		this.localPath = localPath;
		this.p2pGetListener = p2pGetListener;
	}

	/**
	 * Returns the listener given to the constructor, which can be null.
	 */
	public IgrsP2pGetListener getP2pGetListenre() {
		return p2pGetListener;
	}
}
