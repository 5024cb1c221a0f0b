package com.beltenor.base.android.factory;

/**
 * <p>
 * <p>
 *Igrs3GConfigurition.java
 * </p>
 * 3G环境下所需要的基本登录信息，此类构造方法必须要传入
 * 
 */
public class Igrs3GConfigurition {

	private String connUserName;		//用户登录服务器的用户名
	public String getConnUserName() {
		return connUserName;
	}

	public String getConnPassword() {
		return connPassword;
	}

	public String getConnResource() {
		return connResource;
	}

	public String getConnDeviceUserName() {
		return connDeviceUserName;
	}

	public String getConnDevicePassword() {
		return connDevicePassword;
	}
	
	public String getConnDeviceResource() {
		return connDeviceResource;
	}

	public boolean isUsrLoginStatus() {
		return usrLoginStatus;
	}

	public boolean isDeviceLoginStatus() {
		return deviceLoginStatus;
	}

	private String connPassword;		//用户登录服务器的密码
	private String connResource;		//用户登录服务器的resource
	
	private String connDeviceUserName;		//设备登录服务器的用户名
	private String connDevicePassword;		//设备登录服务器的密码
	private String connDeviceResource;		//设备登录服务器的resource
	
	/**
	 * Both flags default to false, but the constructor always overwrites them with the values
	 * passed in.
	 */
	private boolean usrLoginStatus = false;		//控制用户是否登录
	private boolean deviceLoginStatus = false;		//控制设备是否登录
	
	/**
	 * Igrs3GConfigurition 构造方法
	 * @param connUserName		用户登录服务器的用户名
	 * @param connPassword		用户登录服务器的密码
	 * @param connResource		用户登录服务器的resource
	 * @param connDeviceUserName	设备登录服务器的用户名
	 * @param connDevicePassword	设备登录服务器的密码
	 * @param connDeviceResource	设备登录服务器的resource
	 * @param usrLoginStatus		控制用户是否登录
	 * @param deviceLoginStatus		控制设备是否登录
	 */
	public Igrs3GConfigurition(String connUserName, String connPassword,
			String connResource, String connDeviceUserName,
			String connDevicePassword, String connDeviceResource,
			boolean usrLoginStatus, boolean deviceLoginStatus) {
		// Every argument is stored exactly as given, with no null or empty checks.
		super();
		this.connUserName = connUserName;
		this.connPassword = connPassword;
		this.connResource = connResource;
		this.connDeviceUserName = connDeviceUserName;
		this.connDevicePassword = connDevicePassword;
		this.connDeviceResource = connDeviceResource;
		this.usrLoginStatus = usrLoginStatus;
		this.deviceLoginStatus = deviceLoginStatus;
	}
}
