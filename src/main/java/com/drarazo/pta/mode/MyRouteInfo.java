/*
 * Holds one saved route as plain fields: the start and end RoadInformation objects, numeric length
 * and time, and the route itself as raw JSON text.
 */
package com.drarazo.pta.mode;

import com.drarazo.pta.Protocol.Navigation.RoadInformation;

/**
 * A saved route of the user cuid (MyRouteInfoHolder): its first and last road, length, time and
 * the route as the server sent it.
 */
public class MyRouteInfo {

	private String id;
	private String cuid;
	private RoadInformation start;
	private RoadInformation end;
	/**
	 * length and time stay 0 when the no-argument constructor is used.
	 */
	private double length;
	private double time;
	/**
	 * The route is kept as the JSON text itself, and this class never parses it.
	 */
	private String routeJson;

	public MyRouteInfo() {
	}

	/**
	 * Stores every argument as given, without copying the RoadInformation objects or checking that
	 * routeJson parses. Later changes to the start or end objects therefore show here.
	 */
	public MyRouteInfo(String id, String cuid, RoadInformation start, RoadInformation end, double length, double time, String routeJson) {
		this.id = id;
		this.cuid = cuid;
		this.start = start;
		this.end = end;
		this.length = length;
		this.time = time;
		this.routeJson = routeJson;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public RoadInformation getStart() {
		return start;
	}

	public void setStart(RoadInformation start) {
		this.start = start;
	}

	public RoadInformation getEnd() {
		return end;
	}

	public void setEnd(RoadInformation end) {
		this.end = end;
	}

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

	public String getRouteJson() {
		return routeJson;
	}

	public void setRouteJson(String routeJson) {
		this.routeJson = routeJson;
	}
}
