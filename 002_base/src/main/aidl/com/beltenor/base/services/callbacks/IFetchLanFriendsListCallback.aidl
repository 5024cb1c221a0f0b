package com.beltenor.base.services.callbacks;

import com.beltenor.base.lan.IgrsLanInfo;

/** Receives the LAN devices list whenever it changes. */
interface IFetchLanFriendsListCallback {
	void processFriendsUpdate(in List<IgrsLanInfo> friends);
}
