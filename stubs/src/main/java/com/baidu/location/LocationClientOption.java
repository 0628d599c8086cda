// Stand-in for the Baidu location SDK's LocationClientOption, written for this project.
// Only the setters the app calls; coordinate type, notify and kill-process flags are kept but
// change nothing (coordinates are the device's own, with no conversion to gcj02 or bd09).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/**
		 * Only Hight_Accuracy exists here, and the mode changes nothing; the Baidu SDK's enum also
		 * has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan = 0;
	boolean isNeedAddress = false;
	boolean openGps = false;
	boolean locationNotify = false;
	boolean ignoreKillProcess = true;

	public LocationClientOption() {
	}

	LocationClientOption(LocationClientOption other) {
		locationMode = other.locationMode;
		coorType = other.coorType;
		scanSpan = other.scanSpan;
		isNeedAddress = other.isNeedAddress;
		openGps = other.openGps;
		locationNotify = other.locationNotify;
		ignoreKillProcess = other.ignoreKillProcess;
	}

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 1000 ms or more repeats the delivery at that interval; less delivers once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** When true, each fix gets its address and city from android.location.Geocoder. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** When false (the default), the GPS provider is not read and only the network fix is used. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}
}
