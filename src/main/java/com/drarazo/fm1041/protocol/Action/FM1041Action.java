/*
 * Carries one event as plain bean state. It is filled and read through setters and getters that do
 * no checking. It is Serializable, so a whole instance can be put into a Bundle or an Intent as a
 * Serializable extra.
 */
package com.drarazo.fm1041.protocol.Action;

import java.io.Serializable;

/**
 * An event of the station (/actions/sorted, /action/{id}); thumb is the resource id of its picture,
 * sort the paging cursor, status its stage (ActionStatus).
 */
public class FM1041Action implements Serializable {

	/**
	 * Java serialization compares this number when reading. Keeping it at 1 while fields are only
	 * added lets older streams still load, with the new fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String actionId;
	private String title;
	private String thumb;
	private String intro;
	/**
	 * Nothing here checks that begin comes before end. Both are 0 until set.
	 */
	private long begin;
	private long end;
	private String address;
	private String applyUrl;
	/**
	 * The application window is kept apart from begin and end, and it is not checked against them
	 * either.
	 */
	private long applyBegin;
	private long applyEnd;
	/**
	 * There is no range check: any int handed to setStatus is kept as given.
	 */
	private int status;
	private String actionUrl;
	/**
	 * Kept as a double rather than a long, so a fractional cursor value survives being read and
	 * set back.
	 */
	private double sort;
	private long t;
	/**
	 * False until set, which is also what an absent value leaves.
	 */
	private boolean allowShufty;

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public long getBegin() {
		return begin;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getApplyUrl() {
		return applyUrl;
	}

	public void setApplyUrl(String applyUrl) {
		this.applyUrl = applyUrl;
	}

	public long getApplyBegin() {
		return applyBegin;
	}

	public void setApplyBegin(long applyBegin) {
		this.applyBegin = applyBegin;
	}

	public long getApplyEnd() {
		return applyEnd;
	}

	public void setApplyEnd(long applyEnd) {
		this.applyEnd = applyEnd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public double getSort() {
		return sort;
	}

	public void setSort(double sort) {
		this.sort = sort;
	}

	public void setT(long t) {
		this.t = t;
	}

	public boolean isAllowShufty() {
		return allowShufty;
	}

	public void setAllowShufty(boolean allowShufty) {
		this.allowShufty = allowShufty;
	}
}
