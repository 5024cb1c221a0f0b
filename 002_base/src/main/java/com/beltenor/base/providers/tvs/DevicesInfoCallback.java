package com.beltenor.base.providers.tvs;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.protocol.IQImpl;

/**
 * Hands LAN results (extensions, IQs, beans) over to the applications.
 */
public interface DevicesInfoCallback {

	/**
	 * A bare extension, with the sender and request id of the LAN packet it came in.
	 */
	void packetExtcallback(String from, String packetID, TopCommonPacketExtension ext);

	void packetIQcallback(IQImpl iqImpl);

	void packetBeanBack(IgrsBaseBean igrsBaseBean);
}
