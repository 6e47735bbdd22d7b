// Stands in for the ArcGIS Runtime for Android: a layer keeping graphics under increasing ids.
package com.esri.android.map;

import com.esri.core.map.Graphic;

import java.util.LinkedHashMap;

/**
 * Graphics are only stored under their ids and never drawn, unlike the ArcGIS layer, which draws
 * them on the map.
 */
public class GraphicsLayer extends Layer {
	private final LinkedHashMap<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;

	public GraphicsLayer() {
	}

	public int addGraphic(Graphic g) {
		int id = nextId++;
		graphics.put(id, g);
		return id;
	}

	public void removeGraphic(int id) {
		graphics.remove(id);
	}

	public void removeAll() {
		graphics.clear();
	}

	public int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (int id : graphics.keySet())
			ids[i++] = id;
		return ids;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}
}
