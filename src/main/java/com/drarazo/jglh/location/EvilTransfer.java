/*
 * Offsets a longitude/latitude pair given in degrees. Two polynomial-plus-sine functions of the
 * point's distance from a fixed reference point give raw offsets. toMars then turns these into
 * degrees on an ellipsoid and adds them to the input.
 */
package com.drarazo.jglh.location;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class EvilTransfer implements ICoordinateTransfer {

	// 长半轴6378245
	static final double SEMI_MAJOR_AXIS      = 6378245.0;
	// 偏心率平方
	static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

	@Override
	public Point toMars(double x, double y) {
		double dy = transfeLatitude(x - 105.0, y - 35.0);
		double dx = transfeLongitude(x - 105.0, y - 35.0);

		double radx = y / 180.0 * PI;
		double magic = sin(radx);
		magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
		double sqrtMagic = sqrt(magic);
		// Divides by the meridian radius of curvature, SEMI_MAJOR_AXIS·(1−e²)/magic^1.5, which
		// turns the offset into degrees of latitude.
		dy = (dy * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
		// Uses the parallel radius, SEMI_MAJOR_AXIS/√magic·cos(latitude), so the same offset gives
		// more degrees of longitude at higher latitudes.
		dx = (dx * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * cos(radx) * PI);

		Point point = new Point(x + dx, y + dy);

		return point;
	}

	private double transfeLatitude(double x, double y) {
		// Both helpers receive coordinates already shifted by the reference point, so x and y here
		// are relative values.
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x));
		ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private double transfeLongitude(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x));
		ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}

}
