package com.beltenor.base.android.listener;

import com.beltenor.base.android.util.ResourceInfo;

import java.util.List;

/** The answer of a peer to a P2P browse. */
public interface IgrsP2pBrowseListener {
	/** the files and folders under the browsed path; each path is one the peer's get takes */
	void receive(List<ResourceInfo> fileList);
}
