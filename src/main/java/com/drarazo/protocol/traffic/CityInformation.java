/*
 * Holds one city's record read from a JSON object: bounds (top, left, bottom, right), an offset,
 * an id, a name and the grid's column and row counts. Each key is read in its own try block, so a
 * missing key or one whose value can't be converted leaves only that field at 0, 0.0 or null.
 */
package com.drarazo.protocol.traffic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市信息，缺失的字段保持默认值
 */
public class CityInformation {

	public double top;

	public double left;

	public double bottom;

	public double right;

	public double offset;

	int id;

	String name;

	public int columnCount;

	public int rowCount;

	public CityInformation(JSONObject json) {
		try {
			id = json.getInt("id");
		} catch (JSONException e) {
		}
		try {
			name = json.getString("name");
		} catch (JSONException e) {
		}
		try {
			top = json.getDouble("top");
		} catch (JSONException e) {
		}
		try {
			left = json.getDouble("left");
		} catch (JSONException e) {
		}
		try {
			bottom = json.getDouble("bottom");
		} catch (JSONException e) {
		}
		try {
			right = json.getDouble("right");
		} catch (JSONException e) {
		}
		try {
			offset = json.getDouble("offset");
		} catch (JSONException e) {
		}
		try {
			columnCount = json.getInt("columnCount");
		} catch (JSONException e) {
		}
		try {
			rowCount = json.getInt("rowCount");
		} catch (JSONException e) {
		}
	}
}
