/*
 * Holds one prize record with a user, a Prize, two timestamps, a source string, and contact and
 * payment fields. The JSON constructor reads each key in its own try block. A missing or mistyped
 * key is logged and leaves only that field at null or 0, while the others still load. The nested
 * user and prize objects are built through UserBrief and Prize from their own JSONObjects. The
 * class is Serializable, so Java serialization of an instance also writes its user and prize
 * objects, and those must be serializable when set.
 */
package com.drarazo.fm.protocol.prize;

import android.util.Log;

import com.drarazo.protocol.user.UserBrief;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PrizeRecord implements Serializable {

	protected String id;// ID
	protected UserBrief user;// 用户信息
	protected long t;// 时间戳
	/**
	 * Also exposed as the program id through getProgramId and setProgramId, which read and write
	 * this same field.
	 */
	protected String source;
	protected Prize prize;
	protected String code;
	protected String append;// 留言
	protected String phone;// 手机号
	/**
	 * type and status are stored as raw ints from the JSON, with no values defined in this class.
	 */
	protected int type;
	/**
	 * Stays 0 when the key is missing, which cannot be told apart from a stored zero.
	 */
	protected int amount;// 数量
	protected int status;
	protected String name;// 姓名
	protected String payAccount;
	/**
	 * A second timestamp, read from key t1 as a long, separate from t.
	 */
	protected long t1;
	protected String ext;// 扩展字段

	public PrizeRecord() {

	}

	public PrizeRecord(JSONObject json) {
		try {
			this.id = json.getString("id");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			// getJSONObject throws if user is absent or not an object, so the catch leaves user
			// null in that case.
			JSONObject jsonUser = json.getJSONObject("user");
			if (jsonUser != null)
				this.user = new UserBrief(jsonUser);
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.t = json.getLong("t");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.source = json.getString("source");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			// Same handling as user: an absent or non-object prize value leaves prize null.
			JSONObject jsonPrize = json.getJSONObject("prize");
			if (jsonPrize != null)
				this.prize = new Prize(jsonPrize);
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.code = json.getString("code");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.append = json.getString("append");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.phone = json.getString("phone");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.type = json.getInt("type");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.amount = json.getInt("amount");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.status = json.getInt("status");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.name = json.getString("name");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.payAccount = json.getString("payAccount");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.t1 = json.getLong("t1");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
		try {
			this.ext = json.getString("ext");
		} catch (JSONException e) {
			Log.e("PrizeRecord", e.getMessage());
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public UserBrief getUser() {
		return user;
	}

	public void setUser(UserBrief user) {
		this.user = user;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public String getSource() {
		return source;
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	public void setSource(String source) {
		this.source = source;
	}

	public String getProgramId() {
		return source;
	}

	public void setProgramId(String programId) {
		this.source = programId;
	}

	public Prize getPrize() {
		return prize;
	}

	public void setPrize(Prize prize) {
		this.prize = prize;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAppend() {
		return append;
	}

	public void setAppend(String append) {
		this.append = append;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPayAccount() {
		return payAccount;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	public long getT1() {
		return t1;
	}

	public void setT1(long t1) {
		this.t1 = t1;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
