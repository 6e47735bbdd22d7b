/*
 * Parses one road of a route or traffic message from org.json through create, which tolerates
 * missing keys and bad entries and always returns a road. The point list begins empty and create
 * only adds to it, so a road read from JSON has a null list only if setPoints puts one there.
 */
package com.drarazo.pta.Protocol.Navigation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stretch of road: of a route, or the one a traffic message is on. JSON: {"id", "name", "length"
 * (m), "speed", "direction", "points": [{"x", "y"}]}.
 */
public class RoadInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int length;
	private double speed;
	private int direction;
	private List<Point> points = new ArrayList<Point>();

	/**
	 * A missing key leaves its field null, 0 or an empty point list.
	 */
	public static RoadInformation create(JSONObject json) {
		RoadInformation road = new RoadInformation();
		road.id = json.optString("id", null);
		road.name = json.optString("name", null);
		road.length = json.optInt("length");
		road.speed = json.optDouble("speed", 0);
		road.direction = json.optInt("direction");
		JSONArray points = json.optJSONArray("points");
		// The null check sits in the loop condition, so a missing or non-array points key just
		// skips the loop. An entry that is not an object is skipped, and a missing x or y becomes
		// 0: [{"x":1.5,"y":2}, 7, {"y":3}] gives (1.5, 2) and (0, 3).
		for (int i = 0; points != null && i < points.length(); i++) {
			JSONObject point = points.optJSONObject(i);
			if (point != null) {
				road.points.add(new Point(point.optDouble("x", 0), point.optDouble("y", 0)));
			}
		}
		return road;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public List<Point> getPoints() {
		return points;
	}

	public void setPoints(List<Point> points) {
		this.points = points;
	}
}
