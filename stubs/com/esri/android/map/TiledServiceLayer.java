// Stands in for the ArcGIS Runtime for Android: a layer of map tiles; a subclass gives its tiling scheme.
package com.esri.android.map;

public abstract class TiledServiceLayer extends Layer {
	private TileInfo tileInfo;

	public TileInfo getTileInfo() {
		return tileInfo;
	}

	protected void setTileInfo(TileInfo tileInfo) {
		this.tileInfo = tileInfo;
	}

	public static class TileInfo {
		private final double[] resolutions;

		/** Map units per pixel of each level, coarsest first. */
		public TileInfo(double[] resolutions) {
			this.resolutions = resolutions;
		}

		public double[] getResolutions() {
			return resolutions;
		}
	}
}
