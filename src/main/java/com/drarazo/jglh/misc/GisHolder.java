/*
 * Geographic and geometric helpers: great-circle distance in metres, bearings from north for
 * longitude/latitude pairs and for plain x/y pairs, fixed-point conversion of degrees, on-screen
 * pixel distance through TrafficMapView, and a four-way direction label for a bearing. Point
 * carries longitude in x and latitude in y, which every Point overload relies on when it unpacks
 * its arguments.
 */
package com.drarazo.jglh.misc;

import com.amap.api.maps.model.LatLng;
import com.drarazo.jglh.location.Point;
import com.drarazo.jglh.traffic.common.TrafficMapView;

public class GisHolder {

	public static final double AX = 0.83d;
	public static final double BX = 1.0 - AX;
	static final String TAG = GisHolder.class.getName();
	private static final double EARTH_RADIUS = 6378137d;
	public static final int VALIDATE_X_Y = 999;

	public enum MarkerSymbolType {
		TEXT, IMAGE, SIMPLE, IMAGE_TEXT, SIMPLE_TEXT, SIMPLE_LINE;
	}

	/**
	 * Unpacks y as latitude and x as longitude, in the order the four-double overload expects.
	 */
	public static double gps2m(Point lat_lng_a, Point lat_lng_b) {
		return gps2m(lat_lng_a.y, lat_lng_a.x, lat_lng_b.y, lat_lng_b.x);
	}

	public static double gps2m(LatLng lat_lng_a, LatLng lat_lng_b) {
		return gps2m(lat_lng_a.latitude, lat_lng_a.longitude, lat_lng_b.latitude, lat_lng_b.longitude);
	}

	/**
	 * Haversine formula on a sphere of radius EARTH_RADIUS. For example, two points on the same
	 * meridian one degree of latitude apart give 2·asin(sin 0.5°), which is one degree in radians
	 * (0.0174533), times 6378137, about 111319.49 m.
	 */
	public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds the metres to four decimal places.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * 计算经纬度与正北方向的夹角[120.92800447, 31.31468721]
	 */
	public static double calulateLatLngAnagle(Point p1, Point p2) {
		return calulateLatLngAnagle(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * 计算经纬度与正北方向的夹角[120.92800447, 31.31468721]
	 */
	public static double calulateLatLngAnagle(double lng_a, double lat_a, double lng_b, double lat_b) {
		// Returns a bearing in degrees, clockwise from north, in the range [0, 360). Near-equal
		// longitudes or latitudes are caught first so the slope below never divides by zero.
		double tan;
		if (Math.abs(lng_b - lng_a) < 1.0e-014) {
			if (lat_b > lat_a)
				tan = 0;
			else
				tan = 180;
		} else if (Math.abs(lat_b - lat_a) < 1.0e-014) {
			if (lng_b > lng_a)
				tan = 90d;
			else
				tan = 270d;
		} else {
			// temp is the angle from the east-west axis, so 90 - temp is the angle from north
			// within the quadrant; the branches then mirror it. For example, (0,0) to (1,1) gives
			// 45, and (0,0) to (1,-1) gives 180 - 45 = 135.
			double temp = Math.atan(Math.abs((lat_b - lat_a) / (lng_b - lng_a))) * 180 / Math.PI;
			tan = 90 - temp;
			if (lng_b > lng_a && lat_b > lat_a)
				;
			else if (lng_b > lng_a && lat_b < lat_a)
				tan = 180 - tan;
			else if (lng_b < lng_a && lat_b < lat_a)
				tan = 180 + tan;
			else
				tan = 360 - tan;
		}

		return tan;
	}

	/**
	 * 计算坐标与正北方向的夹角
	 */
	public static double calulateXYAnagle(double startx, double starty, double endx, double endy) {
		// Unlike the longitude/latitude version, the result lies in [-180, 180]. For example,
		// (0,0) to (1,1) gives -45, to (1,-1) gives 45, to (-1,1) gives -135 and to (-1,-1) gives
		// 135.
		double DALT = endx - startx;// X值差
		double DLAT = endy - starty;// Y值差

		double tan = Math.atan(Math.abs(DLAT / DALT)) * 180 / Math.PI;

		if (endx > startx && endy > starty)
			tan = -tan;
		else if (endx > startx && endy < starty)
			;
		else if (endx < startx && endy > starty)
			tan = tan - 180;
		else
			tan = 180 - tan;
		return tan;
	}

	/**
	 * double 转成 long(保留六位)
	 */
	public static long double2Long(double pd) {
		// Fixed point with six decimal places; adding 0.5 before the cast rounds non-negative
		// values half up. For example, 31.3146872 becomes 31314687.2 + 0.5, which truncates to
		// 31314687.
		long v = (long) (1e6 * pd + 0.5);
		return v;
	}

	/**
	 * long 转成 double(去处六位保留)
	 */
	public static double long2Double(long pl) {
		double v = pl / 1e6;
		return v;
	}

	/**
	 * Projects both points to screen coordinates through the map view, then returns their
	 * straight-line distance in screen units.
	 */
	public static double getScreenM(TrafficMapView mv, Point p1, Point p2, boolean toMocha) {
		Point p1c = TrafficMapView.toScreenPoint(mv, p1);
		Point p2c = TrafficMapView.toScreenPoint(mv, p2);
		return Math.sqrt(
				(p1c.getX() - p2c.getX()) * (p1c.getX() - p2c.getX()) + (p1c.getY() - p2c.getY()) * (p1c.getY() - p2c.getY()));
	}

	/**
	 * Ordered by bearing quadrant: index 0 is around 0°, 1 around 90°, 2 around 180° and 3 around
	 * 270°.
	 */
	static final String[] directions = { "南向北", "西向东", "北向南", "东向西" };

	/**
	 * 根据航向值 计算 方向说明
	 *
	 * @param bearing
	 * @return
	 */
	public static String getDirectionText(final double bearing) {
		// 每 90 度角是一个方向。这里加 360取模是为了把负航向角（逆时针）变为正算（方便直接用）来处理；
		int bearingInt = (int) (((bearing + 360) % 360));

		// 加 45 度后整除 90，即取最近的方向
		int idx = (bearingInt + 45) / 90;

		// 315 度及以上回到 idx = 0 的方向
		if (idx >= 4) {
			// For example, a bearing of -30 becomes 330, and (330 + 45) / 90 = 4, which wraps to
			// index 0.
			idx = 0;
		}

		return directions[idx];
	}
}
