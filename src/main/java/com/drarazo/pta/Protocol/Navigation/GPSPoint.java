/*
 * Records one timed fix as a bean. All three fields are 0 until set, so an unset point reads as
 * (0, 0) at time 0.
 */
package com.drarazo.pta.Protocol.Navigation;

/**
 * A position at a time: x the longitude, y the latitude, t the time (ms). JSON: {"x", "y", "t"}.
 */
public class GPSPoint {

	private long t;
	private double x;
	private double y;

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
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
