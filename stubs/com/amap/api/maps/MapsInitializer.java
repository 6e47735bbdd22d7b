// Stands in for the AMap (Gaode) map SDK: where the SDK would keep its offline map data (the stand-in keeps none).
package com.amap.api.maps;

public final class MapsInitializer {
	public static String sdcardDir;

	private MapsInitializer() {
	}
}
