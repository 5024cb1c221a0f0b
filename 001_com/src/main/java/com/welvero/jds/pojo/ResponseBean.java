/*
 * Holds a device status reply as plain strings: one private field per value, each with a matching
 * getter and setter, and no logic of its own. Every field starts as null, and each setter stores
 * whatever it gets, null or empty text included, with no check or conversion. Turning values such
 * as degrees or remaining time into numbers is left to whoever reads them. Only strings are held,
 * so default Java serialization covers the whole object.
 */
package com.welvero.jds.pojo;

import java.io.Serializable;

public class ResponseBean implements Serializable{
	/**
	 * Kept at 1 so that copies written before fields were added still deserialize; changing it
	 * makes stored or sent copies of the old form fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every reply field uses the hs prefix except refreshtime, while the setters ServiceRquest
	 * calls on RequestBean use an hc prefix instead.
	 */
	private String hscommandtype;
	private String hspoweronoff;
	private String hsfrequency;
	/**
	 * Fault codes are kept as text exactly as received, and no list of valid codes is checked
	 * here.
	 */
	private String hsfaultcodeofindoor;
	private String hsfaultcodeofoutdoor;
	private String hsrunmode;
	private String hsrunwindspeed;
	private String hssleep;
	/**
	 * Degrees are held as text, so no range or unit is enforced, and comparing two of them as
	 * strings does not order them by value: "9" sorts after "25".
	 */
	private String hssetdegree;
	private String hsdegreeofindoor;
	private String hsdegreeofoutdoor;
	private String hsairdoorleftright;
	private String hsairdoorupdown;
	private String hshigheffect;
	private String hsmute;
	private String hsdualmodeswitch;
	private String hsscheduleon;
	private String hsscheduleoff;
	/**
	 * The remaining time is split over two independent fields, and nothing ties them together, so
	 * a writer must set both and a reader must read both, e.g. 1 and 30.
	 */
	private String hslefttimehours;
	private String hslefttimeminutes;
	private String hsairfresh;//新风
	private String hssavepower;
	private String hspresetenable;//预设是否可用
	private String hspresetflag;//预设标志
	private String hspresetno;//预设数值
	private String hsbusyflag;//空调正在处理命令
	private String hsdefrost;//除霜
	private String hspreventcoldair;//防冷风
	private String hsremoveresheat;//除余热
	private String hsremoverescold;//除余冷
	/**
	 * No time format is imposed; the getter returns exactly the string the setter last received.
	 */
	private String refreshtime;//更新时间
	
	/**
	 * The accessors do not follow field order, but each field still has exactly one getter and one
	 * setter.
	 */
	public String getHsdefrost() {
		return hsdefrost;
	}
	public void setHsdefrost(String hsdefrost) {
		this.hsdefrost = hsdefrost;
	}
	public String getHspreventcoldair() {
		return hspreventcoldair;
	}
	public void setHspreventcoldair(String hspreventcoldair) {
		this.hspreventcoldair = hspreventcoldair;
	}
	public String getHsremoveresheat() {
		return hsremoveresheat;
	}
	public void setHsremoveresheat(String hsremoveresheat) {
		this.hsremoveresheat = hsremoveresheat;
	}
	public String getHsremoverescold() {
		return hsremoverescold;
	}
	public void setHsremoverescold(String hsremoverescold) {
		this.hsremoverescold = hsremoverescold;
	}
	public String getRefreshtime() {
		return refreshtime;
	}
	public void setRefreshtime(String refreshtime) {
		this.refreshtime = refreshtime;
	}
	public String getHssavepower() {
		return hssavepower;
	}
	public String getHsbusyflag() {
		return hsbusyflag;
	}
	public void setHsbusyflag(String hsbusyflag) {
		this.hsbusyflag = hsbusyflag;
	}
	public String getHspresetno() {
		return hspresetno;
	}
	public void setHspresetno(String hspresetno) {
		this.hspresetno = hspresetno;
	}
	public String getHspresetenable() {
		return hspresetenable;
	}
	public void setHspresetenable(String hspresetenable) {
		this.hspresetenable = hspresetenable;
	}
	/**
	 * This is a static accessor for the constant, so it always returns 1 and is not a property of
	 * any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * This setter sits apart from its getter, and like every setter here it overwrites the field
	 * without checking.
	 */
	public void setHssavepower(String hssavepower) {
		this.hssavepower = hssavepower;
	}
	public String getHspresetflag() {
		return hspresetflag;
	}
	public void setHspresetflag(String hspresetflag) {
		this.hspresetflag = hspresetflag;
	}
	public String getHscommandtype() {
		return hscommandtype;
	}
	public void setHscommandtype(String hscommandtype) {
		this.hscommandtype = hscommandtype;
	}
	public String getHspoweronoff() {
		return hspoweronoff;
	}
	public void setHspoweronoff(String hspoweronoff) {
		this.hspoweronoff = hspoweronoff;
	}
	public String getHsfrequency() {
		return hsfrequency;
	}
	public void setHsfrequency(String hsfrequency) {
		this.hsfrequency = hsfrequency;
	}
	public String getHsfaultcodeofindoor() {
		return hsfaultcodeofindoor;
	}
	public void setHsfaultcodeofindoor(String hsfaultcodeofindoor) {
		this.hsfaultcodeofindoor = hsfaultcodeofindoor;
	}
	public String getHsfaultcodeofoutdoor() {
		return hsfaultcodeofoutdoor;
	}
	public void setHsfaultcodeofoutdoor(String hsfaultcodeofoutdoor) {
		this.hsfaultcodeofoutdoor = hsfaultcodeofoutdoor;
	}
	public String getHsrunmode() {
		return hsrunmode;
	}
	public void setHsrunmode(String hsrunmode) {
		this.hsrunmode = hsrunmode;
	}
	public String getHsrunwindspeed() {
		return hsrunwindspeed;
	}
	public void setHsrunwindspeed(String hsrunwindspeed) {
		this.hsrunwindspeed = hsrunwindspeed;
	}
	public String getHssleep() {
		return hssleep;
	}
	public void setHssleep(String hssleep) {
		this.hssleep = hssleep;
	}
	public String getHssetdegree() {
		return hssetdegree;
	}
	public void setHssetdegree(String hssetdegree) {
		this.hssetdegree = hssetdegree;
	}
	public String getHsdegreeofindoor() {
		return hsdegreeofindoor;
	}
	public void setHsdegreeofindoor(String hsdegreeofindoor) {
		this.hsdegreeofindoor = hsdegreeofindoor;
	}
	public String getHsdegreeofoutdoor() {
		return hsdegreeofoutdoor;
	}
	public void setHsdegreeofoutdoor(String hsdegreeofoutdoor) {
		this.hsdegreeofoutdoor = hsdegreeofoutdoor;
	}
	public String getHsairdoorleftright() {
		return hsairdoorleftright;
	}
	public void setHsairdoorleftright(String hsairdoorleftright) {
		this.hsairdoorleftright = hsairdoorleftright;
	}
	public String getHsairdoorupdown() {
		return hsairdoorupdown;
	}
	public void setHsairdoorupdown(String hsairdoorupdown) {
		this.hsairdoorupdown = hsairdoorupdown;
	}
	public String getHshigheffect() {
		return hshigheffect;
	}
	public void setHshigheffect(String hshigheffect) {
		this.hshigheffect = hshigheffect;
	}
	public String getHsmute() {
		return hsmute;
	}
	public void setHsmute(String hsmute) {
		this.hsmute = hsmute;
	}
	public String getHsdualmodeswitch() {
		return hsdualmodeswitch;
	}
	public void setHsdualmodeswitch(String hsdualmodeswitch) {
		this.hsdualmodeswitch = hsdualmodeswitch;
	}
	public String getHsscheduleon() {
		return hsscheduleon;
	}
	public void setHsscheduleon(String hsscheduleon) {
		this.hsscheduleon = hsscheduleon;
	}
	public String getHsscheduleoff() {
		return hsscheduleoff;
	}
	public void setHsscheduleoff(String hsscheduleoff) {
		this.hsscheduleoff = hsscheduleoff;
	}
	public String getHslefttimeminutes() {
		return hslefttimeminutes;
	}
	public void setHslefttimeminutes(String hslefttimeminutes) {
		this.hslefttimeminutes = hslefttimeminutes;
	}
	public String getHslefttimehours() {
		return hslefttimehours;
	}
	public void setHslefttimehours(String hslefttimehours) {
		this.hslefttimehours = hslefttimehours;
	}
	public String getHsairfresh() {
		return hsairfresh;
	}
	public void setHsairfresh(String hsairfresh) {
		this.hsairfresh = hsairfresh;
	}
}
