package com.beltenor.base.android;

import com.beltenor.base.android.listener.IgrsP2pBrowseListener;
import com.beltenor.base.android.listener.IgrsP2pGetListener;
import com.beltenor.base.android.listener.IgrsP2pListener;
import com.beltenor.base.android.listener.IgrsP2pPutListener;
import com.beltenor.base.android.listener.IgrsP2pRemoveListener;
import com.beltenor.base.android.util.ResourceInfo;

import java.util.List;

/**
 * IGRS resources of the WAN library: the local share and P2P browse, put and get of shared files
 * over XMPP. The int results are IGRS codes (2000 done).
 */
public interface IgrsResource {
	/**
	 * A listener is removed by passing the same instance that was added.
	 */
	void addIgrsP2pListener(IgrsP2pListener p2pListener);

	void removeIgrsP2pListener(IgrsP2pListener resListener);

	/**
	 * This lists the local files under sharedPath.
	 */
	List<ResourceInfo> igrs_Resource_Local_Browse(String sharedPath);

	/**
	 * localPath becomes the share; igrs_Resource_Remove_Share takes it away.
	 */
	int igrs_Resource_Set_Share(String localPath);

	int igrs_Resource_Remove_Share();

	int igrs_Resource_P2P_Remove(String deviceId, String fileName, IgrsP2pRemoveListener p2pRemoveListener);

	/**
	 * This browses igrsId's share at sharedPath, and the entries arrive through the listener.
	 */
	int igrs_Resource_P2P_Browse(String igrsId, String context, String sharedPath, IgrsP2pBrowseListener listener);

	/**
	 * Put and get return nothing; their outcome comes only through the listener.
	 */
	void igrs_Resource_P2P_Put(String igrsId, String context, String filePath, IgrsP2pPutListener p2pPutListener);

	void igrs_Resource_P2p_Get(String igrsId, String context, String remotePath, String localPath, IgrsP2pGetListener p2pGetListener);

	/** the URL of a local shared file on the file server, null outside the share */
	String getUrlBypath(String path);
}
