/*
 * Holds a longitude and latitude pair. The fields are public and also wrapped by getters and
 * setters, so both paths read and write the same values.
 */
package com.drarazo.pta.Protocol.Navigation;

import java.io.Serializable;

/**
 * A point of the protocol: x the longitude, y the latitude.
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	public double x;
	public double y;

	public Point() {
	}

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
