package com.beltenor.base.wan.assets;

/**
 * An account of the portal: name and password on a host (the XMPP domain).
 */
public class AssetUser {
	private String host;
	private String name;
	private String password;
	private String oldPassword;

	/**
	 * The host is fixed at construction. Name and passwords are set later, and null ones are left
	 * out of portal requests.
	 */
	public AssetUser(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
}
