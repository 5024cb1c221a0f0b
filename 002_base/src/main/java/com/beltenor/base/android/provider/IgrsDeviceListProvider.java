/*
 * Turns the server's device-list answer into an IgrsDeviceList by walking the query element's
 * children: each device element becomes one DeviceInfo, and any other element is skipped.
 */
package com.beltenor.base.android.provider;

import com.beltenor.base.android.packet.IgrsDeviceList;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Makes an IgrsDeviceList of the server's answer (see IgrsDeviceList for its form). */
public class IgrsDeviceListProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The list keeps the namespace of the answer, so a _state answer can still be told apart
		// from the plain one.
		IgrsDeviceList list = new IgrsDeviceList(parser.getNamespace());
		int depth = parser.getDepth();
		int event = parser.next();
		while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("device")) {
				DeviceInfo device = new DeviceInfo();
				device.deviceid = parser.getAttributeValue("", "deviceid");
				device.name = parser.getAttributeValue("", "name");
				device.type = IgrsTypeHelper.getDeviceType(parser.getAttributeValue("", "type"));
				String status = parser.getAttributeValue("", "status");
				// Only the _state answer carries status. Without it the status stays unset, and
				// any value other than online counts as offline.
				if (status != null)
					device.setStatus("online".equals(status) ? IgrsType.DeviceStatus.online : IgrsType.DeviceStatus.offline);
				list.addDevice(device);
			}
			event = parser.next();
		}
		return list;
	}
}
