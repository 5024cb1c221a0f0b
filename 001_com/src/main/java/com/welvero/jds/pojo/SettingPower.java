/*
 * Holds eight string settings, each with a getter and a setter and no other logic. Every field
 * starts as null, and the setters accept any value, null included. Unlike ResponseBean, this class
 * is not Serializable.
 */
package com.welvero.jds.pojo;

/**
 * Each accessor reads or writes only its own field, so setting one value never changes another.
 */
public class SettingPower {
	private String sleepPower;
	private String leftrightPower;
	private String upDownPower;
	private String muntPower;
	private String jieNengPower;
	private String jingHuaPower;
	private String refrashPower;
	/**
	 * This field is separate from jieNengPower: setting either one leaves the other as it was.
	 */
	private String jieNengRunPower;
	
	public String getSleepPower() {
		return sleepPower;
	}
	public void setSleepPower(String sleepPower) {
		this.sleepPower = sleepPower;
	}
	public String getLeftrightPower() {
		return leftrightPower;
	}
	public void setLeftrightPower(String leftrightPower) {
		this.leftrightPower = leftrightPower;
	}
	public String getUpDownPower() {
		return upDownPower;
	}
	public void setUpDownPower(String upDownPower) {
		this.upDownPower = upDownPower;
	}
	public String getMuntPower() {
		return muntPower;
	}
	public void setMuntPower(String muntPower) {
		this.muntPower = muntPower;
	}
	public String getJieNengPower() {
		return jieNengPower;
	}
	public void setJieNengPower(String jieNengPower) {
		this.jieNengPower = jieNengPower;
	}
	public String getJingHuaPower() {
		return jingHuaPower;
	}
	public void setJingHuaPower(String jingHuaPower) {
		this.jingHuaPower = jingHuaPower;
	}
	public String getRefrashPower() {
		return refrashPower;
	}
	public void setRefrashPower(String refrashPower) {
		this.refrashPower = refrashPower;
	}
	public String getJieNengRunPower() {
		return jieNengRunPower;
	}
	public void setJieNengRunPower(String jieNengRunPower) {
		this.jieNengRunPower = jieNengRunPower;
	}
}
