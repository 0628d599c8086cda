/*
 * Holds a user profile with identity, audit, image and vehicle fields behind plain getters and
 * setters that do no checking. Most fields are strings that start as null. vehload, vehlen, vehwid
 * and vehhei are doubles that start at 0.0, so an unset dimension looks the same as a real zero.
 * Nothing ties related fields together. Changing vehmodeid leaves vehmode and the dimensions as
 * they were, and auditstatuscode and auditstatus are set independently of each other.
 */
package com.ry.tlogistics.app.io.model;

public class UserInfo {
	private String userid;
	private String name;
	private String gender;
	private String phone;
	private String auditstatuscode;
	private String auditstatus;
	private String brandno;
	private String auditremark;
	private String vehpic;
	private String drvlic;
	private String vehlic;
	private String perpic;
	private String cardpic;
	private String vehmode;
	private String idcard;
	/**
	 * Vehmodes keeps its dimensions as strings, while these are doubles. Copying from a Vehmodes
	 * entry means parsing its text, so "4.2" becomes 4.2.
	 */
	private double vehload;
	private double vehlen;
	private double vehwid;
	private double vehhei;
	private String workstatus;
	/**
	 * Kept as a String here while Vehmodes stores vehmodeid as an int, so matching a user to a
	 * vehicle model needs a conversion, for example "3" against 3.
	 */
	private String vehmodeid;
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAuditstatuscode() {
		return auditstatuscode;
	}
	public void setAuditstatuscode(String auditstatuscode) {
		this.auditstatuscode = auditstatuscode;
	}
	public String getAuditstatus() {
		return auditstatus;
	}
	public void setAuditstatus(String auditstatus) {
		this.auditstatus = auditstatus;
	}
	public String getBrandno() {
		return brandno;
	}
	public void setBrandno(String brandno) {
		this.brandno = brandno;
	}
	public String getAuditremark() {
		return auditremark;
	}
	public void setAuditremark(String auditremark) {
		this.auditremark = auditremark;
	}
	public String getVehpic() {
		return vehpic;
	}
	public void setVehpic(String vehpic) {
		this.vehpic = vehpic;
	}
	public String getDrvlic() {
		return drvlic;
	}
	public void setDrvlic(String drvlic) {
		this.drvlic = drvlic;
	}
	public String getVehlic() {
		return vehlic;
	}
	public void setVehlic(String vehlic) {
		this.vehlic = vehlic;
	}
	public String getPerpic() {
		return perpic;
	}
	public void setPerpic(String perpic) {
		this.perpic = perpic;
	}
	public String getCardpic() {
		return cardpic;
	}
	public void setCardpic(String cardpic) {
		this.cardpic = cardpic;
	}
	public String getVehmode() {
		return vehmode;
	}
	public void setVehmode(String vehmode) {
		this.vehmode = vehmode;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	
	
	public double getVehload() {
		return vehload;
	}
	public void setVehload(double vehload) {
		this.vehload = vehload;
	}
	public double getVehlen() {
		return vehlen;
	}
	public void setVehlen(double vehlen) {
		this.vehlen = vehlen;
	}
	public double getVehwid() {
		return vehwid;
	}
	public void setVehwid(double vehwid) {
		this.vehwid = vehwid;
	}
	public double getVehhei() {
		return vehhei;
	}
	public void setVehhei(double vehhei) {
		this.vehhei = vehhei;
	}
	public String getWorkstatus() {
		return workstatus;
	}
	public void setWorkstatus(String workstatus) {
		this.workstatus = workstatus;
	}
	public String getVehmodeid() {
		return vehmodeid;
	}
	public void setVehmodeid(String vehmodeid) {
		this.vehmodeid = vehmodeid;
	}
	

}
