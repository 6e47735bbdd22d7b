/*
 * Drives the user row and the change-password row on a settings screen. initUI binds both rows
 * from the activity layout and routes their clicks to onClick, which opens the user centre or a
 * password screen. updateDisplay fills the user row's image from the brief stored for
 * mActivity.cuid, first with a placeholder and then with the portrait loaded through a shared
 * GetSetImageHolder. hindChangePwd and diseable change the rows afterwards, so initUI must have
 * run before they are called.
 */
package com.drarazo.pta.more;

import android.view.View;

import com.drarazo.fm.db.UserBriefHolder;
import com.drarazo.pta.Protocol.User.UserBrief;
import com.drarazo.pta.R;
import com.drarazo.pta.account.ChangePwd;
import com.drarazo.pta.account.SetPwd;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.db.ThirdAccoutInfoHolder;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.user.UserCenter;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.widget.BuLabelImageArrow;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

public interface MoreUserMaster {

	static class MoreUserViewHolder {
		BuLabelImageArrow pta_more_my_item;
		BuLabelValueArrow change_pwd;
	}

	class MoreUserlogic extends UILogic<PtaActivity, MoreUserViewHolder>
			implements PtaUI {

		/**
		 * Set up once in the constructor to shrink images to 50 by 50 and round their corners by
		 * 15, before any portrait is shown.
		 */
		private GetSetImageHolder getSetImageHolder = new GetSetImageHolder(
				FileCache.CacheDir.DIR_PIC);

		public MoreUserlogic(PtaActivity t) {
			super(t, new MoreUserViewHolder());

			getSetImageHolder.setToSmall(true, 50, 50);
			getSetImageHolder.toRoundCorner(15);
		}

		@Override
		public void onClick(View v) {


			if (mViewHolder.pta_more_my_item.getId() == v.getId()) {
				StartHelper.startActivity(mActivity, UserCenter.class);
			} else if (v.getId() == mViewHolder.change_pwd.getId()) {
				// Users with a password go to ChangePwd. Users without one go to SetPwd only if a
				// third-party account is bound to cuid; otherwise the tap does nothing.
				if (AccoutInfoHolder.isHasPassword()) {
					StartHelper.startActivity(mActivity, ChangePwd.class);
				} else {
					if (ThirdAccoutInfoHolder.hasBindAccount(mActivity.cuid)) {
						StartHelper.startActivity(mActivity, SetPwd.class);
					}
				}
			}
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.pta_more_my_item = (BuLabelImageArrow) mActivity
					.findViewById(R.id.pta_more_my_item);
			mViewHolder.change_pwd = (BuLabelValueArrow) mActivity
					.findViewById(R.id.change_pwd);

			mViewHolder.pta_more_my_item.setOnClickListener(this);
			mViewHolder.change_pwd.setOnClickListener(this);
		}

		public void hindChangePwd() {
			mViewHolder.pta_more_my_item
					.setBackgroundResource(R.drawable.roundlist_single);
			mViewHolder.change_pwd.setVisibility(View.GONE);
		}

		public void diseable() {
			mViewHolder.pta_more_my_item.setEnabled(false);
		}

		public void updateDisplay() {
			UserBrief userBrief = UserBriefHolder
					.convertUserBrief(mActivity.cuid);
			// Genders 2 and 1 both get the default photo, and any other value gets a different
			// drawable; this placeholder shows until displayImage sets the portrait.
			if (userBrief.getGender() == 2) {
				mViewHolder.pta_more_my_item
						.setImageResource(R.drawable.ic_default_photo);
			} else if (userBrief.getGender() == 1) {
				mViewHolder.pta_more_my_item
						.setImageResource(R.drawable.ic_default_photo);
			} else {
				mViewHolder.pta_more_my_item
						.setImageResource(R.drawable.ic_translate1x1);
			}
			getSetImageHolder.displayImage(userBrief.getPortrait(),
					mViewHolder.pta_more_my_item.getImage());
		}
	}
}
