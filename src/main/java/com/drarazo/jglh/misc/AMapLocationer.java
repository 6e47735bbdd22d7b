/*
 * Merges GPS and network location callbacks from the AMap LocationManagerProxy into one feed for
 * named listeners. Two internal listeners are registered. The GPS one stamps lastGPSUpdateTime on
 * every callback and forwards it. The network one forwards only when canUseNetwork says GPS has
 * been silent longer than GPS_TIMEOUT, so network fixes fill gaps instead of interleaving with
 * live GPS. startUpdateLocation obtains the manager asynchronously on a Handler,
 * stopUpdateLocation undoes both the pending lookup and the registrations, and isStart turns a
 * repeated call to either into a no-op.
 */
package com.drarazo.jglh.misc;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.HashMap;

public class AMapLocationer
{
    public static final String TAG = AMapLocationer.class.getSimpleName();
    /**
     * Milliseconds of GPS silence after which network callbacks are forwarded, compared against
     * wall-clock time in canUseNetwork.
     */
    public static final int GPS_TIMEOUT = 5 * 1000;

    Context context;

    private boolean isStart = false;
    private LocationManagerProxy mAMapLocationManager;
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * When true, both internal listeners drop their callbacks, but GPS callbacks still refresh
     * lastGPSUpdateTime so the network gate stays accurate while paused.
     */
    boolean isPauseLocate = false;

    AMapLocationListener aMapListenerGps;
    AMapLocationListener aMapListenerNetwork;

    /**
     * Subscribers keyed by name; putting an existing name replaces the earlier listener, and
     * HashMap iteration gives no fixed delivery order.
     */
    HashMap<String, AMapLocationListener> aMapLocationListenerMap;

    /**
     * Wall-clock time of the last GPS callback of any kind; starting at 0 means the network gate
     * is open until GPS reports for the first time.
     */
    long lastGPSUpdateTime = 0;

    public AMapLocationer(Context context) {
        super();
        lastGPSUpdateTime = 0;
        this.context = context;
        aMapLocationListenerMap = new HashMap<String, AMapLocationListener>();
        aMapListenerGps = new AMapLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Every GPS callback, including status and provider changes, counts as GPS
                // activity and pushes back the network gate.
                lastGPSUpdateTime = System.currentTimeMillis();
                if (!isPauseLocate) {
                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
                        aMapLocationListener.onLocationChanged(location);
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                lastGPSUpdateTime = System.currentTimeMillis();
                if (!isPauseLocate) {
                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
                        aMapLocationListener.onProviderDisabled(provider);
                    }
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                lastGPSUpdateTime = System.currentTimeMillis();
                if (!isPauseLocate) {
                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
                        aMapLocationListener.onProviderEnabled(provider);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                lastGPSUpdateTime = System.currentTimeMillis();
                if (!isPauseLocate) {
                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {

                        aMapLocationListener.onStatusChanged(provider, status, extras);
                    }
                }
            }

            @Override
            public void onLocationChanged(AMapLocation loc) {
                lastGPSUpdateTime = System.currentTimeMillis();
                if (!isPauseLocate) {
                    DebugHelper.d(TAG, "use GPS locating: lastGPSUpdateTime " + lastGPSUpdateTime + " , curr:" + System.currentTimeMillis()
                            + " : " + loc.getLongitude() + "," + loc.getLatitude());
                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
                        aMapLocationListener.onLocationChanged(loc);
                    }
                }
            }

        };
        aMapListenerNetwork = new AMapLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Network data is passed on only while GPS has been quiet; see canUseNetwork.
                if (!isPauseLocate && canUseNetwork()) {
                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
                        aMapLocationListener.onLocationChanged(location);
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                if (!isPauseLocate && canUseNetwork()) {
                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
                        aMapLocationListener.onProviderDisabled(provider);
                    }
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                if (!isPauseLocate && canUseNetwork()) {
                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
                        aMapLocationListener.onProviderEnabled(provider);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (!isPauseLocate && canUseNetwork()) {
                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
                        aMapLocationListener.onStatusChanged(provider, status, extras);
                    }
                }
            }

            @Override
            public void onLocationChanged(AMapLocation loc) {
                if (!isPauseLocate && canUseNetwork()) {
                    DebugHelper.d(TAG, "use network locating: lastGPSUpdateTime " + lastGPSUpdateTime + " , curr:" + System.currentTimeMillis()
                            + " : " + loc.getLongitude() + "," + loc.getLatitude());

                    for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
                        aMapLocationListener.onLocationChanged(loc);
                    }
                }
            }

        };
    }

    /**
     * Example: last GPS callback at t=10,000 ms; at t=14,000 the gap is 4,000, not over 5,000, so
     * network is suppressed; at t=16,000 the gap is 6,000 and network passes. A gap of exactly
     * 5,000 still suppresses because the test is strict.
     */
    protected boolean canUseNetwork()
    {
        return (System.currentTimeMillis() - lastGPSUpdateTime) > GPS_TIMEOUT;
    }

    /**
     * Package-private toggle read by both internal listeners; it leaves the provider registrations
     * in place.
     */
    void setPauseLocate(boolean isPauseLocate) {
        this.isPauseLocate = isPauseLocate;

    }

    public void addAMapLocationListener(String aMapLocationListenerName, AMapLocationListener aMapLocationListener)
    {
        aMapLocationListenerMap.put(aMapLocationListenerName, aMapLocationListener);
    }

    public void removeAMapLocationListener(String aMapLocationListenerName)
    {
        aMapLocationListenerMap.remove(aMapLocationListenerName);
    }

    /**
     * Cancels a manager lookup still waiting on the Handler, then unregisters both internal
     * listeners; does nothing unless startUpdateLocation ran since the last stop.
     */
    public void stopUpdateLocation()
    {
        if (isStart)
        {
            isStart = false;
            DebugHelper.d(TAG, "--> stopUpdateLocation");
            if (mHandler != null)
            {
                // Removing the pending runnable keeps a delayed lookup from registering listeners
                // after the stop.
                mHandler.removeCallbacks(mRunnable);
                mHandler = null;
                mRunnable = null;
            }
            if (mAMapLocationManager != null)
            {
                mAMapLocationManager.removeUpdates(aMapListenerGps);
                mAMapLocationManager.removeUpdates(aMapListenerNetwork);
                mAMapLocationManager = null;
            }
        }
    }

    /**
     * Defers the manager lookup by 10 ms on a Handler bound to the calling thread's Looper, so
     * this must be called from a thread that has one, such as the main thread.
     */
    public void startUpdateLocation()
    {
        if (!isStart)
        {
            isStart = true;
            DebugHelper.d(TAG, "startUpdateLocation called");
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {

                @Override
                public void run()
                {
                    DebugHelper.d(TAG, "get AMapLocationManager");
                    // If getInstance yields null the runnable reposts itself every 50 ms until a
                    // manager is returned.
                    mAMapLocationManager = LocationManagerProxy.getInstance(context);
                    if (mAMapLocationManager == null)
                    {
                        // retry until the location manager is available
                        handler.postDelayed(this, 50);
                    } else {
                        DebugHelper.d(TAG, "setup LocationManager");
                        // Both providers are requested with 1000 as the time argument and 1 as the
                        // distance argument, so the two streams run side by side and the internal
                        // listeners decide which one reaches subscribers.
                        mAMapLocationManager.requestLocationData("gps", 1000, 1, aMapListenerGps);
                        mAMapLocationManager.requestLocationData("network", 1000, 1, aMapListenerNetwork);
                        handler.removeCallbacks(this);
                    }

                }
            };
            handler.postDelayed(runnable, 10);
            // Kept so stopUpdateLocation can cancel the lookup if it has not yet run.
            mHandler = handler;
            mRunnable = runnable;

        }
    }

}
