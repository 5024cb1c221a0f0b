/*
 * Holds one device command as string fields, and toJson writes them by hand into a JSON object in
 * a fixed key order. Values are appended without quotes, so a field set to "0" comes out as the
 * number 0 and an unset field comes out as null. getHcbuttonsn is the only getter that supplies a
 * default. It turns null or empty into "0" and stores that value back, so hcbuttonsn never prints
 * as null. Callers set the fields they need with setters and then send toJson's output.
 */
package com.welvero.jds.pojo;

import java.io.Serializable;

public class RequestBean implements Serializable {
	/**
	 * Fixed version id for Java serialization of this Serializable class.
	 */
	private static final long serialVersionUID = 1L;

	private String hccommandtype;//指令类型
	private String hcpoweronoff;//开关机控制
	/**
	 * Like every field here, this holds the value as text and is inserted into toJson without
	 * quotes.
	 */
	private String hcsetmode;
	private String hcsetwindspeed;//风速的控制
	private String hcsetdegree;
	private String hcairdoorleftright;//风向左右摆动
	private String hcairdoorupdown;//风向上下摆动
	private String hcsleep;//睡眠
	private String hcmute;//伴音
	private String hchigheffect;//高效
	private String hcdualmodeswitch;
	private String hcscheduleon;//预约开
	private String hcscheduleoff;//预约关
	private String hclefttimeminutes;//剩余的分钟
	private String hclefttimehours;//剩余的小时
	private String hcairfresh;//换新风开关
	/**
	 * The only field whose getter replaces a missing value with "0".
	 */
	private String hcbuttonsn;
	private String hcsavepower;
	private String hcpresetno;
	private String hcpresetflag;
	private String hcpresetenable;
	private String hcautoset;
	/**
	 * Emitted as the last key in toJson.
	 */
	private String hcunbindall;
	
	public String getHcunbindall() {
		return hcunbindall;
	}

	public void setHcunbindall(String hcunbindall) {
		this.hcunbindall = hcunbindall;
	}

	public String getHcautoset() {
		return hcautoset;
	}

	public void setHcautoset(String hcautoset) {
		this.hcautoset = hcautoset;
	}

	public String getHcpresetenable() {
		return hcpresetenable;
	}

	public void setHcpresetenable(String hcpresetenable) {
		this.hcpresetenable = hcpresetenable;
	}

	public void setHcpresetno(String hcpresetno) {
		this.hcpresetno = hcpresetno;
	}

	public String getHcpresetno() {
		return hcpresetno;
	}

	public String getHcpresetflag() {
		return hcpresetflag;
	}

	public void setHcpresetflag(String hcpresetflag) {
		this.hcpresetflag = hcpresetflag;
	}

	public String getHcsavepower() {
		return hcsavepower;
	}

	public void setHcsavepower(String hcsavepower) {
		this.hcsavepower = hcsavepower;
	}

	public String getHcbuttonsn() {
		// Writing the default back into the field means later reads see "0" even before a setter
		// is called.
		if(hcbuttonsn==null||hcbuttonsn.equals("")){
			hcbuttonsn="0";
		}
		return hcbuttonsn;
	}

	public void setHcbuttonsn(String hcbuttonsn) {
		this.hcbuttonsn = hcbuttonsn;
	}
	
	public String getHccommandtype() {
		return hccommandtype;
	}

	public void setHccommandtype(String hccommandtype) {
		this.hccommandtype = hccommandtype;
	}

	public String getHcpoweronoff() {
		return hcpoweronoff;
	}

	public void setHcpoweronoff(String hcpoweronoff) {
		this.hcpoweronoff = hcpoweronoff;
	}

	public String getHcsetmode() {
		return hcsetmode;
	}

	public void setHcsetmode(String hcsetmode) {
		this.hcsetmode = hcsetmode;
	}

	public String getHcsetwindspeed() {
		return hcsetwindspeed;
	}

	public void setHcsetwindspeed(String hcsetwindspeed) {
		this.hcsetwindspeed = hcsetwindspeed;
	}

	public String getHcsetdegree() {
		return hcsetdegree;
	}

	public void setHcsetdegree(String hcsetdegree) {
		this.hcsetdegree = hcsetdegree;
	}

	public String getHcairdoorleftright() {
		return hcairdoorleftright;
	}

	public void setHcairdoorleftright(String hcairdoorleftright) {
		this.hcairdoorleftright = hcairdoorleftright;
	}

	public String getHcairdoorupdown() {
		return hcairdoorupdown;
	}

	public void setHcairdoorupdown(String hcairdoorupdown) {
		this.hcairdoorupdown = hcairdoorupdown;
	}

	public String getHcsleep() {
		return hcsleep;
	}

	public void setHcsleep(String hcsleep) {
		this.hcsleep = hcsleep;
	}

	public String getHcmute() {
		return hcmute;
	}

	public void setHcmute(String hcmute) {
		this.hcmute = hcmute;
	}

	public String getHchigheffect() {
		return hchigheffect;
	}

	public void setHchigheffect(String hchigheffect) {
		this.hchigheffect = hchigheffect;
	}

	public String getHcdualmodeswitch() {
		return hcdualmodeswitch;
	}

	public void setHcdualmodeswitch(String hcdualmodeswitch) {
		this.hcdualmodeswitch = hcdualmodeswitch;
	}

	public String getHcscheduleon() {
		return hcscheduleon;
	}

	public void setHcscheduleon(String hcscheduleon) {
		this.hcscheduleon = hcscheduleon;
	}

	public String getHcscheduleoff() {
		return hcscheduleoff;
	}

	public void setHcscheduleoff(String hcscheduleoff) {
		this.hcscheduleoff = hcscheduleoff;
	}

	public String getHclefttimeminutes() {
		return hclefttimeminutes;
	}

	public void setHclefttimeminutes(String hclefttimeminutes) {
		this.hclefttimeminutes = hclefttimeminutes;
	}

	public String getHclefttimehours() {
		return hclefttimehours;
	}

	public void setHclefttimehours(String hclefttimehours) {
		this.hclefttimehours = hclefttimehours;
	}

	public String getHcairfresh() {
		return hcairfresh;
	}

	public void setHcairfresh(String hcairfresh) {
		this.hcairfresh = hcairfresh;
	}

	/**
	 * Leaves every field null, so toJson prints null for each one except hcbuttonsn, which prints
	 * 0.
	 */
	public RequestBean() {

	}

	/**
	 * The arguments are positional, and their order differs from the field order, since
	 * hcsavepower comes between hcmute and hchigheffect. Callers must follow this parameter list
	 * exactly.
	 */
	public RequestBean(String hccommandtype, String hcpoweronoff,
			String hcsetmode, String hcsetwindspeed, String hcsetdegree,
			String hcairdoorleftright, String hcairdoorupdown, String hcsleep,
			String hcmute, String hcsavepower, String hchigheffect,
			String hcdualmodeswitch, String hcscheduleon, String hcscheduleoff,
			String hclefttimeminutes, String hclefttimehours,
			String hcairfresh, String hcbuttonsn, String hcpresetno, 
			String hcpresetflag, String hcpresetenable, String hcautoset,
			String hcunbindall) {
		this.hccommandtype = hccommandtype;
		this.hcpoweronoff = hcpoweronoff;
		this.hcsetmode = hcsetmode;
		this.hcsetwindspeed = hcsetwindspeed;
		this.hcsetdegree = hcsetdegree;
		this.hcairdoorleftright = hcairdoorleftright;
		this.hcairdoorupdown = hcairdoorupdown;
		this.hcsleep = hcsleep;
		this.hcmute = hcmute;
		this.hchigheffect = hchigheffect;
		this.hcdualmodeswitch = hcdualmodeswitch;
		this.hcscheduleon = hcscheduleon;
		this.hcscheduleoff = hcscheduleoff;
		this.hclefttimeminutes = hclefttimeminutes;
		this.hclefttimehours = hclefttimehours;
		this.hcairfresh = hcairfresh;
		this.hcbuttonsn = hcbuttonsn;
		this.hcsavepower = hcsavepower;
		this.hcpresetno = hcpresetno;
		this.hcpresetflag = hcpresetflag;
		this.hcpresetenable = hcpresetenable;
		this.hcautoset = hcautoset;	
		this.hcunbindall = hcunbindall;
	}


	/**
	 * 返回json数据
	 * @return
	 */
	public String toJson() {
		// Each value is inserted raw. The output is valid JSON only when every set value is
		// already a JSON token, such as a plain number.
		StringBuffer json = new StringBuffer();
		json.append("{");
		json.append("\"hccommandtype\":" + this.getHccommandtype());
		json.append(",\"hcpoweronoff\":" + this.getHcpoweronoff());
		json.append(",\"hcsetmode\":" + this.getHcsetmode());
		json.append(",\"hcsetwindspeed\":" + this.getHcsetwindspeed());
		json.append(",\"hcsetdegree\":" + this.getHcsetdegree());
		json.append(",\"hcairdoorleftright\":" + this.getHcairdoorleftright());
		json.append(",\"hcairdoorupdown\":" + this.getHcairdoorupdown());
		json.append(",\"hcsleep\":" + this.getHcsleep());
		json.append(",\"hcmute\":" + this.getHcmute());
		// hcsavepower is written after hcmute, matching the constructor order rather than the
		// field order.
		json.append(",\"hcsavepower\":" + this.getHcsavepower());
		json.append(",\"hchigheffect\":" + this.getHchigheffect());
		json.append(",\"hcdualmodeswitch\":" + this.getHcdualmodeswitch());
		json.append(",\"hcscheduleon\":" + this.getHcscheduleon());
		json.append(",\"hcscheduleoff\":" + this.getHcscheduleoff());
		json.append(",\"hclefttimeminutes\":" + this.getHclefttimeminutes());
		json.append(",\"hclefttimehours\":" + this.getHclefttimehours());
		json.append(",\"hcairfresh\":" + this.getHcairfresh());
		// Goes through the defaulting getter, so this key is 0 even when never set.
		json.append(",\"hcbuttonsn\":" + this.getHcbuttonsn());
		// hcpresetflag is written before hcpresetno, the reverse of the field order.
		json.append(",\"hcpresetflag\":" + this.getHcpresetflag());
		json.append(",\"hcpresetno\":" + this.getHcpresetno());
		json.append(",\"hcpresetenable\":" + this.getHcpresetenable());
		json.append(",\"hcautoset\":" + this.getHcautoset());
		json.append(",\"hcunbindall\":" + this.getHcunbindall());
		json.append("}");
		return json.toString();
	}

	/**
	 * Prints a sample command. The fields left unset show how defaults appear: the output ends
	 * with
	 * "hcbuttonsn":0,"hcpresetflag":null,"hcpresetno":null,"hcpresetenable":null,"hcautoset":1,"hcunbindall":null.
	 */
	public static void main(String[] args) {
		RequestBean b = new RequestBean();
		b.setHccommandtype("0");
		b.setHcpoweronoff("0");
		b.setHcsetmode("1");
		b.setHcsetwindspeed("2");
		b.setHcsetdegree("2");
		b.setHcairdoorleftright("2");
		b.setHcairdoorupdown("1");
		b.setHcsleep("1");
		b.setHcmute("0");
		b.setHcsavepower("0");
		b.setHchigheffect("3");
		b.setHcdualmodeswitch("4");
		b.setHcscheduleon("0");
		b.setHcscheduleoff("1");
		b.setHclefttimeminutes("10");
		b.setHclefttimehours("2");
		b.setHcairfresh("1");
		b.setHcautoset("1");

		System.out.println(b.toJson());
	}
}
