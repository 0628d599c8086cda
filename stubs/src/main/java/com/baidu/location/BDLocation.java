// Stand-in for the Baidu location SDK's BDLocation, written for this project.
// It holds one fix as LocationClient delivers it; only the members the app reads are here.
package com.baidu.location;

public class BDLocation {

	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No fix could be had; latitude and longitude are 0. */
	public static final int TypeCriteriaException = 62;
	/** A fix from the network provider. */
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeCriteriaException;
	private double latitude;
	private double longitude;
	private String addrStr;
	private String city;

	public BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The first address line, or null when no address was asked for or found. */
	public String getAddrStr() {
		return addrStr;
	}

	/** The locality of the address, or null when no address was asked for or found. */
	public String getCity() {
		return city;
	}

	void setLocType(int locType) {
		this.locType = locType;
	}

	void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	void setCity(String city) {
		this.city = city;
	}
}
