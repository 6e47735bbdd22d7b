/*
 * Gives a tiled layer 20 zoom levels of Web Mercator resolutions, each half the one before. The
 * resolutions are computed once in the constructor and set as the layer's tile info.
 */
package com.drarazo.pta.gis;

import com.esri.android.map.TiledServiceLayer;

/**
 * The map service's tiles as a layer, with the service's Web Mercator tiling scheme: 256 pixel
 * tiles, levels 0 to 19, each half the resolution of the one before. The map view asks a layer for
 * tiles to draw; the ArcGIS stand-in draws none, so the service URL and the cache folder are taken
 * and not read.
 */
public class LocalCacheTiledServiceLayer extends TiledServiceLayer {

	/** Metres per pixel at level 0. */
	private static final double LEVEL_0_RESOLUTION = 156543.03392800014;
	private static final int LEVELS = 20;

	public LocalCacheTiledServiceLayer(String serviceUrl, String cacheDir) {
		double[] resolutions = new double[LEVELS];
		for (int i = 0; i < LEVELS; i++) {
			// 1 << i halves the resolution at each level: level 1 is about 78271.52 m per pixel
			// and level 19 about 0.30.
			resolutions[i] = LEVEL_0_RESOLUTION / (1 << i);
		}
		setTileInfo(new TileInfo(resolutions));
	}
}
