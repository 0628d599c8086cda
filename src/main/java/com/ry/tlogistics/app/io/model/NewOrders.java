/*
 * One row of the new-order list, held as plain strings with getter and setter pairs and no
 * validation, so null or empty values pass through unchanged.
 */
package com.ry.tlogistics.app.io.model;

/**
 * 新单列表项（getneworders 返回的 bills.list）。All values are Strings, as the list shows them
 * as they come.
 */
public class NewOrders {

	/**
	 * Raw identifier text; nothing here checks its form.
	 */
	private String id; //--订单id
	/**
	 * Raw text; no date parsing happens in this class.
	 */
	private String starttime; //--出发时间
	/**
	 * Spelled fellowpeople, as in OrderDetails; MyOrders and the history classes use followpeople.
	 */
	private String fellowpeople; //--随行人员
	private String name; //--下单人的姓名
	/**
	 * Distance in km from the driver to the start point; empty when no location was sent.
	 */
	private String dist; //--距离出发点
	private String startaddr; //--出发地
	private String endaddr; //--目的地
	/**
	 * Route length as text, distinct from dist, which measures from the driver.
	 */
	private String mile; //--里程
	private String price; //--价格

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
	public String getFellowpeople() {
		return fellowpeople;
	}
	public void setFellowpeople(String fellowpeople) {
		this.fellowpeople = fellowpeople;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDist() {
		return dist;
	}
	public void setDist(String dist) {
		this.dist = dist;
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

}
