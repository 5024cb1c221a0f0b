package com.beltenor.base.services.callbacks;

import com.beltenor.base.android.util.ResourceInfo;

/** Receives the resource list asked of a LAN device (empty when the request expired). */
interface IFetchMultimediaResourceCallback {
	void processMultimediaResource(in List<ResourceInfo> list);
}
