/*
 * Feeds GisHolder's drawing helpers everything they need for each graphic. A subclass names the
 * layer and symbol kind and overrides only the defaults it needs: picture and angle for markers,
 * or colour, width and points for lines, plus the attributes.
 */
package com.drarazo.pta.gis;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface GraphicsAddMaster {

	/**
	 * What GisHolder draws and where: the layer and kind are a caller's own; the rest has a
	 * default a caller overrides where it needs to.
	 */
	abstract class GraphicsAddListener {
		/**
		 * Starts at 0, is set by setAngle and read by graphicImageGraphic, and keeps its value
		 * across draws until it is set again.
		 */
		private float angle;

		public abstract GraphicsLayer getGraphicsLayer();

		public abstract GisHolder.MarkerSymbolType getMarkerSymbolType();

		/** The picture of a marker. */
		public Drawable getDrawable() {
			return null;
		}

		/** The width of a line. */
		public int getSize() {
			return 5;
		}

		public int getColor() {
			return Color.BLUE;
		}

		/** The name of a simple marker's style. */
		public String getStyle() {
			return null;
		}

		/** The points of a line. */
		public List<Point> dataPoints() {
			// Returns a new empty list on each call, so a line drawn with this default has no
			// points.
			return new ArrayList<Point>();
		}

		/** The attributes the graphic carries. */
		public Map<String, Object> getDatas() {
			// The returned map, null by default, is passed as the graphic's attributes.
			return null;
		}

		/** Turns the next marker drawn (degrees). */
		public void setAngle(float angle) {
			this.angle = angle;
		}

		public float getAngle() {
			return angle;
		}
	}
}
