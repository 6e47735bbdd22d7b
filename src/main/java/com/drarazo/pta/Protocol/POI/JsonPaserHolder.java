/*
 * Turns one JSON object describing a point of interest into a POIInformation by copying each
 * recognized key into its setter, then builds the location from x and y. Keys that are missing or
 * hold JSON null are skipped, so those fields keep what the no-argument constructor left them.
 */
package com.drarazo.pta.Protocol.POI;

import com.drarazo.pta.Protocol.Navigation.Point;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPaserHolder {
	
	/**
	 * 根据JSON对象得到兴趣点信息对象
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static POIInformation getPOIInformation(JSONObject jsonObject) throws JSONException {
		POIInformation information = new POIInformation();
		// Each key is checked with has and isNull first, so an absent or null value leaves the
		// field unset instead of making getString throw.
		if (jsonObject.has("uid")&&!jsonObject.isNull("uid")) //用户标识
			information.setUid(jsonObject.getString("uid"));
		if (jsonObject.has("name")&&!jsonObject.isNull("name")) //兴趣点名称
			information.setName(jsonObject.getString("name"));
		if (jsonObject.has("image")&&!jsonObject.isNull("image")) //兴趣点图标
			information.setImage(jsonObject.getString("image"));	
		if (jsonObject.has("pid")&&!jsonObject.isNull("pid")) //标识
			information.setPid(jsonObject.getString("pid"));
		if (jsonObject.has("www")&&!jsonObject.isNull("www")) //路径
			information.setWww(jsonObject.getString("www"));
		if (jsonObject.has("popu")&&!jsonObject.isNull("popu")) //访问数
			information.setPopu(jsonObject.getString("popu"));
		if (jsonObject.has("kind")&&!jsonObject.isNull("kind")) //类型
			information.setKind(jsonObject.getString("kind"));
		if (jsonObject.has("address")&&!jsonObject.isNull("address")) //地址
			information.setAddress(jsonObject.getString("address"));
		if (jsonObject.has("append")&&!jsonObject.isNull("append")) //附加
			information.setAppend(jsonObject.getString("append"));
		// A Point is always attached, even when both coordinates are missing. A non-numeric x or y
		// makes getDouble throw JSONException to the caller.
		Point point = new Point();
 		if (jsonObject.has("x")&&!jsonObject.isNull("x")) 
 			point.x = jsonObject.getDouble("x");
 		if (jsonObject.has("y")&&!jsonObject.isNull("y")) 
 			point.y = jsonObject.getDouble("y");
 		information.setLoc(point);
		return information;
	}

}
