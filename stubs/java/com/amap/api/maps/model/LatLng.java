// Stand-in for the AMap (高德) map SDK's com.amap.api.maps.model.LatLng, which is not served here.
package com.amap.api.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
