/*
 * Holds a main method whose body is empty, so running it does nothing.
 */
package com.drarazo.pta.test.gis;

public class GIS {

	public static void main(String[] args) {
	}

}
