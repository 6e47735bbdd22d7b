// Stands in for the ArcGIS Runtime for Android symbols: a fill with an alpha and an outline.
package com.esri.core.symbol;

public abstract class FillSymbol extends Symbol {
	private int alpha = 255;
	private final SimpleLineSymbol outline;

	FillSymbol(SimpleLineSymbol outline) {
		this.outline = outline;
	}

	public void setAlpha(int a) {
		alpha = a;
	}

	public SimpleLineSymbol getOutline() {
		return outline;
	}
}
