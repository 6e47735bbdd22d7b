/*
 * Turns each GPS fix into a map place. The fix is kept and sent to GPSOffsetHandler. Either
 * answer, the shifted point or the raw lon/lat on failure, goes through the same path, which moves
 * the map, broadcasts the place and uploads one GPSPoint. setGisLogic must be called before the
 * first answer arrives while bound, or the map update hits a null gisLogic.
 */
package com.drarazo.pta.traffic;

import android.location.Location;
import android.os.Looper;

import com.drarazo.pta.Protocol.Navigation.GPSOffsetHandler;
import com.drarazo.pta.Protocol.Navigation.GPSPoint;
import com.drarazo.pta.Protocol.Navigation.GPSPointHandler;
import com.drarazo.pta.Protocol.Navigation.IGPSOffsetView;
import com.drarazo.pta.Protocol.Navigation.IGPSPointView;
import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.GpsLocationMaster;
import com.drarazo.pta.gis.SimpleLocationMaster;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.util.Collections;

public interface LocationMaster {

	/**
	 * Follows the user: listens to the GPS, has the server shift each fix onto the map's
	 * coordinates (GPSOffsetHandler; the fix as it is when that fails), and hands the place to the
	 * map (TrafficLogic) and to the screens that listen (GpsLocationMaster), and uploads it
	 * (GPSPointHandler).
	 */
	class LocationLogic extends SimpleLocationMaster.SimpleLocationLogic implements IGPSOffsetView, IGPSPointView {
		static final String TAG = LocationLogic.class.getSimpleName();

		private final PtaActivity mActivity;
		private TrafficMaster.TrafficLogic gisLogic;
		/**
		 * The latest fix, read when its offset answer arrives, both for the upload time and for
		 * the failure fallback.
		 */
		private Location fix;

		public LocationLogic(PtaActivity activity) {
			super(activity);
			mActivity = activity;
		}

		public void setGisLogic(TrafficMaster.TrafficLogic gisLogic) {
			this.gisLogic = gisLogic;
		}

		@Override
		public void onLocationChanged(Location location) {
			fix = location;
			// A new handler is made for each fix, with its callbacks on the main looper so the map
			// is touched from the UI thread.
			new GPSOffsetHandler(this, Looper.getMainLooper()).offsetGPS(location.getLongitude(), location.getLatitude(),
					GPSOffsetHandler.GPS_OFFSET);
		}

		@Override
		public void offsetGPSLocationSuccess(Point point) {
			// bound comes from SimpleLocationLogic; while it is false the answer is dropped, so
			// nothing is drawn, broadcast or uploaded.
			if (!bound) {
				return;
			}
			gisLogic.updateLocation(new com.esri.core.geometry.Point(point.x, point.y));
			GpsLocationMaster.GpsLocationBroadCastLogic.send(mActivity, point.x, point.y);
			GPSPoint gpsPoint = new GPSPoint();
			gpsPoint.setX(point.x);
			gpsPoint.setY(point.y);
			gpsPoint.setT(fix.getTime());
			// One point is uploaded per fix, for the activity's cuid.
			new GPSPointHandler(this).submitGPSLocation(mActivity.cuid, Collections.singletonList(gpsPoint));
		}

		@Override
		public void offsetGPSLocationFailed(int errCode) {
			PtaDebug.e(TAG, "offset failed: " + errCode);
			// The raw longitude and latitude take the shifted point's place, so the map and the
			// upload still go ahead, unshifted.
			offsetGPSLocationSuccess(new Point(fix.getLongitude(), fix.getLatitude()));
		}

		@Override
		public void submitGPSPointsSuccess(GPSPoint point) {
		}

		@Override
		public void submitGPSPointsFailed(int errCode) {
			// Upload failures are only logged, and the point is not sent again.
			PtaDebug.e(TAG, "upload failed: " + errCode);
		}

	}
}
