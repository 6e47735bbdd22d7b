/*
 * Converts between lon/lat and Web Mercator metres and draws on ArcGIS graphics layers. The
 * drawing helpers take the layer, symbol settings, points and attributes from a
 * GraphicsAddListener, project lon/lat with lonLat2Mercator and return the ids the layer assigns.
 * selectGraphic goes the other way: it projects each point graphic of a layer to screen pixels and
 * hands the nearest one to a GraphicsSelectListener. Headings, distances and range checks work on
 * protocol navigation points and GPS positions. Only AngleHolder keeps state, the previous point
 * it was given.
 */
package com.drarazo.pta.gis;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry and drawing helpers of the traffic map. The points of the protocol, of the messages and
 * of the GPS are lon/lat (x the longitude, y the latitude); the map works in Web Mercator metres,
 * so the drawing helpers take lon/lat and convert.
 */
public final class GisHolder {

	/**
	 * getAngle answers this when two points give no direction.
	 */
	public static final float ANC_NO = 1000f;

	/** Metres from longitude 0 to 180 on the Web Mercator plane. */
	private static final double HALF_WORLD = 20037508.342789244;
	/**
	 * Equatorial radius in metres, used by both the spherical Mercator formulas and the haversine
	 * in gps2m; HALF_WORLD is pi times this value.
	 */
	private static final double EARTH_RADIUS = 6378137;
	/** Degrees between two points a marker walks along a line (drawLine with walk points). */
	private static final double WALK_STEP = 0.0005;
	/** How near (dp) a tap must be to a point graphic to pick it. */
	private static final int SELECT_TOLERANCE_DP = 20;

	private GisHolder() {
	}

	/**
	 * The kind of symbol a GraphicsAddListener reports through getMarkerSymbolType; none of the
	 * helpers in this class branch on it.
	 */
	public enum MarkerSymbolType {
		IMAGE, SIMPLE_LINE
	}

	/**
	 * A drawn line: its graphic id and the lon/lat points a marker walks along it.
	 */
	public static class LineInfo {
		/**
		 * The id the graphics layer returned when the polyline was added.
		 */
		public int drawLineId;
		/**
		 * The same coordinates that went into the line (lon/lat when drawLine was called with
		 * lonLat), or the interpolated ones when walk was asked; drawLine always sets it.
		 */
		public List<Point> points;
	}

	/**
	 * Heading of a moving point: from the point given last time to this one.
	 */
	public static class AngleHolder {
		/**
		 * Null until the first call, so the first getAngle always returns oldAngle.
		 */
		private com.drarazo.pta.Protocol.Navigation.Point last;

		/**
		 * Degrees from north (0 to 360, east 90); oldAngle while the point has not moved.
		 */
		public double getAngle(float oldAngle, com.drarazo.pta.Protocol.Navigation.Point point) {
			// With no previous point the angle is forced to ANC_NO, so the caller's old heading is
			// kept.
			float angle = last == null ? ANC_NO : GisHolder.getAngle(point, last);
			// last moves on every call, also when the point repeats, so the next heading is
			// measured from this call's point.
			last = point;
			// atan2 gives -180 to 180; adding 360 and taking the remainder maps -90 (west) to 270,
			// while 90 (east) stays 90.
			return angle >= ANC_NO ? oldAngle : (angle + 360) % 360;
		}
	}

	/**
	 * Heading from begin to end in degrees from north (-180 to 180, east 90); ANC_NO when the two
	 * points are the same.
	 */
	public static float getAngle(com.drarazo.pta.Protocol.Navigation.Point end, com.drarazo.pta.Protocol.Navigation.Point begin) {
		// The longitude difference is scaled by the cosine of the mean latitude, because a degree
		// east covers less ground away from the equator: at 60 degrees it counts as half a degree
		// of latitude.
		double dx = (end.x - begin.x) * Math.cos(Math.toRadians((end.y + begin.y) / 2));
		double dy = end.y - begin.y;
		// Only exactly equal coordinates give no direction; any tiny move yields a heading.
		if (dx == 0 && dy == 0) {
			return ANC_NO;
		}
		// With dx as atan2's first argument the angle is measured clockwise from north: due east
		// gives atan2(1, 0) = 90, due south gives 180.
		return (float) Math.toDegrees(Math.atan2(dx, dy));
	}

	/**
	 * Metres between two lon/lat points along the earth.
	 */
	public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula on a sphere of EARTH_RADIUS. Arguments come latitude first, unlike the
		// x/y order of points elsewhere; one degree along a meridian gives about 111 319 m.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		// min(1, ...) keeps asin's argument in range when rounding pushes sqrt(a) just above 1 for
		// nearly opposite points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/**
	 * Pixels between two points on the map's screen; lonLat: the points are lon/lat, not map
	 * points.
	 */
	public static double getScreenM(MochaMapView mapView, Point a, Point b, boolean lonLat) {
		// toScreenPoint expects map coordinates, so lon/lat points are projected first.
		Point sa = mapView.toScreenPoint(lonLat ? lonLat2Mercator(a) : a);
		Point sb = mapView.toScreenPoint(lonLat ? lonLat2Mercator(b) : b);
		return Math.hypot(sa.getX() - sb.getX(), sa.getY() - sb.getY());
	}

	/**
	 * Spherical Web Mercator. x scales longitude so that 180 maps to HALF_WORLD, and y is R times
	 * ln(tan(pi/4 + lat/2)); for example (90, 0) becomes (10018754.17, 0).
	 */
	public static Point lonLat2Mercator(Point lonLat) {
		// An empty point comes back as a new empty point rather than being projected as 0,0.
		if (lonLat.isEmpty()) {
			return new Point();
		}
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lonLat.getY()) / 2)) * EARTH_RADIUS;
		return new Point(lonLat.getX() * HALF_WORLD / 180, y);
	}

	/**
	 * Inverse of lonLat2Mercator: lat = 2 atan(e^(y/R)) - pi/2 and lon = x * 180 / HALF_WORLD, so
	 * a round trip returns the original lon/lat up to rounding.
	 */
	public static Point mercator2lonLat(Point mercator) {
		if (mercator.isEmpty()) {
			return new Point();
		}
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(mercator.getY() / EARTH_RADIUS)) - Math.PI / 2);
		return new Point(mercator.getX() * 180 / HALF_WORLD, lat);
	}

	/**
	 * A copy of the point; an empty point for null.
	 */
	public static Point checkGeometryPoint(Point point) {
		// A new Point is returned in every case, so the caller never shares the instance it passed
		// in.
		return point == null || point.isEmpty() ? new Point() : new Point(point.getX(), point.getY());
	}

	/**
	 * A lon/lat point on the earth, not the empty point and not 0,0 (the value of no fix).
	 */
	public static boolean isValidateData(Point point) {
		// Empty points are rejected before the range check reads their coordinates.
		return point != null && !point.isEmpty() && isLonLat(point.getX(), point.getY());
	}

	public static boolean isValidateData4Navi(com.drarazo.pta.Protocol.Navigation.Point point) {
		// Only null and the range are checked here; there is no isEmpty test for navigation
		// points.
		return point != null && isLonLat(point.x, point.y);
	}

	private static boolean isLonLat(double x, double y) {
		// The bounds are inclusive, so 180 and -90 pass; exactly 0,0 is rejected even though it is
		// a real place.
		return Math.abs(x) <= 180 && Math.abs(y) <= 90 && !(x == 0 && y == 0);
	}

	/**
	 * Draws the listener's picture at a lon/lat point; the ids of the graphics drawn.
	 */
	public static List<Integer> addGraphic(Point lonLat, GraphicsAddMaster.GraphicsAddListener listener) {
		List<Integer> ids = new ArrayList<Integer>();
		// The list always holds a single id, the one graphicImageGraphic returns.
		ids.add(graphicImageGraphic(lonLat, listener));
		return ids;
	}

	/**
	 * Draws the listener's picture, turned by its angle, at a lon/lat point, with the listener's
	 * data as attributes; the graphic's id.
	 */
	public static int graphicImageGraphic(Point lonLat, GraphicsAddMaster.GraphicsAddListener listener) {
		// The symbol uses the listener's drawable; GraphicsAddListener returns null by default, so
		// listeners drawn here override getDrawable.
		PictureMarkerSymbol symbol = new PictureMarkerSymbol(listener.getDrawable());
		// The angle set through setAngle is read here and never reset, so it also turns later
		// markers until it is set again.
		symbol.setAngle(listener.getAngle());
		return listener.getGraphicsLayer().addGraphic(new Graphic(lonLat2Mercator(lonLat), symbol, listener.getDatas()));
	}

	/**
	 * Draws a line through the listener's points in its colour and size; lonLat: the points are
	 * lon/lat. The graphic's id.
	 */
	public static int drawLine(GraphicsAddMaster.GraphicsAddListener listener, SimpleLineSymbol.STYLE style, boolean lonLat) {
		Polyline line = new Polyline();
		List<Point> points = listener.dataPoints();
		for (int i = 0; i < points.size(); i++) {
			// The listener's points are projected one by one only when lonLat is true; otherwise
			// they must already be map points.
			Point p = lonLat ? lonLat2Mercator(points.get(i)) : points.get(i);
			// The first point starts the path and the rest extend it; with no points the graphic
			// is still added with an empty polyline.
			if (i == 0) {
				line.startPath(p);
			} else {
				line.lineTo(p);
			}
		}
		// Colour and width come from the listener; the defaults are Color.BLUE and 5.
		SimpleLineSymbol symbol = new SimpleLineSymbol(listener.getColor(), listener.getSize(), style);
		return listener.getGraphicsLayer().addGraphic(new Graphic(line, symbol, listener.getDatas()));
	}

	/**
	 * As drawLine; walk: the points handed back lie every WALK_STEP degrees along the line, else
	 * they are the line's own points.
	 */
	public static LineInfo drawLine(GraphicsAddMaster.GraphicsAddListener listener, SimpleLineSymbol.STYLE style, boolean lonLat, boolean walk) {
		LineInfo info = new LineInfo();
		// The line is drawn first, and dataPoints is then called a second time, so it must return
		// the same points both times for the walk to follow the drawn line.
		info.drawLineId = drawLine(listener, style, lonLat);
		List<Point> points = listener.dataPoints();
		info.points = new ArrayList<Point>();
		// When walk is false the loop never runs.
		for (int i = 0; walk && i + 1 < points.size(); i++) {
			Point a = points.get(i), b = points.get(i + 1);
			// The segment length in degrees is divided by WALK_STEP, rounded up and raised to at
			// least 1. A segment of 0.0012 degrees gives ceil(2.4) = 3 steps, with points at 0,
			// 1/3 and 2/3 of it; a zero-length segment still adds its start point once.
			int steps = (int) Math.max(1, Math.ceil(Math.hypot(b.getX() - a.getX(), b.getY() - a.getY()) / WALK_STEP));
			for (int k = 0; k < steps; k++) {
				// k runs from 0 to steps - 1, so each segment adds its start but not its end; the
				// next segment's start covers that end.
				info.points.add(new Point(a.getX() + (b.getX() - a.getX()) * k / steps, a.getY() + (b.getY() - a.getY()) * k / steps));
			}
		}
		if (!walk) {
			info.points.addAll(points);
		} else if (!points.isEmpty()) {
			// Adds the last point, which the loop leaves out. With a single point no segment runs,
			// so only that point is added.
			info.points.add(points.get(points.size() - 1));
		}
		return info;
	}

	/**
	 * Hands the point graphic of the listener's layer nearest to the tap (within
	 * SELECT_TOLERANCE_DP) to callBack; error when there is none.
	 */
	public static void selectGraphic(float x, float y, GraphicsSelectMaster.GraphicsSelectListener listener) {
		MochaMapView mapView = listener.getMochaMapView();
		GraphicsLayer layer = listener.getGraphicsLayer();
		// The tolerance is converted to pixels: 20 dp at density 2 is 40 px. best then shrinks to
		// each closer hit, so the nearest graphic wins.
		double best = SELECT_TOLERANCE_DP * mapView.getResources().getDisplayMetrics().density;
		Graphic found = null;
		for (int id : layer.getGraphicIDs()) {
			Graphic graphic = layer.getGraphic(id);
			// Only point graphics are candidates; lines and polygons are never selected.
			if (graphic.getGeometry() instanceof Point) {
				Point s = mapView.toScreenPoint((Point) graphic.getGeometry());
				double d = Math.hypot(s.getX() - x, s.getY() - y);
				// With <=, the later of two equally distant graphics is kept.
				if (d <= best) {
					best = d;
					found = graphic;
				}
			}
		}
		// Exactly one of callBack or error runs for each tap.
		if (found != null) {
			listener.callBack(x, y, found);
		} else {
			listener.error(x, y);
		}
	}

	/**
	 * A circle (a polygon of 36 sides) on the map around a lon/lat centre; radius in degrees of
	 * longitude.
	 */
	public static void getCircle(Point center, double radius, Polygon circle) {
		Point c = lonLat2Mercator(center);
		// The radius in degrees becomes metres the same way longitude does in lonLat2Mercator, so
		// 0.01 gives about 1113 m of Mercator distance, with no correction for latitude.
		double r = radius * HALF_WORLD / 180;
		// The polygon gets 36 vertices, one every 10 degrees counterclockwise from east. startPath
		// adds a new ring, so a polygon passed in twice gains two rings.
		for (int i = 0; i < 36; i++) {
			double a = Math.toRadians(i * 10);
			Point p = new Point(c.getX() + r * Math.cos(a), c.getY() + r * Math.sin(a));
			if (i == 0) {
				circle.startPath(p);
			} else {
				circle.lineTo(p);
			}
		}
	}

	/**
	 * The map as a picture of its size (the callers always ask for the whole view).
	 */
	public static Bitmap getViewBitmap(MochaMapView mapView, boolean whole) {
		// Both sides are raised to at least 1 because createBitmap rejects a size of zero, which a
		// view has before it is laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()), Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A route's length and time as a line of text: time in seconds, length in metres.
	 */
	public static String getRouteDes(double time, double length) {
		// The length is given in kilometres as a decimal and the time in whole minutes rounded up:
		// 2500 m and 90 seconds give 2.5 and 2.
		return PtaApplication.getApplication().getString(R.string.traffic_route_des, length / 1000, (int) Math.ceil(time / 60));
	}
}
