/*
 * Builds a road from a traffic report's JSON. Each key is read in its own try, so a key that fails
 * leaves only its own field unset and the other fields still load. The getters and setters then
 * expose the four fields as plain bean state.
 */
package com.drarazo.protocol.traffic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The road a traffic report belongs to. A key the JSON lacks leaves its field null.
 */
public class Road {

	String id;

	String name;

	String direction;

	Coordinate coordinate;

	public Road() {

	}

	public Road(JSONObject json) {
		try {
			id = json.getString("id");
		} catch (JSONException e) {
		}
		try {
			name = json.getString("name");
		} catch (JSONException e) {
		}
		try {
			direction = json.getString("direction");
		} catch (JSONException e) {
		}
		// The coordinate stays null when the object is missing or does not parse.
		try {
			coordinate = new Coordinate(json.getJSONObject("coordinate"));
		} catch (JSONException e) {
		}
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

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
}
