/*
 * Helpers for user type flags, login state and the current user. Type checks test bits of an
 * integer type, where 0 means unregistered. Login state and the current user are read from
 * RadioApplication's user info, with the authority's uid as a fallback. The login screen is always
 * launched from the MainActivity instance.
 */
package com.drarazo.jglh.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.drarazo.jglh.LoginActivity;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.protocol.user.UserBrief;
import com.drarazo.protocol.user.UserDetail;
import com.drarazo.protocol.user.UserInformation;

public class UserTypeHolder {

	/**
	 * Null counts as not DJ/FM.
	 */
	public static boolean isDJOrFMPublic(UserBrief userBrief) {
		if (userBrief == null) {
			return false;
		}
		return UserTypeHolder.isDJOrFMPublic(userBrief.getType());
	}

	public static boolean isDJOrFMPublic(int userType) {
		// A bit test, so other flags may be set too; for example, type 24 has both bit 8 and bit
		// 16 set.
		return (userType & 8) != 0;
	}

	public static boolean isDJPublic(UserBrief userBrief) {
		return (userBrief.getType() & 16) != 0;
	}

	public static boolean isDJPublic(int userType) {
		return (userType & 16) != 0;
	}

	@SuppressLint("DefaultLocale")
	public static boolean isFm1041(UserBrief userBrief) {
		// Case-insensitive match: "FM1041" also matches.
		return userBrief.getName() != null && userBrief.getName().toLowerCase().equals("fm1041");
	}

	/**
	 * 用户类型
	 */
	public static boolean isNotRegister(int type) {
		// Type 0 means unregistered.
		return type == 0;
	}

	/**
	 * A missing user counts as unregistered.
	 */
	public static boolean isNotRegister(UserBrief userBrief) {
		if (userBrief == null) {
			return true;
		}
		return UserTypeHolder.isNotRegister(userBrief.getType());
	}

	/**
	 * 用户相关
	 */
	public static UserBrief userDetail2UserBrief(UserDetail ud) {
		UserBrief ub = new UserBrief();
		ub.setUid(ud.getUid());
		ub.setGender(ud.getGender());
		ub.setLabel(ud.getLabel());
		ub.setLevel(ud.getLevel());
		ub.setName(ud.getName());
		ub.setPortrait(ud.getPortrait());
		ub.setType(ud.getType());
		ub.setUrl("");
		return ub;
	}

	public static boolean isLogin() {
		RadioApplication app = RadioApplication.getApplication();
		// Login requires user info, its detail and a non-empty uid.
		return app.getUserInfo() != null && app.getUserInfo().getDetail() != null
				&& !StringUtils.isEmpety(app.getUserInfo().getDetail().getUid()) && UserTypeHolder.getMyUserInfo() != null;
	}

	public static boolean isMyMessage(String userId) {
		boolean rst = false;
		RadioApplication app = RadioApplication.getApplication();
		// isLogin is evaluated first; its null checks guarantee the detail exists before getUid is
		// called.
		if (UserTypeHolder.isLogin() && (app.getUserInfo().getDetail().getUid()).equals(userId)) {
			rst = true;
		}
		return rst;
	}

	public static UserInformation getMyUserInfo() {
		return (RadioApplication.getApplication() != null) ? RadioApplication.getApplication().getUserInfo() : null;
	}

	/**
	 * Starts from an empty brief, so callers always get an object even when nobody is logged in.
	 */
	public static UserBrief getMyUserBrief() {
		UserBrief ub = new UserBrief();
		ub.setUid("");
		ub.setGender(0);
		ub.setLabel("");
		ub.setLevel(0);
		ub.setName("");
		ub.setPortrait("");
		ub.setType(0);
		ub.setUrl("");
		RadioApplication app = RadioApplication.getApplication();
		if (app != null) {
			if (app.getUserInfo() != null) {
				ub = UserTypeHolder.userDetail2UserBrief(app.getUserInfo().getDetail());
			} else if (RadioApplication.getAuthority() != null && RadioApplication.getAuthority().getUid() != null) {
				ub.setUid(RadioApplication.getAuthority().getUid());
			}
		}
		return ub;
	}

	/**
	 * 去登录 页面
	 */
	public static void gotoLogin(Activity activity) {
		// Does nothing when there is no MainActivity instance. The passed activity serves only as
		// the intent's context, and the result is delivered to MainActivity.
		if (MainActivity.getInstance() != null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("source", 1);
			MainActivity.getInstance().startActivityForResult(intent, 12820);
		}
	}

	/**
	 * 去登录 页面 根据 操作关系
	 */
	public static void gotoLoginByData(Activity activity, int dataIcon) {
		if (MainActivity.getInstance() != null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			// Passes the caller's dataIcon under "DataIcon" instead of the "source" extra that
			// gotoLogin sends.
			intent.putExtra("DataIcon", dataIcon);
			MainActivity.getInstance().startActivityForResult(intent, 12820);
		}
	}
}
