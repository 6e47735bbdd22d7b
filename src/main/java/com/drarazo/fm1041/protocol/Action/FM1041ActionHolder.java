/*
 * Builds an FM1041Action from a JSON object by copying each known key onto the matching setter,
 * only when the key is present and not JSON null, so absent keys leave the action's own defaults.
 * The first value that cannot be converted to the requested type, such as non-numeric text under
 * "begin", raises a JSONException that is swallowed. Keys read before it keep their values and
 * later keys stay unset. The partly filled action is still returned, so callers never get null or
 * an exception from here.
 */
package com.drarazo.fm1041.protocol.Action;

import org.json.JSONException;
import org.json.JSONObject;

public class FM1041ActionHolder {
  
  /**
   * The input must be non-null. Keys are read in a fixed order, which decides which fields are
   * filled when a conversion fails part way through.
   */
  public static FM1041Action paserFm1041Action(JSONObject json) {
    FM1041Action action = new FM1041Action();
    try {
      // isNull is true both for a missing key and for an explicit null, so null values are skipped
      // rather than converted.
      if (json.has("actionId") && !json.isNull("actionId"))
        action.setActionId(json.getString("actionId"));
      if (json.has("title") && !json.isNull("title"))
        action.setTitle(json.getString("title"));
      if (json.has("thumb") && !json.isNull("thumb"))
        action.setThumb(json.getString("thumb"));
      if (json.has("intro") && !json.isNull("intro"))
        action.setIntro(json.getString("intro"));
      if (json.has("begin") && !json.isNull("begin"))
        action.setBegin(json.getLong("begin"));
      if (json.has("end") && !json.isNull("end"))
        action.setEnd(json.getLong("end"));
      if (json.has("address") && !json.isNull("address"))
        action.setAddress(json.getString("address"));
      if (json.has("applyUrl") && !json.isNull("applyUrl"))
        action.setApplyUrl(json.getString("applyUrl"));
      if (json.has("applyBegin") && !json.isNull("applyBegin"))
        action.setApplyBegin(json.getLong("applyBegin"));
      if (json.has("applyEnd") && !json.isNull("applyEnd"))
        action.setApplyEnd(json.getLong("applyEnd"));
      if (json.has("status") && !json.isNull("status"))
        action.setStatus(json.getInt("status"));
      if(json.has("actionUrl") && !json.isNull("actionUrl"))
        action.setActionUrl(json.getString("actionUrl"));
      if(json.has("t") && !json.isNull("t"))
        action.setT(json.getLong("t"));
      if(json.has("sort") && !json.isNull("sort"))
        action.setSort(json.getDouble("sort"));
      if(json.has("allowShufty") && !json.isNull("allowShufty"))
        action.setAllowShufty(json.getBoolean("allowShufty"));
    } catch (JSONException e) {
    }
    // Reached on success and after a swallowed JSONException alike.
    return action;
  }
}
