/*
 * Shows another user's profile read-only. Logic reads the uid, origin and extras from the bundle
 * and binds the views. It uses the cached UserDetail when that has a name, and otherwise fetches
 * the detail through GetUserInfoLogic behind a loading indicator. updateUI renders whichever
 * detail it gets; when the screen came from a program DJ, the DJ object's name, gender and
 * portrait are used instead. Tapping the photo opens an image browser, and tapping the link row
 * opens its url in a web browser.
 */
package com.drarazo.pta.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.fm1041.protocol.Program.FM1041DiscJockey;
import com.drarazo.pta.Protocol.User.UserDetail;
import com.drarazo.pta.Protocol.User.UserInformation;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.UserDetailHolder;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.image.ImageBrowserHolder;
import com.drarazo.pta.mode.UserGender;
import com.drarazo.pta.user.UserShowerHolder.UserShowerFrom;
import com.drarazo.pta.web.WebBrowserHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

interface UserShowerMaster {

	static class ViewHolder {
		ImageView author_photo, author_sex;
		TextView author_name;
		BuLabelValueArrow author_label, author_weibo;
	}

	static class Logic extends UILogic<PtaActivity, ViewHolder> implements PtaUI, GetUserInfoMaster {

		UserDetail userDetail = new UserDetail(); 
		private UserShowerFrom from;
		private FM1041DiscJockey discJockey = new FM1041DiscJockey();
		private Bundle bundle = new Bundle();
		/**
		 * Created during field initialization with the main Looper, relying on mActivity having
		 * been set by the superclass constructor.
		 */
		private GetUserInfoLogic getUserInfoLogic = new GetUserInfoLogic(mActivity.getMainLooper());
		private GetSetImageHolder getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, false, 1);
		
		public Logic(PtaActivity activity, ViewHolder viewHolder) {
			super(activity, viewHolder);
			getSetImageHolder.toRoundCorner(10);
			getSetImageHolder.setToSmall(true);
		}

		@Override
		public void initUI(Object... params) {
			// A missing or non-Bundle first argument is swallowed and the empty bundle is kept, so
			// uid becomes null and the origin falls back through valueBy.
			try {
				bundle = (Bundle) params[0];
			} catch (Exception e) {}
			final String uid = bundle.getString("uid");
			from = UserShowerFrom.valueBy(bundle.getInt("from"));
			
			mViewHolder.author_photo = (ImageView) mActivity.findViewById(R.id.author_photo);
			mViewHolder.author_name = (TextView) mActivity.findViewById(R.id.author_name);
			mViewHolder.author_sex = (ImageView) mActivity.findViewById(R.id.author_sex);
			// This transparent placeholder remains unless the gender is male or female, since
			// updateUI replaces it only for those two.
			mViewHolder.author_sex.setImageResource(R.drawable.ic_translate1x1);
			mViewHolder.author_label = (BuLabelValueArrow) mActivity.findViewById(R.id.author_label);
			mViewHolder.author_weibo = (BuLabelValueArrow) mActivity.findViewById(R.id.author_weibo);
			mViewHolder.author_photo.setOnClickListener(this);
			mViewHolder.author_weibo.setOnClickListener(this);
			if (from.index == UserShowerFrom.PROGRAM_DJ_HEAD.index) {
				discJockey = (FM1041DiscJockey) bundle.getSerializable("discJockey");
			}
			userDetail = UserDetailHolder.query(uid);
			// A cached entry without a name counts as incomplete and triggers a fetch.
			if (userDetail == null || StringUtils.isEmpety(userDetail.getName())) {
				initValues(uid);
			} else {
				updateUI(userDetail);
			}

		}

		private void initValues(final String uid) {
			mActivity.showLoading();
			getUserInfoLogic.getUserInfo(uid,new GetUserInfoListener() {
				
				@Override
				public void onSuccess(UserInformation information) {
					mActivity.dismissLoading();
					userDetail = information.getDetail();
					updateUI(userDetail);
				}
				
				@Override
				public void onFailed(int error) {
					// On failure an empty detail is still rendered, so the loading indicator is
					// dismissed and a blank profile is shown.
					userDetail = new UserDetail();
					mActivity.dismissLoading();
					updateUI(userDetail);
				}
			});
		}

		/**
		 * The DJ fields are written into the passed detail itself, which in both callers is the
		 * same object held in userDetail.
		 */
		final void updateUI(UserDetail userDetail) {
			if(from.index==UserShowerFrom.PROGRAM_DJ_HEAD.index){
				userDetail.setGender(discJockey.getGender());
				userDetail.setImage(discJockey.getPortrait());
				userDetail.setName(discJockey.getName());
			}
			getSetImageHolder.displayImage(userDetail.getImage(), mViewHolder.author_photo);
			mViewHolder.author_label.setDis(userDetail.getLabel());
			mViewHolder.author_name.setText(userDetail.getName());
			// The link row loses its arrow when no url was passed, and its click handler then does
			// nothing.
			if (StringUtils.isEmpety(bundle.getString("url")))   mViewHolder.author_weibo.hindArrow();
			mViewHolder.author_weibo.setDis(bundle.getString("url"));
			if(userDetail.getGender()==UserGender.MALE.index){
				mViewHolder.author_sex.setImageResource(R.drawable.ic_male);
			}else if(userDetail.getGender()==UserGender.FEMALE.index){
				mViewHolder.author_sex.setImageResource(R.drawable.ic_female);
			}

		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.author_photo.getId()) {
				// An empty image key falls back to the bundled default photo name.
				if (StringUtils.isEmpety(userDetail.getImage())) {
					ImageBrowserHolder.browser4Resid(mActivity, "ic_default_photo.png");
				} else {
					ImageBrowserHolder.browser4Resid(mActivity, userDetail.getImage());
				}
			} else if (v.getId() == mViewHolder.author_weibo.getId()) {
				if (userDetail != null && !StringUtils.isEmpety(bundle.getString("url"))) {
					WebBrowserHolder.browser(mActivity,userDetail.getName(),bundle.getString("url"),false);
				}
			}
		}

	}

}
