// Stands in for the ArcGIS Runtime for Android: a layer of a MapView.
package com.esri.android.map;

public abstract class Layer {
}
