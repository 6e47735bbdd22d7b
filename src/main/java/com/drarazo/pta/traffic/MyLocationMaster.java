/*
 * Draws and tracks the user's position on the map. initUI binds the map view and colours and adds
 * one GraphicsLayer. Each myCurrentLocation call clears that layer, draws a translucent circle and
 * a pointer marker at the point, and centres the map on the first draw or when isSensorListen is
 * set. Each call also smooths the point against the previous one to derive a heading, which goes
 * to OSensorListener.setMapViewRotationAngle. currentPoint, lastPoint, angle and from carry state
 * between calls, and initUI must run before any drawing.
 */
package com.drarazo.pta.traffic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FillSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.GraphicsAddMaster;
import com.drarazo.pta.gis.MochaMapView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;

public interface MyLocationMaster {

	static class MyLocationViewHolder {
		MochaMapView mapView;
		int fill_color;
		int line_color;
	}
	
	static class MyLocationLogic extends UILogic<PtaActivity, MyLocationViewHolder> 
								 implements PtaUI, OSensorMaster {
		
		/**
		 * Last drawn centre, returned by getCurrentPoint and redrawn by resetCurrentLoction.
		 */
		private Point currentPoint = new Point();
		private OSensorListener oSensorListener;
		GraphicsLayer drawCircleLayer = null;
		private boolean firstDrabled = false;
		private DisplayMetrics _dm = new DisplayMetrics();
		private Point lastPoint = new Point();
		int resetCount = 0;
		/**
		 * Stays -1 until the first heading is computed, so getReportAlpha returns -1 before that.
		 */
		private float angle = -1f;
		float from = 0f;
		public MyLocationLogic(PtaActivity t, OSensorListener oSensorListener) {
			super(t, new MyLocationViewHolder());
			this.oSensorListener = oSensorListener;
			WindowManager wm1 = (WindowManager)mActivity.getSystemService( Context.WINDOW_SERVICE);
			wm1.getDefaultDisplay().getMetrics(_dm);
		}

		@Override
		public void onClick(View v) {
			
		}

		@Override
		public void initUI(Object... args) {
			mViewHolder.mapView = (MochaMapView) mActivity.findViewById(R.id.mapview);
			mViewHolder.fill_color = mActivity.getResources().getColor(R.color.my_location_fill_color);
			mViewHolder.line_color = mActivity.getResources().getColor(R.color.my_location_line_color);
			// The null check keeps repeated initUI calls from adding a second circle layer to the
			// map.
			if(drawCircleLayer == null){
				drawCircleLayer = new GraphicsLayer();
				mViewHolder.mapView.addLayer(drawCircleLayer);
			}
		}
		
		public void clearDrawCircleLayer(){
			if(drawCircleLayer != null){
				drawCircleLayer.removeAll();
			}
		}
		
		/**
		 * currentPoint is replaced by the checked point. With switchMocha true the caller gets a
		 * Mercator copy, and with false it gets the stored lon/lat point.
		 */
		public Point getCurrentPoint(boolean switchMocha){
			currentPoint = GisHolder.checkGeometryPoint(currentPoint);
			return switchMocha ? GisHolder.lonLat2Mercator(currentPoint) : currentPoint;
		}
		
		public void myCurrentLocation(Point centerPoint,boolean isSensorListen) {
			myCurrentLocation(centerPoint, 0.001, 20, mViewHolder.fill_color, 
					20, mViewHolder.line_color,isSensorListen);
		}
		/**
		 * Redraws only when the stored point passes GisHolder.isValidateData, and the redraw
		 * raises resetCount back to 1.
		 */
		public void resetCurrentLoction(boolean isSensorListen){
			resetCount = 0;
			if(GisHolder.isValidateData(currentPoint))myCurrentLocation(currentPoint,isSensorListen);
		}
		
		public void myCurrentLocation(Point centerPoint, double radius,boolean isSensorListen){
			myCurrentLocation(centerPoint, radius, 20, mViewHolder.fill_color, 
					20, mViewHolder.line_color,isSensorListen);
		}
		
		private void creatCircle(final Point centerPoint, final double radius, int fillAlpha, int fillColor, 
				int lineAlpha, int lineColor) {
			Polygon circlePloy = new Polygon();
			GisHolder.getCircle(centerPoint, radius, circlePloy);
			FillSymbol fillSymbol = new SimpleFillSymbol(fillColor);
			fillSymbol.setAlpha(fillAlpha);
			fillSymbol.getOutline().setColor(lineColor);
			fillSymbol.getOutline().setAlpha(lineAlpha);
			Graphic c1 = new Graphic(circlePloy, fillSymbol);
			drawCircleLayer.addGraphic(c1);
		}
		
		/**
		 * The order matters: the layer is cleared first, so the old circle and old marker both go.
		 * Then the new circle is added, and the marker is placed on the same layer.
		 */
		public void myCurrentLocation(Point centerPoint, double radius, int fillAlpha, int fillColor, 
				int lineAlpha, int lineColor,boolean isSensorListen) {
			centerPoint = GisHolder.checkGeometryPoint(centerPoint);
			currentPoint = centerPoint;
			clearDrawCircleLayer();
			creatCircle(centerPoint, radius, fillAlpha, fillColor, lineAlpha, lineColor);
			drawbleCurrentPoint(centerPoint,isSensorListen);
			// from is seeded from the map's current rotation only while it is still 0.
			if(from == 0f)from = (float) mViewHolder.mapView.getRotationAngle();
			// The first call, with lastPoint still empty, only records the point. Later valid
			// points compute a heading from the movement and push it to the listener.
			if(lastPoint == null || lastPoint.isEmpty()){
				lastPoint = currentPoint;
			} else {
				if(GisHolder.isValidateData(currentPoint)){
					angle  = (float) updateAngle(from,currentPoint.getX(), currentPoint.getY());
					oSensorListener.setMapViewRotationAngle(from,angle);
				}
			}
			// The next call starts from the last map angle the application stored.
			from = (float) PtaApplication.getLastMapAngle();
			PtaDebug.e("TAG", from+"..........."+mViewHolder.mapView.getRotationAngle());
			resetCount ++;
		}
		
		private void toCenter(Point centerPoint){
			try {
				Point mochaCenter = GisHolder.lonLat2Mercator(centerPoint);
				mViewHolder.mapView.centerAt(mochaCenter, true);
				// Centres again without animation if the animated move did not land on the target.
				// Any exception from conversion or centring is ignored.
				if(!mViewHolder.mapView.getMochaCenter().equals(mochaCenter)) mViewHolder.mapView.centerAt(mochaCenter, false);
			} catch (Exception e) {
				
			}
		}
		
		// Smooths the new position against the last one and derives the heading from the movement
		private double updateAngle(double from,double xN, double yN){
			double xPieN = 0.0;
			double yPieN = 0.0;
			double xPieN_1 = lastPoint.getX();
			double yPieN_1 = lastPoint.getY();
			xPieN = getPieValue(xN,xPieN_1);
			yPieN = getPieValue(yN,yPieN_1);
			lastPoint.setX(xPieN);
			lastPoint.setY(yPieN);
			// Returned unchanged when the smoothed movement is too small to give a direction.
			double angle = from;
			double first = 0.000001;
			double b = yPieN - yPieN_1;
			double a = xPieN - xPieN_1;
			double ret = 0;
			// Heading in degrees clockwise from +y, with the y difference scaled by 1.2062. For
			// example, a=1, b=0 gives atan(0)=0, then 90-0=90; a=0, b=1 takes the b>first branch
			// for 90, then 0; a=-1, b=0 gives 180, then -90.
			if(a > first){
				ret = 1.2062 * b / a;
				ret = Math.atan(ret) / Math.PI * 180.0;
			} else if (a < -first) {
				ret = 1.2062 * b / a;
				ret = 180.0 + Math.atan(ret) / Math.PI * 180.0;
			} else if(b > first){
				ret = 90.0;
			} else if (b < - first){
				ret = -90.0;
			} else {
				// Both deltas lie within ±0.000001, so the caller's from angle is kept.
				return angle;
			}
			ret = 90.0 - ret;
			angle = ret;
			return angle;
		}
		
		private double getPieValue(double dN, double dPieN_1){
			// Exponential smoothing that weights the new value by 0.83 and the previous smoothed
			// value by 0.17. For example, previous 100 and new 110 give 83*1.1+17 = 91.3+17 =
			// 108.3.
			double K = 0.83;
			return K*dN + (1-K)*dPieN_1;
		}
		
		private void drawbleCurrentPoint(Point centerPoint,boolean isSensorListen){
			centerPoint = GisHolder.checkGeometryPoint(centerPoint);
			GisHolder.addGraphic(centerPoint, new GraphicsAddMaster.GraphicsAddListener() {
				
				@Override
				public GisHolder.MarkerSymbolType getMarkerSymbolType() {
					return GisHolder.MarkerSymbolType.IMAGE;
				}
				
				@Override
				public GraphicsLayer getGraphicsLayer() {
					return drawCircleLayer;
				}
				
				@Override
				public Drawable getDrawable() {
					Drawable d = mActivity.getResources().getDrawable(R.drawable.ic_current_pointer);
					return d;
				}
			});
			// The map is centred on the first draw and on every sensor-driven draw. Other redraws
			// leave the view where the user put it.
			if(!firstDrabled || isSensorListen){
				firstDrabled = true;
				toCenter(centerPoint);
			}
		}
		
		/**
		 * The current heading truncated to an int, for example 89.7 becomes 89.
		 */
		public int getReportAlpha(){
			return (int) angle;
		}

	}
}
