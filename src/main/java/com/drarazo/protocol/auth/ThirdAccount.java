/*
 * Holds a third-party account record with string uid, token, expiry and two extra fields plus an
 * int type. It can be built empty, from values, or from a JSONObject, and is written back out as
 * text by toJson.
 */
package com.drarazo.protocol.auth;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAccount {

    private String uid;

    private String token;

    private String expired;

    private String ext1;

    private String ext2;

    private int type;

    public ThirdAccount() {
    }

    public ThirdAccount(String uid, String token, String expired, int type,
            String ext1, String ext2) {
        this.uid = uid;
        this.token = token;
        this.expired = expired;
        this.type = type;
        this.ext1 = ext1;
        this.ext2 = ext2;
    }

    /**
     * Each key is read in its own try, so a missing or mistyped key only logs an error and leaves
     * that field null, or 0 for type, while later keys are still read.
     */
    public ThirdAccount(JSONObject json) {
        try {
            this.uid = json.getString("uid");
        } catch (JSONException e) {
            Log.e("ThirdAccount", e.getMessage());
        }
        try {
            this.token = json.getString("token");
        } catch (JSONException e) {
            Log.e("ThirdAccount", e.getMessage());
        }
        try {
            this.expired = json.getString("expired");
        } catch (JSONException e) {
            Log.e("ThirdAccount", e.getMessage());
        }
        try {
            this.type = json.getInt("type");
        } catch (JSONException e) {
            Log.e("ThirdAccount", e.getMessage());
        }
        try {
            this.ext1 = json.getString("ext1");
        } catch (JSONException e) {
            Log.e("ThirdAccount", e.getMessage());
        }
        try {
            this.ext2 = json.getString("ext2");
        } catch (JSONException e) {
            Log.e("ThirdAccount", e.getMessage());
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds the text by hand: keys are unquoted, only uid's value is wrapped in double quotes,
     * other values are appended raw, null fields become the word null, and type is left out. For
     * uid "a", token "t1" and the rest null, the result is
     * {uid:"a",token:t1,expired:null,ext1:null,ext2:null}.
     */
    public String toJson() {
        StringBuffer buf = new StringBuffer("{");

        // A null uid is not special-cased, so StringBuffer appends it as the text null inside the
        // quotes.
        buf.append("uid:\"").append(this.uid).append("\",");

        if (this.token == null) {
            buf.append("token:null,");
        } else {
            buf.append("token:").append(this.token).append(",");
        }

        if (this.expired == null) {
            buf.append("expired:null,");
        } else {
            buf.append("expired:").append(this.expired).append(",");
        }

        if (this.ext1 == null) {
            buf.append("ext1:null,");
        } else {
            buf.append("ext1:").append(this.ext1).append(",");
        }

        // Last entry, so no trailing comma comes before the closing brace.
        if (this.ext2 == null) {
            buf.append("ext2:null");
        } else {
            buf.append("ext2:").append(this.ext2);
        }

        buf.append("}");

        return buf.toString();
    }
}
