// Stand-in for the Baidu location SDK's LocationClientOption: keeps the options a LocationClient is given.
package com.baidu.location;

/**
 * Stores values that nothing reads; the SDK's options steer its location requests.
 */
public class LocationClientOption {
	boolean openGps, cacheDisabled, poiExtraInfo;
	String addrType, coorType;
	int poiNumber;
	float poiDistance;

	public void setOpenGps(boolean openGps) { this.openGps = openGps; }

	public void setAddrType(String addrType) { this.addrType = addrType; }

	public void setCoorType(String coorType) { this.coorType = coorType; }

	public void disableCache(boolean cacheDisabled) { this.cacheDisabled = cacheDisabled; }

	public void setPoiNumber(int poiNumber) { this.poiNumber = poiNumber; }

	public void setPoiDistance(float poiDistance) { this.poiDistance = poiDistance; }

	public void setPoiExtraInfo(boolean poiExtraInfo) { this.poiExtraInfo = poiExtraInfo; }
}
