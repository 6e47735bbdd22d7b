/*
 * Estimates the heading from a stream of positions held in a fixed ring buffer. addPoint writes at
 * end and wraps. getOrient takes the newest point, walks back to the first older point lying
 * strictly between MIN_DISTANCE and MAX_DISTANCE metres from it, and returns the bearing from that
 * point to the newest. reset only rewinds the indexes.
 */
package com.drarazo.jglh.misc;

import com.drarazo.jglh.location.Point;

// 简单的方向估计
// 说明:抛弃近处的一系列点(距离小于MIN_DISTANCE)，抛弃远处的一系列点(距离大于MAX_DISTANCE)，并根据这样的点更新方向;
public class OrientEstimator {

	public final int LOCATION_CACHE_LENGTH = 1280;
	public final int UNDEFINED_ORIENT = -361; // 非法方向
	public final double MIN_DISTANCE = 10.0d; // 考虑更新方向的最近点
	public final double MAX_DISTANCE = 120.0d; // 考虑更行方向的最远点

	protected static OrientEstimator instance;

	/**
	 * Ring buffer; end is the next slot to write, and count is the number of valid entries, capped
	 * at the buffer length.
	 */
	private Point[] points = new Point[LOCATION_CACHE_LENGTH];
	private int end = 0; // 下个添加位置
	private int count = 0; // 辅助判断points是否已经已经满

	// 计算当前方向; 用做计算的点必须是MIN_DISTANCE 和
	// MAX_DISTANCE以内的两个点之间
	// 返回值是正北方向的方位角,顺时针增加 0-360, 如果返回UNDEFINED_ORIENT表示出错
	public double getOrient() {

		if (count < 2){ // 无左边返回
			return UNDEFINED_ORIENT;
		}
		double distance;

		// Steps back from end with wrap-around: when end is 0, the newest point sits in the last
		// slot.
		int loc = end - 1;	
		
		if (loc < 0)
			loc = loc + LOCATION_CACHE_LENGTH;
		Point point = points[loc]; // 当前最后一个点

		loc--;
		if (loc < 0)
			loc = loc + LOCATION_CACHE_LENGTH;
		Point point_start = null; // 计算方向的初始点

		// Checks at most count - 1 older points, so slots that were never written are not read.
		for (int i = 1; i < count; i++) {
			distance = this._calcDistance(point, points[loc]);
			if ((distance > MIN_DISTANCE) && (distance < MAX_DISTANCE)) {
				point_start = points[loc];
				break;
			} else {
				loc--;
				if (loc < 0)
					loc = loc + LOCATION_CACHE_LENGTH;
			}
		}
		if (point_start == null) {
			return UNDEFINED_ORIENT;
		}
		// The bearing runs from the older point toward the newest, which gives the direction of
		// travel.
		return (GisHolder.calulateLatLngAnagle(point_start, point));
		
	}

	private double _calcDistance(Point location1, Point location2) {

		// The cosine of the mean latitude (the sum times π/360 equals the mean in radians) shrinks
		// longitude degrees to their east-west length.
		double Lx = Math.cos(((double) (location1.y + location2.y)) * Math.PI / 360.0d);

		double Ly = 111319.5d;
		// Flat-earth approximation at 111319.5 m per degree. For example, a latitude difference of
		// 0.0001° gives about 11.1 m, which falls inside the 10–120 m window.
		return Ly * (Math.sqrt((((location1.x - location2.x) *(location1.x - location2.x) * Lx * Lx)
		        + ((location1.y - location2.y) *(location1.y- location2.y)))));

	}

	// 想方向估计器加入点
	public void addPoint(Point loc) {
		// Once the buffer is full, this overwrites the oldest point.
		points[end] = loc;
		end++;
		if (end >= LOCATION_CACHE_LENGTH)
			end = end - LOCATION_CACHE_LENGTH;
		if (count < LOCATION_CACHE_LENGTH) {
			count++;
		}
	}

	// reset
	public void reset() {
		// The old entries stay in the array, but a count of 0 means getOrient never reads them.
		count = 0;
		end = 0;
	}
}
