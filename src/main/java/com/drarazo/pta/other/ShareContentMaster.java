/*
 * Runs the share editor. ShareContentHolder starts it with the text and an image path as extras,
 * and ShareContentLogic binds the views, shows how many characters remain and lets the user pick
 * another picture. On a weibo button click it checks the text, looks up the bound account for the
 * current cuid, hands the text and picture to WeiboHolder or TWeiboHolder, and closes. imagePath
 * is the state shared between picture selection and sending.
 */
package com.drarazo.pta.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.ThirdAccoutInfoHolder;
import com.drarazo.pta.image.ImageProcessHandler;
import com.drarazo.pta.image.SelectPicManager;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.ThirdAccoutInfo;
import com.drarazo.pta.mode.ThirdAccoutInfo.AccoutType;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.tweibo.TWeiboHolder;
import com.calrelor.pta.lib.weibo.WeiboHolder;

import java.io.File;

/**
 * The share editor (ShareContent): a text of at most MAX_LENGTH characters and an optional
 * picture, sent to the Sina or Tencent weibo account the user has bound. The send services
 * broadcast the outcome, which ShareContentBroadCast shows.
 */
public interface ShareContentMaster {

	/**
	 * Used both for the live counter and for the check before sending.
	 */
	int MAX_LENGTH = 140;

	class ShareContentHolder {

		/**
		 * Opens the editor with content and the picture at imagePath (null or a missing file: no
		 * picture).
		 */
		public static void share(Activity activity, String content, String imagePath) {
			Intent intent = new Intent(activity, ShareContent.class);
			// The "content" and "image" keys must match what setValue reads.
			intent.putExtra("content", content);
			intent.putExtra("image", imagePath);
			StartHelper.startActivity(activity, intent);
		}
	}

	class ShareContentViewHolder {
		EditText share_edit;
		TextView share_edit_watch;
		ImageView share_image;
		View share_weibo;
		View share_tweibo;
	}

	class ShareContentLogic extends UILogic<PtaActivity, ShareContentViewHolder> implements PtaUI {

		/**
		 * Null until setImage accepts a file, and null means text is sent alone.
		 */
		String imagePath;

		/**
		 * Field initializers run after super(t, v) returns, so this sees the mActivity that the
		 * UILogic constructor stored.
		 */
		private final ImageProcessHandler imageProcessHandler = new ImageProcessHandler(mActivity,
				new ImageProcessHandler.ImageProcessListener() {
					@Override
					public void toSetImage(Activity context, Intent data) {
						// The picked picture's path comes back in the EXTRA_OUTPUT extra, and
						// setImage drops it when it names no file.
						setImage(data.getExtras().getString(MediaStore.EXTRA_OUTPUT));
					}
				});

		public ShareContentLogic(PtaActivity t, ShareContentViewHolder v) {
			super(t, v);
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.share_edit = (EditText) mActivity.findViewById(R.id.share_edit);
			mViewHolder.share_edit_watch = (TextView) mActivity.findViewById(R.id.share_edit_watch);
			mViewHolder.share_image = (ImageView) mActivity.findViewById(R.id.share_image);
			mViewHolder.share_weibo = mActivity.findViewById(R.id.share_weibo);
			mViewHolder.share_tweibo = mActivity.findViewById(R.id.share_tweibo);
			mViewHolder.share_image.setOnClickListener(this);
			mViewHolder.share_weibo.setOnClickListener(this);
			mViewHolder.share_tweibo.setOnClickListener(this);
			mViewHolder.share_edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Shows what is left and goes negative once the text is over the limit: 150
					// characters show "-10".
					mViewHolder.share_edit_watch.setText(String.valueOf(MAX_LENGTH - s.length()));
				}
			});
			// Starts full before any text is entered; the setText in setValue then fires the
			// watcher and lowers it.
			mViewHolder.share_edit_watch.setText(String.valueOf(MAX_LENGTH));
		}

		/**
		 * Reads "content" and "image" (ShareContentHolder.share).
		 */
		public void setValue(Bundle extras) {
			String content = extras.getString("content");
			// Without a "content" extra the editor stays empty.
			if (content != null) {
				mViewHolder.share_edit.setText(content);
			}
			setImage(extras.getString("image"));
		}

		void setImage(String path) {
			// A rejected path keeps any earlier picture and imagePath, so a failed pick doesn't
			// clear the one already chosen.
			if (!StringUtils.isEmpety(path) && new File(path).isFile()) {
				imagePath = path;
				mViewHolder.share_image.setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The activity must pass its results here, or a picked picture never reaches setImage.
			imageProcessHandler.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.share_image.getId()) {
				// The chosen picture arrives later through onActivityResult, not here.
				SelectPicManager.selector(mActivity);
				return;
			}
			String text = mViewHolder.share_edit.getText().toString();
			// Text that is empty or over 140 characters is refused before any account lookup.
			if (StringUtils.isEmpety(text) || text.length() > MAX_LENGTH) {
				ToastHolder.showErrorToast(mActivity, R.string.share_content_length_error);
				return;
			}
			// Any click that is not on the picture or on share_weibo means Tencent; only those
			// three views use this listener.
			AccoutType type = v.getId() == mViewHolder.share_weibo.getId() ? AccoutType.WEIBO : AccoutType.TENCENT_WEIBO;
			// The binding is looked up on each click for the activity's cuid, and the send stops
			// here if none is bound for that type.
			ThirdAccoutInfo account = ThirdAccoutInfoHolder.getThirdAccoutInfo(mActivity.cuid, type);
			if (account == null) {
				ToastHolder.showErrorToast(mActivity, R.string.thrid_id_no_bind);
				return;
			}
			if (type == AccoutType.WEIBO) {
				WeiboHolder holder = new WeiboHolder(mActivity, account.getThrid_token(), account.getThrid_expires_in());
				// Sends the text alone or the text with the picture, depending on whether a
				// picture was accepted.
				if (imagePath == null) {
					holder.sendTextWeiboNoLocation(text);
				} else {
					holder.sendTextAndImgWeiboNoLocation(text, imagePath);
				}
			} else {
				TWeiboHolder holder = new TWeiboHolder(mActivity, account.getThrid_token(), account.getThrid_expires_in(),
						account.getThrid_extends());
				if (imagePath == null) {
					holder.sendTextWeiboNoLocation(text);
				} else {
					holder.sendTextAndImgWeiboNoLocation(text, imagePath);
				}
			}
			// The editor closes right after the send is handed off, before its outcome is known.
			mActivity.finish();
		}
	}
}
