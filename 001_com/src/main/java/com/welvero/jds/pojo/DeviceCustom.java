/*
 * A mutable bean for one preset row. Each air-conditioner setting is kept as the String it is
 * stored as, beside the int keys id and deviceId. id has a setter but no getter, so the bean can
 * carry the row id into a write but cannot hand it back out.
 */
package com.welvero.jds.pojo;

/**
 * One row of the "devicecustom" table: a custom preset (name "1" to "5") of a device.
 */
public class DeviceCustom {
	private int id;
	private int deviceId;
	private String name;
	private String model;
	private String temp;
	/**
	 * The spelling is kept as is; the getters and setters use the same word, and callers must too.
	 */
	private String spleed;
	private String windleftright;
	private String windupdown;
	private String mute;

	public void setId(int id) {
		this.id = id;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getSpleed() {
		return spleed;
	}

	public void setSpleed(String spleed) {
		this.spleed = spleed;
	}

	public String getWindleftright() {
		return windleftright;
	}

	public void setWindleftright(String windleftright) {
		this.windleftright = windleftright;
	}

	public String getWindupdown() {
		return windupdown;
	}

	public void setWindupdown(String windupdown) {
		this.windupdown = windupdown;
	}

	public String getMute() {
		return mute;
	}

	public void setMute(String mute) {
		this.mute = mute;
	}
}
