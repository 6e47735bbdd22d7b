/*
 * Holds one program's id, name, time fields, image, description, active subject, DJ list and sort
 * key. create fills the scalar fields from a JSON object, and FM1041ProgramSyncHandler sets the
 * rest.
 */
package com.drarazo.fm1041.protocol.Program;

import java.util.List;

import org.json.JSONObject;

public class FM1041Program {

	protected String programId;
	
	protected String name;
	
	/**
	 * FM1041ProgramSyncHandler compares this with minutes since midnight.
	 */
	protected long begin;
	
	/**
	 * Used with begin as the upper bound of a minute-of-day range by FM1041ProgramSyncHandler.
	 */
	protected int interval;
	
	protected String image;
	
	protected String desc;
	
	FM1041Subject activeSubject;
	
	List<FM1041DiscJockey> DJs;
	
	
	/**
	 * Set to -100 for a program running now, otherwise to its position in the server array.
	 */
	protected int sortKey;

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

	public long getBegin() {
		return begin;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public FM1041Subject getActiveSubject() {
		return activeSubject;
	}

	public void setActiveSubject(FM1041Subject activeSubject) {
		this.activeSubject = activeSubject;
	}

	public List<FM1041DiscJockey> getDJs() {
		return DJs;
	}

	public void setDJs(List<FM1041DiscJockey> dJs) {
		DJs = dJs;
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Never returns null and never throws. Fields are read in order, and the first missing or
	 * mistyped key stops filling, leaving that field and all later ones at their defaults.
	 * activeSubject and DJs are not set here.
	 */
	public static FM1041Program create(JSONObject obj) {
		FM1041Program program = new FM1041Program();
		try {

			program.setProgramId(obj.getString("programId"));
			program.setName(obj.getString("name"));
			program.setBegin(obj.getLong("begin"));
			program.setInterval(obj.getInt("interval"));
			program.setImage(obj.getString("image"));
			program.setDesc(obj.getString("desc"));

		} catch (Exception e) {

		}
		return program;
	}



}
