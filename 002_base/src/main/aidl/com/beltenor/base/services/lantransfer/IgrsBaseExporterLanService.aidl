package com.beltenor.base.services.lantransfer;

import android.os.Messenger;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.parcelable.LanReferenceCmdInfoBean;
import com.beltenor.base.parcelable.LanReferenceCommonInfoBean;
import com.beltenor.base.services.callbacks.IFetchLanFriendsListCallback;
import com.beltenor.base.services.callbacks.IFetchMultimediaResourceCallback;
import com.beltenor.base.services.commend.CommonInfoRecommendBean;

/* The LAN side of the stack, exported by IgrsBaseLanService. */
interface IgrsBaseExporterLanService {
	List<IgrsLanInfo> getFriendsList();
	int sendLanCommonMessage(in LanReferenceCommonInfoBean bean, in Messenger acknowledgement);
	int sendLanCmdMessage(in LanReferenceCmdInfoBean bean, in Messenger acknowledgement);
	void registerIFetchLanFriendsListCallback(IFetchLanFriendsListCallback cb, String applicationID);
	void unregisterIFetchLanFriendsListCallback(IFetchLanFriendsListCallback cb, String applicationID);
	IgrsLanInfo getLocalLanInfo();
	List<ResourceInfo> getLocalResourceList(int pageStart, int pageCount, int resourceType);
	void requestMultimediaResourceList(String deviceId, IFetchMultimediaResourceCallback callBack, in Map condition);
	void sendLanDevicePlayerMessage(in CommonInfoRecommendBean bean, in Messenger acknowledgement);
}
