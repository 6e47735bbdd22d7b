// Stands in for the ArcGIS Runtime for Android symbols: how a graphic is drawn.
package com.esri.core.symbol;

public abstract class Symbol {
}
