/*
 * Builds the intents that open UserShower. Each intent packs the user id, an origin code and extra
 * keys into one bundle, and the screen is started for a result keyed by that origin code.
 * UserShowerFrom maps between origins and those codes.
 */
package com.drarazo.pta.user;

import android.content.Intent;
import android.os.Bundle;

import com.drarazo.fm1041.protocol.Program.FM1041DiscJockey;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.misc.StartHelper;

public class UserShowerHolder {

	public static void toUserShower(PtaActivity ptaActivity, String userid, UserShowerFrom from, Bundle extend) {
		Intent intent = new Intent(ptaActivity,UserShower.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", userid);
		bundle.putInt("from", from.index);
		// Extras are merged last, so an extra named uid or from would replace the values set
		// above.
		bundle.putAll(extend);
		intent.putExtras(bundle);
		StartHelper.start4ResultActivity(ptaActivity, intent, from.index);
	}
	
	public static void onlyBrowser(PtaActivity mActivity, String uid) {
		toUserShower(mActivity, uid, UserShowerFrom.ONLY_SHOW, new Bundle());
	}
	
	/**
	 * The DJ's url and the object itself travel as extras; UserShowerMaster later takes name,
	 * gender and portrait from this object.
	 */
	public static void browserDJ(PtaActivity ptaActivity, FM1041DiscJockey dJockey) {
		Bundle extendBuBundle = new Bundle();
		extendBuBundle.putString("url", dJockey.getUrl());
		extendBuBundle.putSerializable("discJockey", dJockey);
		toUserShower(ptaActivity, dJockey.getUid(), UserShowerFrom.PROGRAM_DJ_HEAD,extendBuBundle);
	}

	/**
	 * 来自哪里
	 */
	public enum UserShowerFrom {
		PROGRAM_DJ_HEAD(11206913), ONLY_SHOW(11206914);
		public int index;

		UserShowerFrom(int index) {
			this.index = index;
		}

		/**
		 * Unknown codes fall back to PROGRAM_DJ_HEAD, and so does the 0 that Bundle.getInt returns
		 * for a missing key.
		 */
		public static UserShowerFrom valueBy(int index) {
			UserShowerFrom from = PROGRAM_DJ_HEAD;
			if (index == PROGRAM_DJ_HEAD.index) {
				from = PROGRAM_DJ_HEAD;
			} else if (index == ONLY_SHOW.index) {
				from = ONLY_SHOW;
			}
			return from;
		}
	}
	
}
