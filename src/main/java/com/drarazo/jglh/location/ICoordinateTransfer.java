/*
 * Converts a longitude/latitude pair (x, y, in degrees) into a shifted Point; GPSService applies
 * it before broadcasting.
 */
package com.drarazo.jglh.location;

public interface ICoordinateTransfer {

	public Point toMars(double x, double y);
	
}
