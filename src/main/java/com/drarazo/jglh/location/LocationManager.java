/*
 * Keeps the newest positions in a 32-slot ring buffer behind a singleton created on first use, and
 * derives a compass heading from them. addPoint writes at end and advances it. The readers step
 * backwards from the slot before end, and reset empties the ring by zeroing count and end.
 */
package com.drarazo.jglh.location;

import static java.lang.Math.PI;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.sqrt;

public class LocationManager {

	public static final int COORDINATE_GPS = 0;
	public static final int COORDINATE_MARS = 1;

	protected static LocationManager instance;

	public final int LOCATION_CACHE_LENGTH = 32;
	public final int UNDEFINED_ORIENT = 65535;
	public final double MIN_DISTANCE = 30;//米
	public final double MAX_DISTANCE = 120;//米

	private Point[] points;
	private int end;
	private int count;
	private boolean isinvible;

	protected LocationManager() {
		points = new Point[LOCATION_CACHE_LENGTH];
		end = 0;
		count = 0;
		isinvible = false;
	}

	public static LocationManager getInstance() {
		if (instance == null) instance = new LocationManager();
		return instance;
	}

	public Point getCurrentLocation() {
		Point point = null;
		if (count > 0) {
			// 最近写入的点位于 end 之前一格
			int last = end - 1;
			if (last < 0) last += LOCATION_CACHE_LENGTH;
			point = points[last];
		}//if
		return point;
	}

	public int getOrient() {
		if (count >= 2){
			int loc = end - 1;
			if (loc < 0) loc += LOCATION_CACHE_LENGTH;
			Point point = points[loc];
			double d;
			int last = 1;
			loc--;
			if (loc < 0) loc += LOCATION_CACHE_LENGTH;
			// Steps back over points within MIN_DISTANCE of the newest. The first point farther
			// away counts only if it is under MAX_DISTANCE; otherwise no heading is returned. At
			// the end, last is the number of points fitted.
			while (last < count){
				d = calcDistance(point, points[loc]);
				if (d > MIN_DISTANCE){
					if (d < MAX_DISTANCE){
						isinvible = true;
						last++;
					}
					break;
				}else{
					loc--;
					if (loc < 0) loc += LOCATION_CACHE_LENGTH;
					last++;
				}	
			}//while
			if (!isinvible) return UNDEFINED_ORIENT;
			//拟合
			double x2sum = 0;
			double xmean = 0;
			double xysum = 0;
			double ymean = 0;
			loc = end - 1;
			if (loc < 0) loc += LOCATION_CACHE_LENGTH;
			// Longitudes are scaled by the cosine of the newest latitude so that both axes measure
			// similar distances; xmean and ymean hold sums, not means.
			double factor = cos(points[loc].y * PI / 180);
			for (int i = 0; i < last; i++){
				double x = points[loc].x * factor;
				x2sum += x * x;
				xmean += x;
				xysum += points[loc].y * x;
				ymean += points[loc].y;
				loc--;
				if (loc < 0) loc += LOCATION_CACHE_LENGTH;
			}//for
			factor = last * x2sum - xmean * xmean;
			loc = end - 1;
			if (loc < 0) loc += LOCATION_CACHE_LENGTH;
			int pre = end - last;
			if (pre < 0) pre += LOCATION_CACHE_LENGTH;
			
			int alpha = 90;
			// A zero denominator means all fitted points share one longitude, so the track is
			// taken as due north or due south.
			if ((factor < -Double.MIN_VALUE || factor > Double.MIN_VALUE)){
				double k = (double)(last * xysum - xmean * ymean) / factor;
				alpha = (int)(atan(k) * 180 / PI + 0.5);
			}else if (points[loc].y < points[pre].y){
				alpha = -90;
			}
			// The slope fixes only a line. Comparing the newest point with the oldest fitted one
			// (pre) picks the direction, adding 180 when travel runs opposite to the angle.
			if (alpha >= -45 && alpha < 45){
				if (points[loc].x < points[pre].x){
					alpha += 180;
				}
			}else if (alpha >= 45){
				if (points[loc].y < points[pre].y){
					alpha += 180;
				}					
			}else{
				if (points[loc].y > points[pre].y){
					alpha += 180;
				}
			}
			// Converts an angle measured counterclockwise from east into a bearing measured
			// clockwise from north. Example: a south-west track has slope 1, so alpha is
			// 45+180=225, then 90−225=−135, which wraps to 225.
			alpha = 90 - alpha;
			if (alpha < 0) alpha += 360;
			return alpha;			
		}else
			return UNDEFINED_ORIENT;
	}

	private double calcDistance(Point l1, Point l2) {
		// Scales the longitude difference by the cosine of the mean latitude; a difference of
		// 0.001° in latitude alone gives about 111 m.
		double factor = cos((l1.y + l2.y) * PI / 360);
		return 111319.5 * sqrt((l1.x - l2.x) * (l1.x - l2.x) * factor * factor + (l1.y - l2.y) * (l1.y - l2.y));
	}

	public void addPoint(Point point) {
		isinvible = false;
		points[end] = point;
		end++;
		if (end >= LOCATION_CACHE_LENGTH) end -= LOCATION_CACHE_LENGTH;
		if (count < LOCATION_CACHE_LENGTH) count++;
	}

	public void reset() {
		count = 0;
		end = 0;
	}

}
