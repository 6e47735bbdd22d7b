/*
 * Holds a planned route as a bean. Length and time are doubles starting at 0, and the road list
 * starts empty, so code can iterate it without a null check until setRoads replaces it.
 */
package com.drarazo.pta.Protocol.Navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * A planned route: its length (m, negative when no way was found), its time (s) and its roads in
 * order. JSON: {"distance", "timer", "paths": [road]}.
 */
public class RouterInformation {

	private double length;
	private double time;
	private List<RoadInformation> roads = new ArrayList<RoadInformation>();

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public List<RoadInformation> getRoads() {
		return roads;
	}

	public void setRoads(List<RoadInformation> roads) {
		this.roads = roads;
	}
}
