/*
 * Holds app version details read from a JSON object: a name, an int code, a uri, an int protocol
 * and a description. Each key is read in its own try block, so a missing or wrongly typed key
 * leaves only that field at its default (null or 0). The error is logged under the key's name, and
 * the remaining keys are still read.
 */
package com.drarazo.protocol.platform;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInformation implements Serializable
{

	/**
	 * A fixed value, so serialized instances stay readable as long as the field set is unchanged.
	 */
	private static final long serialVersionUID = -6849843177764365594L;

	public AppInformation()
	{
		super();
	}

	protected String name;
	protected int code;
	protected String uri;
	protected int protocol;
	protected String desc;

	public AppInformation(JSONObject json)
	{
		try
		{
			code = json.getInt("code");
		}
		catch(JSONException e)
		{
			Log.e("code",e.getMessage());
		}
		try
		{
			name = json.getString("name");
		}
		catch(JSONException e)
		{
			Log.e("name",e.getMessage());
		}
		try
		{
			protocol = json.getInt("protocol");
		}
		catch(JSONException e)
		{
			Log.e("protocol",e.getMessage());
		}
		try
		{
			uri = json.getString("uri");
		}
		catch(JSONException e)
		{
			Log.e("uri",e.getMessage());
		}
		try
		{
			desc = json.getString("desc");
		}
		catch(JSONException e)
		{
			Log.e("desc",e.getMessage());
		}
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUri()
	{
		return uri;
	}

	public int getProtocol()
	{
		return protocol;
	}

	public void setProtocol(int protocol)
	{
		this.protocol = protocol;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

}
