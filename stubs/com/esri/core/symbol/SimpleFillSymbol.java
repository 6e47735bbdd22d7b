// Stands in for the ArcGIS Runtime for Android symbols: a solid fill of one colour, outlined in the same colour.
package com.esri.core.symbol;

public class SimpleFillSymbol extends FillSymbol {
	private final int color;

	public SimpleFillSymbol(int color) {
		super(new SimpleLineSymbol(color, 1, SimpleLineSymbol.STYLE.SOLID));
		this.color = color;
	}
}
