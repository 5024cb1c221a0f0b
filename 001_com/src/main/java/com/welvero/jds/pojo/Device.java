package com.welvero.jds.pojo;

/**
 * One row of the "device" table: name is the full device name, rename the label shown in lists.
 */
public class Device {
	private int id;
	/**
	 * The device is looked up by this name in the table.
	 */
	private String name;
	private String gvc;
	/**
	 * May be null; MainActivity's WAN list then shows name instead.
	 */
	private String rename;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGvc() {
		return gvc;
	}

	public void setGvc(String gvc) {
		this.gvc = gvc;
	}

	public String getRename() {
		return rename;
	}

	public void setRename(String rename) {
		this.rename = rename;
	}
}
