/*
 * A mutable pair of doubles whose public fields and accessors share the same values, so direct
 * access and getters always agree.
 */
package com.drarazo.jglh.location;

/**
 * A map point: x = longitude, y = latitude. (protocol.traffic.Coordinate is the wire form, with
 * upper-case X/Y fields; the location code reads x/y directly.)
 */
public class Point {

	public double x;

	public double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
