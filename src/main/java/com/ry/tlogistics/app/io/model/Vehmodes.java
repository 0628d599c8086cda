/*
 * Describes one vehicle model with a name, description, id and size values, each stored and
 * returned unchanged by plain getters and setters.
 */
package com.ry.tlogistics.app.io.model;

/**车型 
 */
public class Vehmodes {

	private String name;//车型
	private String vehwid;//车宽
	private String vehlen;//车长
	private String vehhei;//车高
	/**
	 * The field and its accessors are spelled vheload, unlike the veh prefix on the other fields,
	 * so the bean property is vheload.
	 */
	private String vheload;//载重
	private String vehdesc; //--车型描述
	/**
	 * The only non-string field here. It starts at 0, so 0 can mean either an unset id or a real
	 * one.
	 */
	private int vehmodeid; //--车型ID
	/**
	 * Kept separately; setting vehwid, vehlen or vehhei does not update it.
	 */
	private String vehsize;//车的尺寸
	
	public String getVheload() {
		return vheload;
	}
	public void setVheload(String vheload) {
		this.vheload = vheload;
	}
	public String getVehlen() {
		return vehlen;
	}
	public void setVehlen(String vehlen) {
		this.vehlen = vehlen;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVehwid() {
		return vehwid;
	}
	public void setVehwid(String vehwid) {
		this.vehwid = vehwid;
	}
	public int getVehmodeid() {
		return vehmodeid;
	}
	public void setVehmodeid(int vehmodeid) {
		this.vehmodeid = vehmodeid;
	}
	public String getVehdesc() {
		return vehdesc;
	}
	public void setVehdesc(String vehdesc) {
		this.vehdesc = vehdesc;
	}
	public String getVehsize() {
		return vehsize;
	}
	public void setVehsize(String vehsize) {
		this.vehsize = vehsize;
	}
	public String getVehhei() {
		return vehhei;
	}
	public void setVehhei(String vehhei) {
		this.vehhei = vehhei;
	}
	
	
	
}
