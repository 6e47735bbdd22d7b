/*
 * Holds one program entry parsed from a JSON object. The JSON constructor reads each key in its
 * own try, so a missing or mistyped key only logs an error and leaves that field at null or 0
 * while the other keys are still read. After that constructor djs is a list, possibly empty.
 * DJsToJson turns djs back into JSON array text through UserBrief.toJson. ProgramSyncHandler
 * builds one instance per array element.
 */
package com.drarazo.fm.protocol.program;

import android.util.Log;

import com.drarazo.protocol.user.UserBrief;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：节目信息实体类
 */
public class Program {

	/**id*/
	protected String id;
	/**节目名称*/
	protected String name;
	/**开始时间*/
	protected long begin;
	/**持续时间*/
	protected int interval;
	/**节目描述*/
	protected String desc;
	/**节目logo*/
	protected String image;
	/**主持人*/
	List<UserBrief> djs;
	

	/**
	 * Leaves djs null, so setDjs must be called before DJsToJson.
	 */
	public Program() {}
	
    public Program(JSONObject json) {
    	try{
    	    this.id = json.getString("id");
    	}catch(JSONException e){
    		Log.e("Program", e.getMessage());
    	}
    	
    	try{
    	    this.name = json.getString("name");
    	}catch(JSONException e){
    		Log.e("Program", e.getMessage());
    	}
    	
    	try {
			this.begin = json.getLong("begin");
		} catch (JSONException e) {
			Log.e("Program", e.getMessage());
		}
    	
    	try {
			this.interval = json.getInt("interval");
		} catch (JSONException e) {
			Log.e("Program", e.getMessage());
		}
    	
    	try {
			this.image = json.getString("image");
		} catch (JSONException e) {
			Log.e("Program", e.getMessage());
		}
    	
    	try {
			this.desc = json.getString("desc");
		} catch (JSONException e) {
			Log.e("Program", e.getMessage());
		}
    	
    	
    	// The list is created before parsing, so it stays empty rather than null when "djs" is
    	// missing or not an array.
    	this.djs = new LinkedList<UserBrief>();
    	
    	
    	// If element i is not an object, the DJs parsed before it are kept and the rest are
    	// dropped.
    	try {
			JSONArray jsonDJs = json.getJSONArray("djs");
			int count = jsonDJs.length();
			JSONObject jsonDJ;
			UserBrief dj;
			for(int i = 0; i < count;i++){
				jsonDJ = jsonDJs.getJSONObject(i);
				dj = new UserBrief(jsonDJ);
				djs.add(dj);
			}
		} catch (JSONException e) {
			Log.e("Program", e.getMessage());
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

	public List<UserBrief> getDjs() {
		return djs;
	}

	public void setDjs(List<UserBrief> djs) {
		this.djs = djs;
	}
    
	/**
	 * Joins each DJ's JSON with commas, skipping the comma after the last one by comparing the
	 * counter with size() - 1. Two DJs give "[a,b]" and an empty list gives "[]".
	 */
	public String DJsToJson() {
		StringBuffer buf = new StringBuffer("[");
		int i = 0;
		for (UserBrief user : djs) {
			buf.append(user.toJson());
			if (i != djs.size() -1) {
				buf.append(",");
			}
			i++;
		}
		buf.append("]");
		return buf.toString();
	}
}
