/*
 * Holds one order's full details as strings, including start and end coordinates, price, mileage
 * and service flags. Most fields have a getter and setter that pass values through unchanged.
 * phone, endlinkman and endlinkphone have getters only, so Java callers can read them but cannot
 * assign them through this class. Numeric values such as coordinates, price and mile are never
 * converted here. Each consumer parses them and must handle null, which Double.parseDouble rejects
 * with a NullPointerException.
 */
package com.ry.tlogistics.app.io.model;

public class OrderDetails {
	
	private String starttime;
	/**
	 * endlat and endlng go with startlat and startlng, and all four are strings, so any distance
	 * or map work needs each one converted.
	 */
	private String endlat;
	private String status;
	private String startlat;
	private String vehmode;
	private String goodsname;
	private String id;
	private String startlng;
	private String price;
	private String startaddr;
	/**
	 * needreceipt and needcarry are strings, not booleans, so the class places no limit on the
	 * values they hold.
	 */
	private String needreceipt;
	private String needcarry;
	private String name;
	private String mile;
	private String endaddr;
	/**
	 * Spelled fellowpeople here, while HistoryOrderDetail and HistoryOrders use followpeople, so
	 * code that copies between these classes must map this field by hand.
	 */
	private String fellowpeople;
	private String endlng;
	// 发货人电话、收货人及其电话（进行中订单详情拨打电话用）
	private String phone;
	private String endlinkman;
	private String endlinkphone;
	
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndlat() {
		return endlat;
	}
	public void setEndlat(String endlat) {
		this.endlat = endlat;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStartlat() {
		return startlat;
	}
	public void setStartlat(String startlat) {
		this.startlat = startlat;
	}
	public String getVehmode() {
		return vehmode;
	}
	public void setVehmode(String vehmode) {
		this.vehmode = vehmode;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStartlng() {
		return startlng;
	}
	public void setStartlng(String startlng) {
		this.startlng = startlng;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getStartaddr() {
		return startaddr;
	}
	public void setStartaddr(String startaddr) {
		this.startaddr = startaddr;
	}
	public String getNeedreceipt() {
		return needreceipt;
	}
	public void setNeedreceipt(String needreceipt) {
		this.needreceipt = needreceipt;
	}
	public String getNeedcarry() {
		return needcarry;
	}
	public void setNeedcarry(String needcarry) {
		this.needcarry = needcarry;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMile() {
		return mile;
	}
	public void setMile(String mile) {
		this.mile = mile;
	}
	public String getEndaddr() {
		return endaddr;
	}
	public void setEndaddr(String endaddr) {
		this.endaddr = endaddr;
	}
	public String getFellowpeople() {
		return fellowpeople;
	}
	public void setFellowpeople(String fellowpeople) {
		this.fellowpeople = fellowpeople;
	}
	public String getEndlng() {
		return endlng;
	}
	public void setEndlng(String endlng) {
		this.endlng = endlng;
	}
	
	public String getPhone() {
		return phone;
	}
	public String getEndlinkman() {
		return endlinkman;
	}
	public String getEndlinkphone() {
		return endlinkphone;
	}
}
