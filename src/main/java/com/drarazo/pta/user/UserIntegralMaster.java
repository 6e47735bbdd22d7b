/*
 * Binds the three points rows (integral, mileage and badge) of the user screen by id and registers
 * the logic as their click listener. The onClick body is empty, so taps on these rows have no
 * effect. Nothing is filled into the rows here; they show only what their layout defines.
 */
package com.drarazo.pta.user;

import android.view.View;

import com.drarazo.pta.R;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

interface UserIntegralMaster {
	
	class UserIntegralViewHolder {
		/**
		 * Each field stays null until initUI looks it up from the activity.
		 */
		BuLabelValueArrow user_my_integral;
		BuLabelValueArrow user_my_integral_mileage;
		BuLabelValueArrow user_my_integral_badge;
	}
	
	class UserIntegralLogic  extends UILogic<UserAbstract,UserIntegralViewHolder> implements PtaUI{

		public UserIntegralLogic(UserAbstract userCenter, UserIntegralViewHolder mViewHolder) {
			super(userCenter, mViewHolder);
		}

		@Override
		public void onClick(View v) {
			
		}

		@Override
		public void initUI(Object... params) {
			this.mViewHolder.user_my_integral=(BuLabelValueArrow)mActivity.findViewById(R.id.user_my_integral);
			this.mViewHolder.user_my_integral_mileage=(BuLabelValueArrow)mActivity.findViewById(R.id.user_my_integral_mileage);
			this.mViewHolder.user_my_integral_badge=(BuLabelValueArrow)mActivity.findViewById(R.id.user_my_integral_badge);
			
			// Every row uses the same listener, so any action for them would go in onClick and be
			// told apart by view id.
			this.mViewHolder.user_my_integral.setOnClickListener(this);
			this.mViewHolder.user_my_integral_mileage.setOnClickListener(this);
			this.mViewHolder.user_my_integral_badge.setOnClickListener(this);
			
		}

	}
}
