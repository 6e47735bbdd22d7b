// Stands in for the ArcGIS Runtime for Android: a geometry drawn with a symbol, carrying named attributes.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

public class Graphic {
	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
	}

	public Object getAttributeValue(String key) {
		return attributes.get(key);
	}

	public Geometry getGeometry() {
		return geometry;
	}
}
