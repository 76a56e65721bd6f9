// Stand-in for the AMap location SDK's listener (a location service): called members only.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
