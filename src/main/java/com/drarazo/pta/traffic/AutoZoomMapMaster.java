/*
 * Zooms the map once it has finished loading. initUI finds the map view and starts a timer that
 * posts a message to a handler on the main looper, first after 100 ms and then every 500 ms. The
 * handler reports onLoading until the map is loaded; then it stops the timer, runs autoZoom and
 * hides the loading indicator. autoZoom stores the cached tile layer's resolutions, which
 * zoomToCurrentPoiter and isLimitResolution reuse.
 */
package com.drarazo.pta.traffic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.esri.core.geometry.Point;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.LocalCacheTiledServiceLayer;
import com.drarazo.pta.gis.MochaMapView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.util.Timer;
import java.util.TimerTask;

// 绑定地图控件，自动缩放
public interface AutoZoomMapMaster {

	abstract class AutoZoomMapListener {
		public void onLoading(){};
		public void autoSuccess(double[] mapResolutions){};
	}
	
	/**
	 * 确保缩放生效的处理
	 */
	class AutoZoomMapLogic extends UILogic<PtaActivity, AutoZoomMochaMapViewHolder>
			implements PtaUI {
		
		private final static String TAG = AutoZoomMapLogic.class.getName();
		
		/**
		 * The chosen resolution is the one this many places from the end, so with 10 resolutions
		 * autoZoom uses index 7; arrays of length 3 or less are skipped.
		 */
		public final static int AUTO_ZOOM_LIMIT = 3;
		
		private Timer timer = new Timer();
		private LocalCacheTiledServiceLayer cacheGISTiledMapServiceLayer; // 依赖
		AutoZoomMapListener autoZoomMapListener;
		
		Handler handler;
		private double[] mapResolutions = null;
		
		public AutoZoomMapLogic(PtaActivity t,
				LocalCacheTiledServiceLayer cacheGISTiledMapServiceLayer , AutoZoomMapListener autoZoomMapListener) {
			super(t, new AutoZoomMochaMapViewHolder());
			this.cacheGISTiledMapServiceLayer = cacheGISTiledMapServiceLayer;
			this.autoZoomMapListener = autoZoomMapListener;
			handler = new Handler(t.getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (mViewHolder.mapView.isLoaded()) {
						stop();
						autoZoom();
						((PtaActivity)mActivity).dismissLoading();
					} else {
						AutoZoomMapLogic.this.autoZoomMapListener.onLoading();
					}
					return false;
				}
			});
		}

		/**
		 * The listener is told of the resolutions before any check, so it may receive null; any
		 * exception here is logged and dropped.
		 */
		public void autoZoom() {
			try {
				mapResolutions = cacheGISTiledMapServiceLayer.getTileInfo().getResolutions();
				autoZoomMapListener.autoSuccess(mapResolutions);
				if (null != mapResolutions 
						&& mapResolutions.length > AUTO_ZOOM_LIMIT
						&& !mViewHolder.mapView.getMochaCenter().isEmpty()) {
					mViewHolder.mapView.zoomToResolution(mViewHolder.mapView.getMochaCenter(),mapResolutions[mapResolutions.length - AUTO_ZOOM_LIMIT]);
				}
			} catch (Exception e) {
				PtaDebug.e(TAG, "set map view Resolutin exception");
			}
		}

		/**
		 * Does nothing until autoZoom has stored the resolutions.
		 */
		public void zoomToCurrentPoiter(Point point){
			if (null != mapResolutions
					&& mapResolutions.length > AUTO_ZOOM_LIMIT
					&& ! point.isEmpty()) {
				mViewHolder.mapView.zoomToResolution(point, mapResolutions[mapResolutions.length - AUTO_ZOOM_LIMIT]);
			}
		}
		
		/**
		 * True when the current resolution value is larger than the third entry, that is, the map
		 * is zoomed out past that level.
		 */
		public boolean isLimitResolution(){
			return null != mapResolutions
					&& mapResolutions.length > AUTO_ZOOM_LIMIT
					&& mViewHolder.mapView.getResolution() >  mapResolutions[2];
		}
		
		@Override
		public void onClick(View v) {
		
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.mapView = (MochaMapView) mActivity.findViewById(R.id.mapview);
			start();
		}
		
		private void start() {
			mActivity.showLoading();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 100, 500);
		}

		/**
		 * A java.util.Timer cannot be scheduled again after cancel, so start must not run again on
		 * this object once stop has been called.
		 */
		public void stop() {
			timer.cancel();
		}
		
	}

	class AutoZoomMochaMapViewHolder {
		MochaMapView mapView;
	}
}
