/*
 * Holds one row of the driver's current orders as plain strings, each with a getter and setter
 * that perform no checks. Any value, null included, is stored and returned unchanged, so display
 * code gets exactly what was parsed.
 */
package com.ry.tlogistics.app.io.model;

/**
 * 进行中订单列表项（getmyorders 返回的 bills）。All values are Strings; the list binds them
 * with no formatting.
 */
public class MyOrders {

	private String id; //--订单id
	/**
	 * Raw text; no date parsing happens in this class.
	 */
	private String starttime; //--出发时间
	/**
	 * Spelled followpeople, as in the history classes, unlike fellowpeople in NewOrders.
	 */
	private String followpeople; //--随行人员
	private String name; //--下单人的姓名
	private String phone; //--电话，下单人的电话
	/**
	 * Distinct from name and phone, which belong to the person who placed the order.
	 */
	private String endlinkman; //--联系人 到达的时候接货人
	private String endlinkphone; //-- 到达的时候接货人的电话
	private String startaddr; //--出发地
	private String endaddr; //--目的地
	/**
	 * Kept as text, so it carries whatever unit or format the answer uses.
	 */
	private String mile; //--里程
	/**
	 * Raw text; no currency or number formatting is applied here.
	 */
	private String price; //--价格
	/**
	 * A status label as the server sends it; this class holds it and does not interpret it.
	 */
	private String status; //--状态

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getFollowpeople() {
		return followpeople;
	}
	public void setFollowpeople(String followpeople) {
		this.followpeople = followpeople;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEndlinkman() {
		return endlinkman;
	}
	public void setEndlinkman(String endlinkman) {
		this.endlinkman = endlinkman;
	}
	public String getEndlinkphone() {
		return endlinkphone;
	}
	public void setEndlinkphone(String endlinkphone) {
		this.endlinkphone = endlinkphone;
	}
	public String getStartaddr() {
		return startaddr;
	}
	public void setStartaddr(String startaddr) {
		this.startaddr = startaddr;
	}
	public String getEndaddr() {
		return endaddr;
	}
	public void setEndaddr(String endaddr) {
		this.endaddr = endaddr;
	}
	public String getMile() {
		return mile;
	}
	public void setMile(String mile) {
		this.mile = mile;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
