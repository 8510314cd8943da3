// Stand-in for the Baidu location SDK's BDLocation: a located address, as handed to a BDLocationListener.
package com.baidu.location;

public class BDLocation {
	private final String addrStr;

	public BDLocation(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
