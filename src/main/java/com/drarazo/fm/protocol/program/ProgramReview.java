/*
 * Holds one program review entry parsed from a JSON object, and it can be written with Java
 * serialization. The JSON constructor reads each key in its own try, so a missing or mistyped key
 * only logs an error and leaves that field at null or 0 while the other keys are still read. The
 * no-argument constructor plus setters builds an entry without JSON.
 */
package com.drarazo.fm.protocol.program;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramReview implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1989915270350781588L;

	/**id*/
	protected String id;
	/**节目id*/
	protected String program;
	/**标题*/
	protected String title;
	
	/**节目录制时间*/
	protected long recordTime;
	/**上传时间*/
	protected long uploadTime;
	/**持续时间*/
	protected int interval;
	
	/**url*/
	protected String url;
	/**回顾点播喜爱人数*/
	protected int playCount;
	/**赞的人数*/
	protected int  praiseCount;
	
	public ProgramReview() {}
	
	/**
	 * Each field is optional here: an absent "playCount", for example, leaves playCount at 0
	 * rather than stopping the parse.
	 */
	public ProgramReview(JSONObject json) {
		try {
			this.id = json.getString("id");
		} catch (JSONException e) {
			Log.e("ProgramReview", e.getMessage());
		}
		
		try {
			this.program = json.getString("program");
		} catch (JSONException e) {
			Log.e("ProgramReview", e.getMessage());
		}
		
		try {
			this.title = json.getString("title");
		} catch (JSONException e) {
			Log.e("ProgramReview", e.getMessage());
		}
		
		try {
			// Missing or non-numeric values leave recordTime at 0, so callers cannot tell an
			// absent time from a real 0.
			this.recordTime = json.getLong("recordTime");
		} catch (JSONException e) {
			Log.e("ProgramReview", e.getMessage());
		}
		
		try {
			// Same rule as recordTime: a failed read leaves uploadTime at 0.
			this.uploadTime = json.getLong("uploadTime");
		} catch (JSONException e) {
			Log.e("ProgramReview", e.getMessage());
		}
		
		try {
			this.interval = json.getInt("interval");
		} catch (JSONException e) {
			Log.e("ProgramReview", e.getMessage());
		}
		
		try {
			this.url = json.getString("url");
		} catch (JSONException e) {
			Log.e("ProgramReview", e.getMessage());
		}
		
		try {
			// playCount and praiseCount are read as int, so a failed read leaves 0, which looks
			// the same as no plays or praises.
			this.playCount = json.getInt("playCount");
		} catch (JSONException e) {
			Log.e("ProgramReview", e.getMessage());
		}
		
		try {
			this.praiseCount = json.getInt("praiseCount");
		} catch (JSONException e) {
			Log.e("ProgramReview", e.getMessage());
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public int getInterval() {
		return interval;
	}
	
	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
}
