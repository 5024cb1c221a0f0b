package com.beltenor.base.android.packet;

import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.pakects.TopBaseIQ;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The user's bound devices: the request (GET to the server, namespace ...basic#user#devicesinfo,
 * or ...#user#devicesinfo_state for their presence too) and the answer, one
 * &lt;device deviceid="" name="" type="tv" status="online"/&gt; each (name is the user's roster
 * name of the device, status only in the _state answer).
 */
public class IgrsDeviceList extends TopBaseIQ {
	private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

	/**
	 * ns picks the plain or the _state request. The provider passes in the answer's own namespace,
	 * so the two kinds of answer stay apart.
	 */
	public IgrsDeviceList(String ns) {
		super(null, "query", ns);
		setType(Type.GET);
	}

	public List<DeviceInfo> getDeviceList() {
		return deviceList;
	}

	public void addDevice(DeviceInfo device) {
		deviceList.add(device);
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		// The list is empty in a request, so the GET goes out as an empty query.
		for (DeviceInfo d : deviceList) {
			sb.append("<device deviceid=\"").append(StringUtils.escapeForXML(d.deviceid)).append('"');
			if (d.name != null)
				sb.append(" name=\"").append(StringUtils.escapeForXML(d.name)).append('"');
			// type and status are enum values, written by name and not escaped.
			if (d.type != null)
				sb.append(" type=\"").append(d.type).append('"');
			if (d.status != null)
				sb.append(" status=\"").append(d.status).append('"');
			sb.append("/>");
		}
		return sb.toString();
	}
}
