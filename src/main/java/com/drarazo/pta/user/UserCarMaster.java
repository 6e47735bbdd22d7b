/*
 * Drives the car rows of the user screen. It shows the user's current brand and model, opens the
 * brand picker or the model picker for a result, and handles their answers. A brand answer only
 * changes the brand row. A model answer refills both rows, reloads the car record by its id, saves
 * the new car id in the local user detail, and sends it to the server through UserSetLogic. The
 * model picker is given the brand shown at that moment, so picking a brand first narrows the
 * models that are offered.
 */
package com.drarazo.pta.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarazo.pta.Protocol.Platform.CarInformation;
import com.drarazo.pta.Protocol.User.UserDetail;
import com.drarazo.pta.R;
import com.drarazo.pta.db.SysParamsCarInfoHolder;
import com.drarazo.pta.db.UserDetailHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

interface UserCarMaster {
	/**
	 * Holds the three rows that initUI looks up by id.
	 */
	class UserCarViewHolder {
		BuLabelValueArrow user_my_car_brands;
		BuLabelValueArrow user_my_car_model;
		BuLabelValueArrow  user_my_car_show;

	}
	
	class UserCarLogic extends UILogic<UserAbstract, UserCarViewHolder> implements PtaUI, UserSetsMaster {
		
		/**
		 * These two request codes tell apart the brand picker's and the model picker's results in
		 * onActivityResult.
		 */
		private final static int REQUEST_BRAND_CODE = 14544913;
		private final static int REQUEST_SN_CODE = 14544914;
		
		
		public UserCarLogic(UserAbstract userCenter, UserCarViewHolder mViewHolder) {
			super(userCenter, mViewHolder);
		}

		private CarInformation carInformation=new CarInformation();
		
		private UserSetLogic userSetLogic=new UserSetLogic(mActivity);
		
		@Override
		public void onClick(View v) {
			// Rows are matched by view id; a tap on the show row falls into an empty branch and
			// does nothing.
			if(v.getId()==mViewHolder.user_my_car_brands.getId()){
				Intent intent=new Intent(mActivity,UserCarBrand.class);
				StartHelper.start4ResultActivity(mActivity, intent, REQUEST_BRAND_CODE);
			}else if(v.getId()==mViewHolder.user_my_car_model.getId()){
				Intent intent=new Intent(mActivity,UserCarSN.class);
				Bundle bundle=new Bundle();
				// The model picker filters by this text; when it is empty, that picker lists every
				// model, labelled with its brand.
				bundle.putString("brand", mViewHolder.user_my_car_brands.getDis());
				intent.putExtras(bundle);
				StartHelper.start4ResultActivity(mActivity, intent, REQUEST_SN_CODE);
			}else if(v.getId()==mViewHolder.user_my_car_show.getId()){
				
			}
			
		}

		@Override
		public void initUI(Object... params) {
			this.mViewHolder.user_my_car_brands=(BuLabelValueArrow)mActivity.findViewById(R.id.user_my_car_brands);
			this.mViewHolder.user_my_car_model=(BuLabelValueArrow)mActivity.findViewById(R.id.user_my_car_model);
			this.mViewHolder.user_my_car_show=(BuLabelValueArrow)mActivity.findViewById(R.id.user_my_car_show);
			
			this.mViewHolder.user_my_car_brands.setOnClickListener(this);
			this.mViewHolder.user_my_car_model.setOnClickListener(this);
			this.mViewHolder.user_my_car_show.setOnClickListener(this);
			
			// Fills the rows from stored data for the current user id as soon as the views are
			// bound.
			this.setCarInfo(mActivity.cuid);
			
		}
		
		public CarInformation getCarInformation(){
			return this.carInformation;
		}
		
		
		void setCarInfo(String uid){
			UserDetail info=UserDetailHolder.query(uid);
			// If no car record matches the user's car id, the rows keep whatever they showed
			// before.
			this.carInformation=SysParamsCarInfoHolder.query(info.getCarId());
			if(carInformation!=null){
				this.mViewHolder.user_my_car_brands.setDis(carInformation.getBrand());
				this.mViewHolder.user_my_car_model.setDis(carInformation.getSn());
			}
			
		}

		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(requestCode == REQUEST_BRAND_CODE && resultCode==Activity.RESULT_OK){
				// Only the brand row changes here; the model row, carInformation and the stored
				// car id stay as they were until a model is picked.
				this.mViewHolder.user_my_car_brands.setDis(data.getExtras().getString("brand"));
			}else if(requestCode == REQUEST_SN_CODE && resultCode==Activity.RESULT_OK){
				Bundle bundle=data.getExtras();
				this.mViewHolder.user_my_car_brands.setDis(bundle.getString("brand"));
				this.mViewHolder.user_my_car_model.setDis(bundle.getString("sn"));
				// The full record is looked up again by the returned "id", since the picker sends
				// back only a few string fields.
				this.carInformation=SysParamsCarInfoHolder.query(bundle.getString("id"));
				
				UserDetail userDetail=UserDetailHolder.query(mActivity.cuid);
				if(userDetail!=null){
					// The car id is saved locally first and then sent to the server.
					userDetail.setCarId(carInformation.getId());
					UserDetailHolder.saveOrupdate(userDetail);
					// 5 selects the car id field on the server
					userSetLogic.updateUserInfo(5,carInformation.getId());
					
				}
			}
		}

	}
}
