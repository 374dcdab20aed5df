// Stand-in for the AMap (高德) location SDK's com.amap.api.location.AMapLocationListener, which is
// not served here. The provider callbacks come from android.location.LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
