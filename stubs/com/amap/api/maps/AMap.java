// Stands in for the AMap (Gaode) map SDK: a map with no tiles (none can be had offline) that keeps the camera,
// markers, info window, my-location dot and listeners the app gives it, draws the markers on a plain View and
// calls the listeners back on taps, long presses and pans.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 20f;

	final Surface surface;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Projection projection = new Projection(this);
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera;

	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMapClickListener mapClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private InfoWindowAdapter infoWindowAdapter;
	private boolean loadPending;

	private MyLocationStyle myLocationStyle = new MyLocationStyle();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean sourceActive;
	private Location myLocation;
	private float myLocationAngle;
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			surface.invalidate();
		}
	};

	AMap(Context context, AMapOptions options) {
		camera = options != null && options.camera != null ? options.camera : new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);
		surface = new Surface(context);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void animateCamera(CameraUpdate update) {
		// The camera jumps at once, unlike AMap, which animates the move. The listener then gets
		// one change call and one finish call on the main thread's next turn.
		setCamera(update.apply(camera));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(camera);
					cameraChangeListener.onCameraChangeFinish(camera);
				}
			}
		});
	}

	private void setCamera(CameraPosition p) {
		camera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.bearing);
		surface.invalidate();
		surface.requestLayout();
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public Projection getProjection() {
		return projection;
	}

	/** The markers whose position lies inside the view. */
	public List<Marker> getMapScreenMarkers() {
		List<Marker> shown = new ArrayList<Marker>();
		for (Marker m : markers) {
			Point p = projection.toScreenLocation(m.getPosition());
			if (p.x >= 0 && p.y >= 0 && p.x <= surface.getWidth() && p.y <= surface.getHeight())
				shown.add(m);
		}
		return shown;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(surface, options);
		markers.add(m);
		surface.invalidate();
		return m;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	/** The stand-in's markers are not dragged, so this listener is never called. */
	public void setOnMarkerDragListener(OnMarkerDragListener l) {
	}

	/** Called once, when the view first has its size; a listener set later still gets that call if none had. */
	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		mapLoadedListener = l;
		if (loadPending && l != null) {
			loadPending = false;
			postLoaded();
		}
	}

	private void postLoaded() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mapLoadedListener != null)
					mapLoadedListener.onMapLoaded();
			}
		});
	}

	public void setOnMapLongClickListener(OnMapLongClickListener l) {
		mapLongClickListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter a) {
		infoWindowAdapter = a;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		cameraChangeListener = l;
	}

	/** No traffic tiles can be had offline, so there is no traffic layer to show. */
	public void setTrafficEnabled(boolean b) {
	}

	public void setMyLocationStyle(MyLocationStyle s) {
		myLocationStyle = s;
		surface.invalidate();
	}

	public void setLocationSource(LocationSource s) {
		deactivateSource();
		locationSource = s;
		if (myLocationEnabled)
			activateSource();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean b) {
		myLocationEnabled = b;
		if (b) {
			activateSource();
		} else {
			deactivateSource();
			myLocation = null;
			surface.invalidate();
		}
	}

	public void setMyLocationRotateAngle(float degrees) {
		myLocationAngle = degrees;
		surface.invalidate();
	}

	private void activateSource() {
		if (locationSource != null && !sourceActive) {
			sourceActive = true;
			locationSource.activate(myLocationListener);
		}
	}

	void deactivateSource() {
		if (sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}

	/** The map's view: draws markers and the location dot, hosts the info window, turns touches into listener calls. */
	final class Surface extends FrameLayout implements Marker.Host {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final GestureDetector gestures;
		private Marker infoMarker;
		private View infoView;
		private boolean panning;

		Surface(Context context) {
			super(context);
			setWillNotDraw(false);
			gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					tap(e.getX(), e.getY());
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					if (mapLongClickListener != null)
						mapLongClickListener.onMapLongClick(projection.fromScreenLocation(e.getX(), e.getY()));
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
					panning = true;
					setCamera(new CameraPosition(projection.fromScreenLocation(getWidth() / 2f + dx, getHeight() / 2f + dy), camera.zoom, camera.bearing));
					if (cameraChangeListener != null)
						cameraChangeListener.onCameraChange(camera);
					return true;
				}
			});
		}

		private void tap(float x, float y) {
			for (int i = markers.size() - 1; i >= 0; i--) {
				Marker m = markers.get(i);
				if (!m.isVisible())
					continue;
				Bitmap icon = icon(m);
				Point p = projection.toScreenLocation(m.getPosition());
				if (Math.abs(x - p.x) <= icon.getWidth() / 2f && y <= p.y && y >= p.y - icon.getHeight()) {
					if (markerClickListener == null || !markerClickListener.onMarkerClick(m))
						showInfoWindow(m);
					return;
				}
			}
			hideInfoWindow(infoMarker);
			if (mapClickListener != null)
				mapClickListener.onMapClick(projection.fromScreenLocation(x, y));
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			gestures.onTouchEvent(e);
			int action = e.getActionMasked();
			if (panning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
				panning = false;
				if (cameraChangeListener != null)
					cameraChangeListener.onCameraChangeFinish(camera);
			}
			return true;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (oldw == 0 && oldh == 0 && w > 0 && h > 0) {
				if (mapLoadedListener != null)
					postLoaded();
				else
					loadPending = true;
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			if (infoView != null) {
				Point p = projection.toScreenLocation(infoMarker.getPosition());
				int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
				int top = p.y - icon(infoMarker).getHeight() - h;
				infoView.layout(p.x - w / 2, top, p.x - w / 2 + w, top + h);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(0xfff2efe9);
			if (myLocationEnabled && myLocation != null)
				drawMyLocation(canvas);
			for (Marker m : markers) {
				if (!m.isVisible())
					continue;
				Bitmap icon = icon(m);
				Point p = projection.toScreenLocation(m.getPosition());
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
			}
		}

		private void drawMyLocation(Canvas canvas) {
			Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
			float radius = (float) (myLocation.getAccuracy() / projection.metresPerPixel(myLocation.getLatitude()));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(myLocationStyle.getRadiusFillColor());
			canvas.drawCircle(p.x, p.y, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(myLocationStyle.getStrokeWidth());
			paint.setColor(myLocationStyle.getStrokeColor());
			canvas.drawCircle(p.x, p.y, radius, paint);
			if (myLocationStyle.getMyLocationIcon() != null) {
				Bitmap icon = myLocationStyle.getMyLocationIcon().getBitmap();
				canvas.save();
				canvas.rotate(myLocationAngle, p.x, p.y);
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
				canvas.restore();
			} else {
				// With no location icon set, the stub draws an 8 px dot, whereas AMap draws its
				// own default location icon.
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(p.x, p.y, 8, paint);
			}
		}

		private Bitmap icon(Marker m) {
			MarkerOptions o = m.getOptions();
			// A marker with no icon gets a blank, transparent 24 × 24 bitmap here, whereas AMap
			// draws its default pin. Taps on that marker still hit within the 24 × 24 box above
			// its point.
			if (o.getIcon() == null || o.getIcon().getBitmap() == null)
				return Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
			return o.getIcon().getBitmap();
		}

		@Override
		public void changed(Marker m) {
			if (!m.isVisible())
				hideInfoWindow(m);
			invalidate();
		}

		@Override
		public void remove(Marker m) {
			if (markers.remove(m)) {
				hideInfoWindow(m);
				invalidate();
			}
		}

		/** Asks the adapter for the window (or its contents) at once; with no adapter view, a plain title/snippet box. */
		@Override
		public void showInfoWindow(Marker m) {
			if (!markers.contains(m) || !m.isVisible())
				return;
			hideInfoWindow(infoMarker);
			View v = null;
			if (infoWindowAdapter != null) {
				v = infoWindowAdapter.getInfoWindow(m);
				if (v == null)
					v = infoWindowAdapter.getInfoContents(m);
			}
			String title = m.getOptions().getTitle();
			if (v == null && title != null) {
				TextView text = new TextView(getContext());
				String snippet = m.getOptions().getSnippet();
				text.setText(snippet == null ? title : title + "\n" + snippet);
				text.setTextColor(Color.BLACK);
				text.setBackgroundColor(Color.WHITE);
				text.setPadding(12, 8, 12, 8);
				v = text;
			}
			if (v == null)
				return;
			infoMarker = m;
			infoView = v;
			addView(v, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		@Override
		public void hideInfoWindow(Marker m) {
			if (m != null && m == infoMarker) {
				removeView(infoView);
				infoMarker = null;
				infoView = null;
			}
		}
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker m);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker m);

		void onMarkerDrag(Marker m);

		void onMarkerDragEnd(Marker m);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker m);

		View getInfoContents(Marker m);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng p);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng p);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition p);

		void onCameraChangeFinish(CameraPosition p);
	}
}
