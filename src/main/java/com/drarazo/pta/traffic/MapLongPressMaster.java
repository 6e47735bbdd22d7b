/*
 * Handles a long press on the map and the actions offered for that spot. showPopupWindow stores
 * the pressed position as a screen point in scrrenPoint, then either shows a popup with a marker
 * or draws a fixed circle with an inline address view. Each later callback (startLogic, endLogic,
 * markLogic, requestionLogic, morePoiLogic) reads that same stored point through getTempPoint.
 * They draw route start and end markers and plan a route, snapshot the map for POI marking, send a
 * traffic consultation, or open the nearby search. All markers share one GraphicsLayer on the map
 * view, and initUI must run first because it finds the views and creates that layer.
 */
package com.drarazo.pta.traffic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.drarazo.fm.db.UserBriefHolder;
import com.drarazo.pta.Protocol.Message.ITrafficMessageSendView;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.Protocol.Message.TrafficMessageSendHandler;
import com.drarazo.pta.Protocol.User.UserBrief;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.GraphicsAddMaster;
import com.drarazo.pta.gis.MochaMapView;
import com.drarazo.pta.message.TrafficMessageTransferHolder;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.OffsetType;
import com.drarazo.pta.mode.ReportType;
import com.drarazo.pta.poi.Nearby;
import com.drarazo.pta.poi.POIMark;
import com.drarazo.pta.widget.BuMapLongPressPopupWindow;
import com.drarazo.pta.widget.BuMapLongPressViewMaster;
import com.drarazo.pta.widget.MapTapView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;

import java.util.List;

public interface MapLongPressMaster {

	/**
	 * Filled in initUI, except circleView, which drawaFixedTap replaces on every call.
	 */
	class GisLongPressViewHolder {
		MochaMapView mapView;
		LinearLayout long_pressed_move_ll, map_extends_ll;
		BuMapLongPressPopupWindow longPressPopupWindow;
		LinearLayout longPressView;
		MapTapView circleView;

	}

	/**
	 * Serves both as the popup's listener and as the view master handed to the inline long-press
	 * view logic, so both views trigger the same callbacks.
	 */
	class MapLongPressLogic extends UILogic<PtaActivity, GisLongPressViewHolder>
			implements PtaUI, BuMapLongPressViewMaster,
			BuMapLongPressViewMaster.BuMapLongPressListener {
		static final String TAG = MapLongPressLogic.class.getName();
		GraphicsLayer graphicsLayer;
		/**
		 * Graphic ids returned by GisHolder.addGraphic for the start, end and temporary markers;
		 * removeGraphic uses them to delete only that marker, leaving the rest of the layer
		 * intact.
		 */
		private List<Integer> startIds, endIds, tempIds;
		/**
		 * scrrenPoint is the pixel position of the last long press; the other three are map
		 * positions derived from it by getTempPoint(true) when an action runs.
		 */
		private Point scrrenPoint, startPoint, endPoint, markPoint;
		private BuMapLongPressViewMaster.MapLongPressViewLogic mapLongPressViewLogic;
		private TrafficMaster.TrafficLogic mapLogic;

		public MapLongPressLogic(PtaActivity t,
				TrafficMaster.TrafficLogic mapLogic) {
			super(t, new GisLongPressViewHolder());
			// Field initializers run before this body, so the empty UserBrief assigned at the
			// field is replaced here; selfBrief is the sender used in requestionLogic.
			this.selfBrief = UserBriefHolder
					.convertUserBrief( mActivity.cuid);
			this.mapLogic = mapLogic;
		}

		/**
		 * Read by drawTempPointer to choose the zoom level when the popup opens.
		 */
		public void setMapResolutions(double[] mapresolutions) {
			this.mapResolutions = mapresolutions;
		}

		@Override
		public void onClick(View v) {
			// A plain click on the map closes whatever the last long press opened.
			if (v.getId() == mViewHolder.mapView.getId()) {
				onDismiss(true);
			}
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.long_pressed_move_ll = (LinearLayout) mActivity
					.findViewById(R.id.long_pressed_move_ll);
			mViewHolder.map_extends_ll = (LinearLayout) mActivity
					.findViewById(R.id.map_extends_ll);
			mViewHolder.mapView = (MochaMapView) mActivity.findViewById(R.id.mapview);
			// Creates the layer and adds it to the map now, so every marker method can use
			// graphicsLayer directly.
			graphicsLayer = getGraphicLayer();
			mViewHolder.longPressPopupWindow = new BuMapLongPressPopupWindow(
					mActivity, this);
			mViewHolder.longPressView = (LinearLayout) LayoutInflater.from(
					mActivity).inflate(R.layout.bu_map_long_press_display,
					null);
			// Built once and reused; showPopupWindow and onDismiss only attach it to and detach it
			// from long_pressed_move_ll.
			this.mapLongPressViewLogic = new BuMapLongPressViewMaster.MapLongPressViewLogic(
					mViewHolder.longPressView, mActivity, this);
			this.mapLongPressViewLogic.initUI(true);
			mViewHolder.mapView.setOnClickListener(this);
		}

		public void queryAddress() {
			// Does nothing unless the inline view is attached; it then restarts the address lookup
			// with an empty string and the lon/lat of the last long press.
			if (this.mapLongPressViewLogic.isShow()) {
				this.mapLongPressViewLogic.queryAddress("");
				this.mapLongPressViewLogic.setPoint(getTempPoint(true).getX(),
						getTempPoint(true).getY());
			}
		}

		/**
		 * 
		 * 固定标注点
		 * 
		 * @param sx
		 * @param sy
		 */
		private void drawaFixedTap(int sx, int sy) {
			// Clearing first keeps a single circle on screen; the circle is drawn with radius 50
			// and radius_current 80 around the pressed pixel.
			mViewHolder.map_extends_ll.removeAllViews();
			mViewHolder.circleView = new MapTapView(this.mActivity, sx, sy,
					radius, this.radius_current);
			mViewHolder.map_extends_ll.addView(mViewHolder.circleView);
		}

		/**
		 * 删除固定点
		 */
		private void removeFixTap() {
			mViewHolder.map_extends_ll.removeAllViews();
		}

		private GraphicsLayer getGraphicLayer() {
			// Created lazily so the layer is added to the map only once.
			if (this.graphicsLayer == null) {
				this.graphicsLayer = new GraphicsLayer();
				mViewHolder.mapView.addLayer(this.graphicsLayer);
			}
			return this.graphicsLayer;
		}

		/**
		 * 
		 * 绘制标点和指针
		 * 
		 * @param startPoint
		 */
		public void drawStartPointer(Point startPoint) {

			Point point = GisHolder.checkGeometryPoint(startPoint);

			// Removes the previous start marker first, so only one start marker is ever shown.
			removeGraphic(startIds);
			this.startIds = GisHolder.addGraphic(point,
					new GraphicsAddMaster.GraphicsAddListener() {
						public Drawable getDrawable() {
							return mActivity.getResources().getDrawable(
									R.drawable.ic_route_start);
						}

						public GraphicsLayer getGraphicsLayer() {
							return graphicsLayer;
						}

						public com.drarazo.pta.gis.GisHolder.MarkerSymbolType getMarkerSymbolType() {
							return GisHolder.MarkerSymbolType.IMAGE;
						}
					});
		}

		private void roudPathPlanning() {

			// The protocol point's coordinates are set only when startPoint exists, for example
			// after clearAllMark nulls it; the doubles are narrowed to float.
			com.drarazo.pta.Protocol.Navigation.Point startp = new com.drarazo.pta.Protocol.Navigation.Point();
			if (this.startPoint != null) {
				 startp.x=(float) startPoint.getX();
				 startp.y=(float) startPoint.getY();
			}

			com.drarazo.pta.Protocol.Navigation.Point endp = new com.drarazo.pta.Protocol.Navigation.Point();
			if (this.endPoint != null) {
				 endp.x=(float) endPoint.getX();
				 endp.y=(float) endPoint.getY();
			}

			mapLogic.doRoutePlan(startp, endp);

		}

		@Override
		public void requestionLogic() {
			// The consultation is reported at the last long-press position; showLoading is
			// balanced by dismissLoading in both callbacks below.
			this.markPoint = getTempPoint(true);
			mActivity.showLoading();
			String status = mActivity
					.getString(R.string.traffic_request_status);
			new TrafficMessageSendHandler(new ITrafficMessageSendView() {
				@Override
				public void sendTrafficMessageSuccess(TrafficMessage message) {
					// Only a successful send is queued in the shared transfer holder; a failure
					// shows a toast and logs the error code.
					TrafficMessageTransferHolder.getInstance()
							.addRequestQueue(message);
					mActivity.dismissLoading();
				}

				@Override
				public void sendTrafficMessageFailed(int errorcode) {
					mActivity.dismissLoading();
					ToastHolder.showErrorToast((Context) mActivity,
							R.string.error_send_fail);
					PtaDebug.e(TAG, "\u5176\u4ed6\u64ad\u62a5\u5931\u8d25:" + errorcode);
				}
			}, mActivity.getMainLooper()).sendTrafficMessage(selfBrief,
					ReportType.TRAFFIC_CONSULTATION.index, null, null, status,
					markPoint.getX(), markPoint.getY(), 0, 0, 0, -1);
		}

		@Override
		public void onDismiss(boolean isLongPress) {
			// Undoes everything showPopupWindow can show: temporary marker, popup, fixed circle
			// and inline view. The isLongPress flag is not read.
			removeGraphic(tempIds);
			mViewHolder.longPressPopupWindow.dismiss();
			removeFixTap();
			this.mapLongPressViewLogic
					.removeFromParent(mViewHolder.long_pressed_move_ll);
		}

		@Override
		public void startLogic() {
			// TrafficLogic clears all marks before the new start is stored and drawn.
			this.mapLogic.autoClearAllMark();
			this.startPoint = getTempPoint(true);
			drawStartPointer(startPoint);
		}

		@Override
		public void endLogic() {
			this.endPoint = getTempPoint(true);
			drawEndPointer(endPoint);
			// Plans using whatever startPoint currently holds; without a prior startLogic the
			// start coordinates are left unset.
			roudPathPlanning();
		}

		/**
		 * Recomputes the point from scrrenPoint on every call: screen pixels to map coordinates,
		 * then with tolatlon to lon/lat through mercator2lonLat. Since the map may move between
		 * calls, the result follows the current map extent.
		 */
		private Point getTempPoint(boolean tolatlon) {
			Point tempPoint = mViewHolder.mapView.toMapPoint(scrrenPoint);
			if (tolatlon) {
				return GisHolder.mercator2lonLat(tempPoint);
			}
			return tempPoint;
		}

		/**
		 * 绘制标点和指针
		 * 
		 * @param endPoint
		 */
		public void drawEndPointer(Point endPoint) {

			Point point = GisHolder.checkGeometryPoint(endPoint);

			// Same replace-then-draw step as drawStartPointer, tracked separately through endIds.
			removeGraphic(this.endIds);
			this.endIds = GisHolder.addGraphic(point,
					new GraphicsAddMaster.GraphicsAddListener() {
						public Drawable getDrawable() {
							return mActivity.getResources().getDrawable(
									R.drawable.ic_route_end);
						}

						public GraphicsLayer getGraphicsLayer() {
							return graphicsLayer;
						}

						public com.drarazo.pta.gis.GisHolder.MarkerSymbolType getMarkerSymbolType() {
							return GisHolder.MarkerSymbolType.IMAGE;
						}
					});
		}

		private double[] mapResolutions = null;

		/**
		 * Both sizes are passed to MapTapView when the fixed circle is drawn.
		 */
		private int radius_current = 80;
		private int radius = 50;
		private UserBrief selfBrief = new UserBrief();

		@Override
		public void markLogic(String addressStr) {
			// Order matters here: clear the layer, draw only the mark, snapshot the map, save the
			// picture, clear the layer again, then open POIMark. The screenshot therefore shows
			// only this mark, and the start and end markers are gone afterwards.
			markPoint = getTempPoint(true);
			try {
				mViewHolder.mapView.centerAt(getTempPoint(false), true);
			} catch (Exception e) {
			}
			this.graphicsLayer.removeAll();
			 GisHolder.addGraphic(markPoint,
					new GraphicsAddMaster.GraphicsAddListener() {
						public Drawable getDrawable() {
							return mActivity.getResources().getDrawable(
									R.drawable.ic_mark_poi);
						}

						public GraphicsLayer getGraphicsLayer() {
							return graphicsLayer;
						}

						public com.drarazo.pta.gis.GisHolder.MarkerSymbolType getMarkerSymbolType() {
							return GisHolder.MarkerSymbolType.IMAGE;
						}
					});
			Bitmap view = GisHolder.getViewBitmap(mViewHolder.mapView, true);
			String fileName = FileHolder.RandomFileName.getPicFileName();
			FileHolder.savePic(view, fileName);
			this.graphicsLayer.removeAll();
			Intent i = new Intent(mActivity, POIMark.class);

			Bundle bundle = new Bundle();
			bundle.putString("fileName", fileName);
			bundle.putDouble("pointX", markPoint.getX());
			bundle.putDouble("pointY", markPoint.getY());
			// Concatenation turns a null address into the text "null" rather than a null extra.
			bundle.putString("address", "" + addressStr);
			i.putExtras(bundle);
			// The result for this launch comes back under request code 49153.
			StartHelper.start4ResultActivity(mActivity, i, 49153);

		}

		/**
		 * With hasAddress, a popup shows the address at the press's lon/lat and a temporary marker
		 * centers and zooms the map. Without it, a fixed circle is drawn at the press's pixel and
		 * the inline view starts its own address lookup.
		 */
		void showPopupWindow(Point point, boolean hasAddress, String addressStr) {
			this.scrrenPoint = mViewHolder.mapView.toScreenPoint(point);
			if (hasAddress) {
				if (getTempPoint(true) != null) {
					mViewHolder.longPressPopupWindow.setPoint(getTempPoint(true)
							.getX(), getTempPoint(true).getY());
					mViewHolder.longPressPopupWindow.show(mViewHolder.mapView,
							addressStr);
					drawTempPointer(getTempPoint(true), hasAddress);
				}

			} else {
				// toScreenPoint may give null, in which case nothing is shown.
				if (this.scrrenPoint != null) {
					drawaFixedTap((int) this.scrrenPoint.getX(),
							(int) this.scrrenPoint.getY());
					this.mapLongPressViewLogic
							.addToParent(mViewHolder.long_pressed_move_ll);
					this.mapLongPressViewLogic.queryAddress(addressStr);
					this.mapLongPressViewLogic.setPoint(getTempPoint(true)
							.getX(), getTempPoint(true).getY());

				}
			}
		}

		@Override
		public void morePoiLogic() {
			// Opens the nearby search at the press's lon/lat with the MAP offset type; its result
			// comes back under request code 58163.
			Intent i = new Intent(mActivity, Nearby.class);
			Bundle bu = new Bundle();
			bu.putDouble("point_x", getTempPoint(true).getX());
			bu.putDouble("point_y", getTempPoint(true).getY());
			bu.putInt("offset", OffsetType.MAP.index);
			i.putExtras(bu);
			StartHelper.start4ResultActivity(mActivity, i, 58163);
		}

		/**
		 * Stale ids left in startIds and endIds are harmless, because removeGraphic only removes
		 * ids still present in the layer.
		 */
		public void clearAllMark() {
			this.startPoint = null;
			this.endPoint = null;
			getGraphicLayer().removeAll();
		}

		/**
		 * 绘制标点和指针
		 * 
		 * @param temPoint
		 * @param hasAddress
		 */
		private void drawTempPointer(Point temPoint, boolean hasAddress) {
			// The point is recomputed from scrrenPoint instead of using temPoint; showPopupWindow
			// passes the same value.
			Point point = GisHolder.checkGeometryPoint(getTempPoint(true));
			removeGraphic(tempIds);
			tempIds = GisHolder.addGraphic(point,
					new GraphicsAddMaster.GraphicsAddListener() {
						public Drawable getDrawable() {
							return mActivity.getResources().getDrawable(
									R.drawable.ic_mark_poi);
						}

						public GraphicsLayer getGraphicsLayer() {
							return graphicsLayer;
						}

						public com.drarazo.pta.gis.GisHolder.MarkerSymbolType getMarkerSymbolType() {
							return GisHolder.MarkerSymbolType.IMAGE;
						}
					});
			try {
				if (hasAddress) {
					mViewHolder.mapView.centerAt(getTempPoint(false), true);
					// With more than two resolutions the second-to-last is used (a 20-entry array
					// gives index 18); otherwise it centers at the current resolution. Any map
					// exception is swallowed.
					if (mapResolutions != null && mapResolutions.length > 2) {
						mViewHolder.mapView.zoomToResolution(
								getTempPoint(false),
								mapResolutions[mapResolutions.length - 2]);
					} else {
						mViewHolder.mapView.zoomToResolution(
								getTempPoint(false),
								mViewHolder.mapView.getResolution());
					}
				}
			} catch (Exception e) {

			}
		}

		/**
		 * Removes each listed id that the layer still reports; a null list or a layer without ids
		 * does nothing. The work grows with layer size times list size.
		 */
		private void removeGraphic(List<Integer> startIds2) {
			if (graphicsLayer.getGraphicIDs() != null && startIds2 != null) {
				for (int id : this.graphicsLayer.getGraphicIDs()) {
					for (int d_id : startIds2) {
						if (id == d_id) {
							this.graphicsLayer.removeGraphic(d_id);
						}
					}
				}
			}
		}
	}

}
