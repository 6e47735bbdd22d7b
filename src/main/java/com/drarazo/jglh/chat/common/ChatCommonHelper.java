/*
 * Offers static entry points that open the private chat dialog and the session list dialog, plus a
 * lazily created singleton that maps user ids to the names of the programs that list them as DJs.
 * The map is built from the application's program persistence when getInstance first creates the
 * instance, and again whenever getUserProgramsAsText finds it empty. resetInstance drops the
 * singleton, so the next getInstance call rebuilds the map. The showUserDetail overload that takes
 * a control activity opens the user detail dialog with that activity attached.
 */
package com.drarazo.jglh.chat.common;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.drarazo.fm.protocol.program.Program;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.ChatControlActivity;
import com.drarazo.jglh.chat.ChatPrivateFragment;
import com.drarazo.jglh.chat.ChatSessionFragment;
import com.drarazo.jglh.chat.ChatUserDetailFragment;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.persistence.IProgramPersistence;
import com.drarazo.protocol.user.UserBrief;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatCommonHelper {
	static final String UNKEY_PREFIX = "u_i2n";

	static ChatCommonHelper instance = null;

	/**
	 * Maps a uid to a set of program names; the set keeps one copy of a name even if a program
	 * lists the same DJ twice.
	 */
	private HashMap<String, Set<String>> uid2programs = new HashMap<String, Set<String>>();

	/**
	 * The fragment's update callback ignores both counts and only calls isViewValidated on the
	 * main activity.
	 */
	public static void toPrivateChat(FragmentManager mFragmentManager,
			String parterid, UserBrief mUserBrief, Boolean hasUnRead,
			Boolean isFromChat) {
		final ChatPrivateFragment mChatPrivateFragment = ChatPrivateFragment
				.newInstance(parterid, mUserBrief, hasUnRead, isFromChat);
		mChatPrivateFragment
				.setUpdateListener(new ChatPrivateFragment.UpdateListener() {

					@Override
					public void onUpdate(String totalCnt, int unreadCnt) {

						MainActivity.getInstance().isViewValidated();
					}
				});
		mChatPrivateFragment.show(mFragmentManager, "mChatPrivateFragment");
	}

	/**
	 * The new-message flag is read before it is cleared, so the session fragment still receives
	 * true when there were unread messages. The "newChatMsgRead" broadcast goes out only in that
	 * case.
	 */
	public static void toSessionListChat(FragmentManager mFragmentManager) {
		Boolean isNewChatUnRead = RadioApplication.getApplication()
				.getIsNewChatMsg();
		if (isNewChatUnRead) {
			RadioApplication.getApplication().setIsNewChatMsg(false);
			Intent mIntent = new Intent("newChatMsgRead");
			MainActivity.getInstance().sendBroadcast(mIntent);
		}
		ChatSessionFragment.newInstance(isNewChatUnRead).show(mFragmentManager,
				"mChatSessionListFragment");
	}

	/**
	 * The map is filled only when the instance is created. If the application is null at that
	 * moment, the map stays empty until getUserProgramsAsText fills it.
	 */
	public static ChatCommonHelper getInstance() {
		if (instance == null) {
			instance = new ChatCommonHelper();
			if (RadioApplication.getApplication() != null) {
				IProgramPersistence programPersistence = RadioApplication
						.getApplication().getProgramPersistence();
				instance.refreshProgramInfo(programPersistence.getPrograms());
			}
		}
		return instance;
	}

	private ChatCommonHelper() {
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * An empty map triggers a rebuild, so a program list with no DJs at all is re-read on every
	 * call. A uid listed in programs A and B gives "A,B" or "B,A", because the order follows
	 * HashSet iteration. An unknown uid gives "".
	 */
	public synchronized String getUserProgramsAsText(String uid) {
		if (uid2programs.keySet().size() <= 0
				&& RadioApplication.getApplication() != null) {
			refreshProgramInfo(RadioApplication.getApplication()
					.getProgramPersistence().getPrograms());
		}
		return uid2programs.containsKey(uid) ? StringUtils.array2String(
				uid2programs.get(uid).toArray(), ",") : "";
	}

	/**
	 * Clearing first makes programs that have disappeared from persistence drop out of the map.
	 */
	private synchronized void refreshProgramInfo(List<Program> progs) {
		uid2programs.clear();

		for (Program prog : progs) {
			List<UserBrief> ublist = prog.getDjs();
			String progName = prog.getName();
			for (UserBrief ub : ublist) {
				String uid = ub.getUid();
				if (!uid2programs.containsKey(uid)) {
					uid2programs.put(uid, new HashSet<String>());
				}
				uid2programs.get(uid).add(progName);
			}
		}
	}

	public void showUserDetail(UserBrief ub, FragmentActivity act) {
	}

	public void showUserDetail(UserBrief ub, FragmentActivity act,
			ChatControlActivity chatControl) {
		showCommonInformationDialog(ub, act.getSupportFragmentManager(),
				chatControl);
	}

	/**
	 * The dialog receives the user and the chat control before it is shown under the "userinfo"
	 * tag.
	 */
	private void showCommonInformationDialog(UserBrief userBrief,
			FragmentManager fman, ChatControlActivity chatControl) {
		ChatUserDetailFragment dialog = new ChatUserDetailFragment();
		dialog.setUserBrief(userBrief);
		dialog.setChatControl(chatControl);
		dialog.show(fman, "userinfo");
	}

}
