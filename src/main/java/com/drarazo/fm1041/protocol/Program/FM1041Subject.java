/*
 * Builds one programme subject from JSON through create and exposes its fields through plain
 * getters and setters. Unlike FM1041DiscJockey in the same package, it is not Serializable, so it
 * cannot be passed as a Serializable extra.
 */
package com.drarazo.fm1041.protocol.Program;

import org.json.JSONObject;

/**
 * A subject of a programme (the "activeSubject" of /programs); an empty subjectId means the
 * discussion is closed.
 */
public class FM1041Subject {

	private String subjectId;
	private String programId;
	private String name;
	private String desc;
	private int status;
	private long t;

	/**
	 * A missing key leaves its field null or 0.
	 */
	public static FM1041Subject create(JSONObject json) {
		FM1041Subject o = new FM1041Subject();
		// A missing key gives null, not an empty string. A closed discussion and an absent key are
		// therefore two different values to test for.
		o.subjectId = json.optString("subjectId", null);
		o.programId = json.optString("programId", null);
		o.name = json.optString("name", null);
		o.desc = json.optString("desc", null);
		// A missing or non-numeric status becomes 0.
		o.status = json.optInt("status");
		// optLong returns 0 when the key is missing, so t is then 0 rather than a real time.
		o.t = json.optLong("t");
		return o;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}
}
