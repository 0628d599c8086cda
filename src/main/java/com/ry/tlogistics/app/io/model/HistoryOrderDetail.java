/*
 * Carries the details of one order as eleven string fields, each behind a plain getter and setter
 * that store and return the value unchanged, with no checks or conversion. Every field starts as
 * null and stays null until its setter runs. Compared with HistoryOrders it adds evaluation and
 * lacks rownum_, so moving data between the two can copy only the ten shared fields by name.
 */
package com.ry.tlogistics.app.io.model;

public class HistoryOrderDetail {
	
	private String id; 
	private String phone; //--电话，下单人的电话
	/**
	 * Kept as raw text and never parsed or checked here, so comparing or sorting orders by start
	 * time needs parsing first.
	 */
	private String starttime;
	private String endlinkman; //--联系人 到达的时候接货人
	private String status; //--状态
	private String startaddr; 
	private String name; //--下单人的姓名 
	private String endaddr;
	private String followpeople; //--随行人员
	/**
	 * Null until set, so code showing the evaluation has to handle an order that has none.
	 */
	private String evaluation;//--评价内容
	private String endlinkphone;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndlinkman() {
		return endlinkman;
	}
	public void setEndlinkman(String endlinkman) {
		this.endlinkman = endlinkman;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStartaddr() {
		return startaddr;
	}
	public void setStartaddr(String startaddr) {
		this.startaddr = startaddr;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEndaddr() {
		return endaddr;
	}
	public void setEndaddr(String endaddr) {
		this.endaddr = endaddr;
	}
	public String getFollowpeople() {
		return followpeople;
	}
	public void setFollowpeople(String followpeople) {
		this.followpeople = followpeople;
	}
	public String getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	public String getEndlinkphone() {
		return endlinkphone;
	}
	public void setEndlinkphone(String endlinkphone) {
		this.endlinkphone = endlinkphone;
	}
	
}
