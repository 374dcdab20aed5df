// Stand-in for the AMap (高德) location SDK's com.amap.api.location.AMapLocation, which is not
// served here: a fix handed on from Android's own LocationManager.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
