// Stands in for the ArcGIS Runtime for Android map view: a plain view (no tiles can be drawn without the SDK's
// native renderer) that keeps its layers, callout, centre and resolution (map units per pixel, no rotation),
// converts between map and screen points, centres on its next frame when animated, pans on drags and reports
// single taps and long presses to its listeners.
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope2D;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Layer> layers = new ArrayList<Layer>();
	private final Grid grid = new Grid();
	private final Callout callout = new Callout(this);
	private final GestureDetector gestures;
	private OnSingleTapListener singleTapListener;
	private OnLongPressListener longPressListener;
	private double centerX;
	private double centerY;
	private double resolution = 1;
	private boolean paused;
	/** Set by a long press, so that the lift which ends it is no click. */
	private boolean longPressed;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only taps, long presses and drags are recognised here; the ArcGIS map view also zooms on
		// pinches and double taps, while this one changes its resolution only through
		// zoomToResolution or setExtent.
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (singleTapListener != null)
					singleTapListener.onSingleTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				longPressed = true;
				if (longPressListener != null)
					longPressListener.onLongPress(e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				centerX += dx * resolution;
				centerY -= dy * resolution;
				requestLayout();
				return true;
			}
		});
	}

	/** Returns the layer's index. */
	public int addLayer(Layer layer) {
		layers.add(layer);
		return layers.size() - 1;
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public Grid getGrid() {
		return grid;
	}

	/** The stand-in does not rotate the map. */
	public void setAllowRotationByPinch(boolean allow) {
	}

	/**
	 * Pausing here only sends touches straight to FrameLayout instead of the gesture detector,
	 * since there is no rendering to stop.
	 */
	public void pause() {
		paused = true;
	}

	public void unpause() {
		paused = false;
	}

	public void setOnSingleTapListener(OnSingleTapListener l) {
		singleTapListener = l;
	}

	public void setOnLongPressListener(OnLongPressListener l) {
		longPressListener = l;
	}

	/** The map point at the centre of the view. */
	public Point getCenter() {
		return new Point(centerX, centerY);
	}

	/** An animated centring takes effect on the view's next frame, as an animation does; a plain one at once. */
	public void centerAt(final Point p, boolean animated) {
		if (animated) {
			post(new Runnable() {
				public void run() {
					centerAt(p, false);
				}
			});
			return;
		}
		centerX = p.getX();
		centerY = p.getY();
		requestLayout();
	}

	/**
	 * Always 0, since this map view never rotates.
	 */
	public double getRotationAngle() {
		return 0;
	}

	public Point toScreenPoint(Point map) {
		return new Point((map.getX() - centerX) / resolution + getWidth() / 2.0, (centerY - map.getY()) / resolution + getHeight() / 2.0);
	}

	public Point toMapPoint(float x, float y) {
		return new Point(centerX + (x - getWidth() / 2.0) * resolution, centerY - (y - getHeight() / 2.0) * resolution);
	}

	public Point toMapPoint(Point screen) {
		return toMapPoint((float) screen.getX(), (float) screen.getY());
	}

	public void zoomToResolution(Point center, double res) {
		resolution = res;
		centerAt(center, false);
	}

	public double getResolution() {
		return resolution;
	}

	/** Loaded once it has a layer and a size (the stand-in's layers need no loading). */
	public boolean isLoaded() {
		return !layers.isEmpty() && getWidth() > 0;
	}

	/** Centres on the geometry's envelope and, when the view has a size, fits it inside the padding. */
	public void setExtent(Geometry g, int padding) {
		Envelope2D env = new Envelope2D();
		g.queryEnvelope2D(env);
		if (env.isEmpty())
			return;
		int w = getWidth() - 2 * padding, h = getHeight() - 2 * padding;
		if (w > 0 && h > 0 && (env.getWidth() > 0 || env.getHeight() > 0))
			resolution = Math.max(env.getWidth() / w, env.getHeight() / h);
		centerAt(new Point(env.getCenterX(), env.getCenterY()), false);
	}

	public Callout getCallout() {
		return callout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (paused)
			return super.onTouchEvent(e);
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
			longPressed = false;
		gestures.onTouchEvent(e);
		if (longPressed && e.getActionMasked() == MotionEvent.ACTION_UP) {
			MotionEvent cancel = MotionEvent.obtain(e);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		} else
			super.onTouchEvent(e);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		callout.layout();
	}
}
