/*
 * Connects a tap to GisHolder.selectGraphic. A subclass names the map view and layer to search,
 * receives the nearest point graphic in callBack, and gets the tap position in error, which does
 * nothing by default.
 */
package com.drarazo.pta.gis;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.map.Graphic;

public interface GraphicsSelectMaster {

	/**
	 * Where GisHolder.selectGraphic looks, and what it hands the graphic tapped to.
	 */
	abstract class GraphicsSelectListener {

		public abstract MochaMapView getMochaMapView();

		public abstract GraphicsLayer getGraphicsLayer();

		/**
		 * x and y are the tap's screen pixels, as passed to selectGraphic.
		 */
		public abstract void callBack(float x, float y, Graphic graphic);

		/**
		 * The tap hit no graphic of the layer.
		 */
		public void error(float x, float y) {
		}
	}
}
