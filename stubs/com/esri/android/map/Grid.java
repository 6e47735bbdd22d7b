// Stands in for the ArcGIS Runtime for Android: the map's coordinate grid (the stand-in draws none).
package com.esri.android.map;

public class Grid {
	private GridType type = GridType.NONE;
	private boolean visible;

	Grid() {
	}

	public void setType(GridType t) {
		type = t;
	}

	public void setVisibility(boolean v) {
		visible = v;
	}

	public enum GridType {
		NONE
	}
}
