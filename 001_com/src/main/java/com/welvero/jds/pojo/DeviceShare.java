/*
 * A mutable bean for one timer row: power, mode, temperature and speed are applied at the time
 * given, and shardpower marks whether the timer is armed. id has a setter but no getter.
 */
package com.welvero.jds.pojo;

/**
 * One row of the "deviceshare" table: a timer slot (name "1" to "5") of a device.
 */
public class DeviceShare {
	private int id;
	private String name;
	private int deviceId;
	private String model;
	private String power;//开关 "0"/"1"
	/**
	 * Kept as a String, so it must be parsed before any arithmetic.
	 */
	private String time;//定时时间 毫秒
	private String temp;
	private String spleed;
	/**
	 * An int, unlike the String power, so compare it with 1, not "1".
	 */
	private int shardpower;//1 定时已开启
	private String createtime;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public int getShardpower() {
		return shardpower;
	}

	public void setShardpower(int shardpower) {
		this.shardpower = shardpower;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
