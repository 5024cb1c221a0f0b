package com.beltenor.base.android.util;

/**
 * A device bound to the user, with its type and presence.
 */
public class DeviceInfo {
	/**
	 * All fields stay null until assigned; only status has a setter.
	 */
	public String name;
	public String deviceid;
	public IgrsType.DeviceType type;
	public IgrsType.DeviceStatus status;

	public void setStatus(IgrsType.DeviceStatus status) {
		this.status = status;
	}
}
