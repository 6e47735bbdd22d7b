// Stands in for the ArcGIS Runtime for Android symbols: a line's colour, alpha, width and style.
package com.esri.core.symbol;

public class SimpleLineSymbol extends Symbol {
	private int color;
	private int alpha = 255;
	private final float width;
	private final STYLE style;

	public SimpleLineSymbol(int color, float width, STYLE style) {
		this.color = color;
		this.width = width;
		this.style = style;
	}

	public void setColor(int c) {
		color = c;
	}

	public void setAlpha(int a) {
		alpha = a;
	}

	public enum STYLE {
		SOLID, DASHDOT
	}
}
