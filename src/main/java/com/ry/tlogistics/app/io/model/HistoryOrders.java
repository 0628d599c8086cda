/*
 * Holds one row of an order list as eleven string fields with plain getters and setters and no
 * other logic. It shares ten fields with HistoryOrderDetail but carries rownum_ where that class
 * has evaluation. Under JavaBeans naming the accessors expose properties named exactly like the
 * fields, including rownum_ with its underscore, so renaming a field or accessor also changes the
 * property name.
 */
package com.ry.tlogistics.app.io.model;

public class HistoryOrders {
	private String status; //--状态
	private String startaddr; 
	private String name; //--下单人的姓名 
	private String endaddr;
	/**
	 * Stored as a string like every other field here, so any paging arithmetic has to parse it
	 * first, and Integer.parseInt throws NumberFormatException on null.
	 */
	private String rownum_; //-- 分页
	private String endlinkman; //--联系人 到达的时候接货人
	private String followpeople; //--随行人员
	private String id; 
	private String endlinkphone;//-- 到达的时候接货人的电话
	private String starttime;
	private String phone; //--电话，下单人的电话
	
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
	public String getRownum_() {
		return rownum_;
	}
	public void setRownum_(String rownum_) {
		this.rownum_ = rownum_;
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
	public String getEndlinkphone() {
		return endlinkphone;
	}
	public void setEndlinkphone(String endlinkphone) {
		this.endlinkphone = endlinkphone;
	}
	
	
}
