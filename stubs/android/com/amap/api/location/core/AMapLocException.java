// Stand-in for the AMap location SDK 1.x's com.amap.api.location.core.AMapLocException (1.x is not served any more).
// The error of an AMapLocation; code 0 means none.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
