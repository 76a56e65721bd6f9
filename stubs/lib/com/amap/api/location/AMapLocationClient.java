// Stand-in for the AMap location SDK's client (a location service): called members only. The fix
// it reports comes from the system properties obvera.location.lat and obvera.location.lon; with
// either unset, or without a location permission, it reports a failure code instead. Results are
// delivered on the main thread, the first two seconds after the start (a fix takes time), one per
// start when the option asks for a single fix, otherwise every two seconds until stopped.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long INTERVAL_MS = 2000;

    private Context mContext;
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    private Runnable mLocateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            if (mOption.isOnceLocation()) {
                mStarted = false;
            } else {
                mHandler.postDelayed(this, INTERVAL_MS);
            }
            if (mListener != null) {
                mListener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        if (!mStarted) {
            mStarted = true;
            mHandler.postDelayed(mLocateRunnable, INTERVAL_MS);
        }
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mLocateRunnable);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private AMapLocation locate() {
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
        String lat = System.getProperty("obvera.location.lat");
        String lon = System.getProperty("obvera.location.lon");
        if (lat == null || lon == null) {
            return new AMapLocation("lbs", AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
        AMapLocation location = new AMapLocation("lbs", AMapLocation.LOCATION_SUCCESS);
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lon));
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
