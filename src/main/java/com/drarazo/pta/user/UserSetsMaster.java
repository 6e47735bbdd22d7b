/*
 * Drives the editable profile screen. UserSetLogic binds six profile rows and fills them from the
 * locally cached UserDetail of mActivity.cuid. Taps on the rows open a picture picker, a sex
 * dialog or edit screens started for a result. Results come back through onActivityResult, which
 * writes the new text into the row and, for most rows, passes it to updateUserInfo, using the
 * request code as the update kind. Server callbacks then write the accepted value into the cached
 * UserDetail, so the local store changes only after the server accepts the change, while the row
 * shows the new text at once.
 */
package com.drarazo.pta.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.drarazo.pta.Protocol.User.IUserPortraitSetView;
import com.drarazo.pta.Protocol.User.IUserUpdateView;
import com.drarazo.pta.Protocol.User.UserDetail;
import com.drarazo.pta.Protocol.User.UserPortraitSetHandler;
import com.drarazo.pta.Protocol.User.UserUpdateHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.UserDetailHolder;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.image.SelectPicManager;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.other.TextEdit;
import com.drarazo.pta.widget.BuListDialog;
import com.drarazo.pta.widget.SelectedAdapter;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.BuLabelImageArrow;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

import java.io.File;
import java.util.Arrays;

public interface UserSetsMaster {

	static class UserSetLogic extends UILogic<PtaActivity,UserSetViewHolder> implements PtaUI {

		static final String TAG = UserSetLogic.class.getName(); 
		/**
		 * Row titles indexed by request/update kind: toEdti and toChangeNick read their screen
		 * titles from it at indices 3 and 2, and updateUserFailed reads editInfos[type] for its
		 * toast.
		 */
		String[] editInfos = null;
		/**
		 * Field initializers run after the superclass constructor, so this relies on mActivity
		 * already being set there; the adapter supplies the choices shown by selectSex.
		 */
		SelectedAdapter adapter = new SelectedAdapter(mActivity,Arrays.asList(mActivity.getResources().getStringArray(R.array.sex_list)));
		private GetSetImageHolder getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC);
		
		public UserSetLogic(PtaActivity activity) {
			super(activity, new UserSetViewHolder());
			// Portraits are scaled to 60x60 and rounded with radius 15, both for the stored image
			// in updateDisplay and for a newly picked file in setUserIcon.
			getSetImageHolder.setToSmall(true,60,60);
			getSetImageHolder.toRoundCorner(15);
			editInfos = mActivity.getResources().getStringArray(R.array.user_info_update_list);
		}

		@Override
		public void onClick(View v) {
			// Each row maps to one action; the request codes 2, 3, 1 and 6 are the ones
			// onActivityResult matches when the started screen returns.
			if (v.getId() == mViewHolder.pta_user_icon.getId()) {
				SelectPicManager.selector(mActivity);
			} else if (v.getId() == mViewHolder.pta_user_name.getId()) {
				toChangeNick(2, mViewHolder.pta_user_name.getDis());
			} else if (v.getId() == mViewHolder.pta_user_sex.getId()) {
				selectSex();
			} else if (v.getId() == mViewHolder.pta_user_des.getId()) {
				toEdti(3,
						mViewHolder.pta_user_des.getDis());
			} else if (v.getId() == mViewHolder.pta_user_phone.getId()) {
				StartHelper.start4ResultActivity(mActivity,
						ChagePhoneNum.class,
						1);
			} else if (v.getId() == mViewHolder.pta_user_email.getId()) {
				StartHelper.start4ResultActivity(mActivity,
						ChageEmail.class,
						6);
			} 
		}

		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Cancelled edits leave the rows untouched. A phone result only updates the row, while
			// name, description and email results are also sent through updateUserInfo with the
			// request code as kind.
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 2) {
					mViewHolder.pta_user_name.setDis(data.getStringExtra("text"));
					updateUserInfo(requestCode, mViewHolder.pta_user_name.getDis());
				} else if (requestCode == 3) {
					mViewHolder.pta_user_des.setDis(data.getStringExtra("text"));
					updateUserInfo(requestCode, mViewHolder.pta_user_des.getDis());
				} else if (requestCode == 1) {
					mViewHolder.pta_user_phone.setDis(data.getStringExtra("text"));
				} else if (requestCode == 6) {
					mViewHolder.pta_user_email.setDis(data.getStringExtra("text"));
					updateUserInfo(requestCode, mViewHolder.pta_user_email.getDis());
				}
			}
		}

		/**
		 * Opens the generic text editor with the current value and the title editInfos[request];
		 * the same request number returns as requestCode, which selects the row to update.
		 */
		private void toEdti(final int request, final String value) {
			final Intent intent = new Intent(mActivity, TextEdit.class);
			final Bundle bundle = new Bundle();
			bundle.putString("text", value);
			bundle.putString("title", editInfos[request]);
			intent.putExtras(bundle);
			StartHelper.start4ResultActivity(mActivity,intent,request);
		}

		/**
		 * Same bundle as toEdti, but it opens UserSetNick instead of the generic editor.
		 */
		private void toChangeNick(final int request, final String value) {
			final Intent intent = new Intent(mActivity,UserSetNick.class);
			final Bundle bundle = new Bundle();
			bundle.putString("text", value);
			bundle.putString("title", editInfos[request]);
			intent.putExtras(bundle);
			StartHelper.start4ResultActivity(mActivity,intent,request);
		}

		/**
		 * A tap closes the dialog, shows the chosen label and sends kind 7 with the 1-based
		 * position. For example, position 0 sends "1", which updateUserSuccess parses back into
		 * gender 1.
		 */
		private void selectSex() {
			final BuListDialog buListDialog = new BuListDialog(mActivity, R.string.user_user_sex ,adapter);
			buListDialog.setAlertDialogItemListener(new BuListDialog.AlertDialogItemListener() {
				@Override
				public void onItemOnclick(int position) {
					buListDialog.dismiss();
					mViewHolder.pta_user_sex.setDis((String)adapter.getItem(position));
					updateUserInfo(7,position+1+"");
				}
			});

			buListDialog.show();
		 }

		/**
		 * Views must be bound here before any click or updateDisplay call, since every handler
		 * dereferences the mViewHolder fields.
		 */
		@SuppressLint("UseSparseArrays")
		@Override
		public void initUI(Object... params) {
			mViewHolder.pta_user_icon = (BuLabelImageArrow) mActivity.findViewById(R.id.pta_user_icon);
			mViewHolder.pta_user_name = (BuLabelValueArrow) mActivity.findViewById(R.id.pta_user_name);
			mViewHolder.pta_user_sex = (BuLabelValueArrow) mActivity.findViewById(R.id.pta_user_sex);
			mViewHolder.pta_user_des = (BuLabelValueArrow) mActivity.findViewById(R.id.pta_user_des);
			mViewHolder.pta_user_phone = (BuLabelValueArrow) mActivity.findViewById(R.id.pta_user_phone);
			mViewHolder.pta_user_email = (BuLabelValueArrow) mActivity.findViewById(R.id.pta_user_email);
			 
			mViewHolder.pta_user_icon.setOnClickListener(this);
			mViewHolder.pta_user_name.setOnClickListener(this);
			mViewHolder.pta_user_sex.setOnClickListener(this);
			mViewHolder.pta_user_des.setOnClickListener(this);
			mViewHolder.pta_user_phone.setOnClickListener(this);
			mViewHolder.pta_user_email.setOnClickListener(this);

			// The cached detail is loaded 300 ms later on the calling thread's Looper, so the rows
			// appear before they are filled; updateDisplay needs the query to return a non-null
			// detail.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					UserDetail detail = UserDetailHolder.query(mActivity.cuid);
					updateDisplay(detail);
				}
			}, 300);

		}

		/**
		 * Genders 2 and 1 get their labels and the default photo as placeholder; any other value
		 * clears the sex label and uses a transparent placeholder. The stored image then replaces
		 * the placeholder.
		 */
		public void updateDisplay(UserDetail detail) {
			if (detail.getGender() == 2) {
				mViewHolder.pta_user_icon.setImageResource(R.drawable.ic_default_photo);
				mViewHolder.pta_user_sex.setDis("女");
			} else if( detail.getGender() == 1){
				mViewHolder.pta_user_icon.setImageResource(R.drawable.ic_default_photo);
				mViewHolder.pta_user_sex.setDis("男");
			} else {
				mViewHolder.pta_user_icon.setImageResource(R.drawable.ic_translate1x1);
				mViewHolder.pta_user_sex.setDis("");
			}

			mViewHolder.pta_user_name.setDis(detail.getName());
			mViewHolder.pta_user_des.setDis(detail.getLabel());
			mViewHolder.pta_user_phone.setDis(detail.getPhone());
			mViewHolder.pta_user_email.setDis(detail.getEmail());
			getSetImageHolder.displayImage(detail.getImage(), mViewHolder.pta_user_icon.getImage());

		}

		/**
		 * Shows the chosen file at once under its file name and uploads its bytes; the cached
		 * detail changes only when setPortrait's success callback runs.
		 */
		void setUserIcon(String path) {
			File file = new File(path);
			getSetImageHolder.displayImage(file.getName(), mViewHolder.pta_user_icon.getImage());
			setPortrait(file.getName(),FileHolder.getBytesFromFile(file));
		}

		void setPortrait(final String filename, byte[] image) {
			new UserPortraitSetHandler(new IUserPortraitSetView() {
				
				@Override
				public void setUserPortraitSuccess(String portraitId) {
					UserDetail detail = UserDetailHolder.query(mActivity.cuid);
					// Stores the server's portrait id when it is non-empty, otherwise falls back
					// to the local file name used for display.
					detail.setImage(StringUtils.isEmpety(portraitId)?filename:portraitId);
					UserDetailHolder.saveOrupdate(detail);
				}
				
				@Override
				public void setUserPortraitFailed(int errorcode) {
					ToastHolder.showErrorToast(mActivity, "遗憾，没修改成功！");
				}
			}, mActivity.getMainLooper()).setUserPortrait(mActivity.cuid, image);
		}
     
		/**
		 * Sends one field change with the main Looper. On success the cached detail is re-read,
		 * only the field matching the returned type is set, and the detail is saved.
		 */
		void updateUserInfo(final int kind, final String value) {
			new UserUpdateHandler(new IUserUpdateView() {

				@Override
				public void updateUserSuccess(int type) {
					PtaDebug.d(TAG, type + "——用户资料...成功");
					UserDetail detail = UserDetailHolder.query(mActivity.cuid);
					if (type == 3) {
						detail.setLabel(value);
					} else if (type == 2) {
						detail.setName(value);
					} else if (type == 1) {
						detail.setPhone(value);
					} else if (type == 6) {
						detail.setEmail(value);
					}else if(type == 7){
						// A value that does not parse as an integer is ignored; the gender stays
						// unchanged, but the detail is still saved.
						try {
							detail.setGender(Integer.valueOf(value));
						} catch (Exception e) {}
					}else if(type == 5){
						detail.setCarId(value);
					}
					UserDetailHolder.saveOrupdate(detail);
				}

				@Override
				public void updateUserFailed(int type, int errorcode) {
					PtaDebug.e(TAG, type + "——用户资料...失败：" + errorcode);
					// The bounds check keeps an unexpected type from indexing past the title
					// array; such failures are only logged.
					if (type >= 0 && type < editInfos.length) {
						ToastHolder.showErrorToast(mActivity,"遗憾，"+ editInfos[type] + "没修改成功！！");
					}
				}

			}, mActivity.getMainLooper()).updateUser(mActivity.cuid, kind,value);
		}
	}

	/**
	 * Filled by UserSetLogic.initUI; every field stays null until then.
	 */
	static class UserSetViewHolder {
		BuLabelImageArrow pta_user_icon;
		BuLabelValueArrow pta_user_name;
		BuLabelValueArrow pta_user_sex;
		BuLabelValueArrow pta_user_des;
		BuLabelValueArrow pta_user_phone;
		BuLabelValueArrow pta_user_email;
	}

}
