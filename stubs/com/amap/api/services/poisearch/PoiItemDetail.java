// Stands in for the AMap (Gaode) search SDK: a POI's details (no search answers with one).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
