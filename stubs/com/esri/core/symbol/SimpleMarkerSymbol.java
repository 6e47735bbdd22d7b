// Stands in for the ArcGIS Runtime for Android symbols: a simple point marker (the app uses only its style names).
package com.esri.core.symbol;

public class SimpleMarkerSymbol extends Symbol {

	public enum STYLE {
		SQUARE
	}
}
