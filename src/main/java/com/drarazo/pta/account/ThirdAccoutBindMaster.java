/*
 * Binds a Weibo or Tencent Weibo account to the current user and then fills in that user's profile
 * from the third-party account. AccoutBindLogic starts an OAuth activity under a fixed request
 * code. When onThridOAuthResult gets that code with result code 2, it builds a ThirdAccoutInfo
 * from the result extras and sends it to the server through ThirdAccountBindHandler. On success it
 * stores the returned AccoutInfo and notifies the AccoutBindListener. When
 * AccoutInfoHolder.isHasPassword() is false, it also fetches the third-party profile, downloads
 * the avatar on a background thread and uploads it as the portrait. On failure it shows a toast
 * and notifies the listener.
 */
package com.drarazo.pta.account;

import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.Protocol.Auth.IThirdAccountBindView;
import com.drarazo.pta.Protocol.Auth.ThirdAccountBindHandler;
import com.drarazo.pta.Protocol.ErrorCode;
import com.drarazo.pta.Protocol.User.IUserPortraitSetView;
import com.drarazo.pta.Protocol.User.UserDetail;
import com.drarazo.pta.Protocol.User.UserPortraitSetHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.db.ThirdAccoutInfoHolder;
import com.drarazo.pta.db.UserDetailHolder;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.drarazo.pta.mode.ThirdAccoutInfo;
import com.weibo.sdk.android.WeiboException;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.tweibo.TWeiboHolder;
import com.calrelor.pta.lib.tweibo.TWeiboMaster;
import com.calrelor.pta.lib.tweibo.TWeiboOAuth;
import com.calrelor.pta.lib.weibo.WeiboHolder;
import com.calrelor.pta.lib.weibo.WeiboMaster;
import com.calrelor.pta.lib.weibo.WeiboOAuth;
import com.calrelor.pta.lib.weibo.WeiboOAuthListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The outer interface declares no methods of its own and only groups the nested types below.
 */
public interface ThirdAccoutBindMaster {

	/**
	 * 第三方账户
	 * 
	 */
	public static interface AccoutBindListener {

		/**
		 * tAccoutInfo arrives with its uid already replaced by the uid the server returned.
		 */
		public void onBindSuccess(AccoutInfo accoutInfo,
				ThirdAccoutInfo tAccoutInfo);

		public void onBindFail();

	}

	public static class BindViewHolder {
	}

	/**
	 * Both methods have empty bodies, so an anonymous subclass overrides only the platform it
	 * asked for and the other call does nothing.
	 */
	public static class OAuthGetUserListener {
		public void onWeiboSuccess(WeiboMaster.WeiboUserInfo userInfo) {

		}

		public void onTencentWeiboSuccess(TWeiboMaster.TWeiboUserInfo userInfo) {

		}
	}

	public static class AccoutBindLogic extends UILogic<PtaActivity, BindViewHolder> implements WeiboOAuthListener {

		/** 日志 */
		static final String TAG = AccoutBindLogic.class.getName();
		/** 用户ID */
		private String cuid = "";

		/**
		 * This may be null; both bind callbacks check it before calling it.
		 */
		AccoutBindListener thridAccoutBindListener;

		public void setAccoutBindListener(AccoutBindListener listener) {
			thridAccoutBindListener = listener;
		}

		public AccoutBindLogic(PtaActivity mActivity) {
			super(mActivity, new BindViewHolder());
			// The user id is copied once here and passed to the server bind, while setUserHead
			// reads mActivity.cuid again when it runs.
			cuid = mActivity.cuid;
		}

		public void toBindWeibo() {
			// Request code 45057 is how onThridOAuthResult recognises a Weibo OAuth result.
			StartHelper.start4ResultActivity(mActivity, new Intent(mActivity,
					WeiboOAuth.class), 45057);

		}

		public void toBindTencentWeibo() {

			// Request code 45058 marks a Tencent Weibo OAuth result.
			StartHelper.start4ResultActivity(mActivity, new Intent(mActivity,
					TWeiboOAuth.class),
					45058);

		}

		@Override
		public void onThridOAuthResult(int requestCode, int resultCode,
				Intent data) {

			// Only result code 2 starts a bind; other codes, null data and missing extras are
			// ignored without any callback.
			if (requestCode == 45057
					&& resultCode == 2)// 绑定
			{
				if (data != null && data.getExtras() != null) {
					Bundle bundle = data.getExtras();
					String third_uid = bundle.getString("uid");
					String third_expires_in = bundle.getString("expires_in");
					String third_remind_in = bundle.getString("remind_in");
					String thrid_token = bundle.getString("access_token");

					ThirdAccoutInfo tAccoutInfo = new ThirdAccoutInfo(
							ThirdAccoutInfo.AccoutType.WEIBO, third_expires_in,
							third_remind_in, third_uid, thrid_token);
					// The loading dialog is shown only for Weibo (true); both bind callbacks
					// dismiss it either way.
					bindThridAccount(cuid, tAccoutInfo, true);
				}

			} else if (requestCode == 45058
					&& resultCode == 2) {
				if (data != null && data.getExtras() != null) {
					Bundle bundle = data.getExtras();
					String third_uid = bundle.getString("name");
					String third_expires_in = bundle
							.getString("expires_in");
					String access_token = bundle.getString("access_token");
					String openId = bundle.getString("openid");

					// The openid goes in the slot the Weibo branch fills with remind_in, and the
					// "name" extra stands in for the uid.
					ThirdAccoutInfo tAccoutInfo = new ThirdAccoutInfo(
							ThirdAccoutInfo.AccoutType.TENCENT_WEIBO, third_expires_in,
							openId, third_uid, access_token);
					bindThridAccount(cuid, tAccoutInfo, false);
				}
			}
		}

		@SuppressWarnings("static-access")
		public void getUserInfo4Webibo(final ThirdAccoutInfo thirdAccoutInfo,
				final OAuthGetUserListener weiboGetUserListener) {
			WeiboHolder weiboHolder = new WeiboHolder(mActivity,
					thirdAccoutInfo.getThrid_token(),
					thirdAccoutInfo.getThrid_expires_in());
			// The result arrives through the listener; an IO or Weibo error is only logged, so
			// weiboGetUserListener is never called in that case.
			weiboHolder.getUserInfo(thirdAccoutInfo.getThrid_uid(),
					new WeiboMaster.WeiboUserInfoListener() {

						@Override
						public void onComplete4binary(
								ByteArrayOutputStream ostream) {

						}

						@Override
						public void userInfo(WeiboMaster.WeiboUserInfo info) {

							// The profile JSON is saved into the record and persisted before the
							// caller's listener runs.
							thirdAccoutInfo.setJson(info.objToJson(info));
							ThirdAccoutInfoHolder.saveOrUpdate(thirdAccoutInfo);
							weiboGetUserListener.onWeiboSuccess(info);
						}

						@Override
						public void onIOError(IOException e) {
							PtaDebug.e(TAG,
									new StringBuilder(String.valueOf(e.getMessage()))
											.append("---").toString(), e);
						}

						@Override
						public void onError(WeiboException e) {
							PtaDebug.e(TAG,
									new StringBuilder(String.valueOf(e.getMessage()))
											.append("---").toString(), e);
						}
					});

		}

		@SuppressWarnings("static-access")
		public void getUserInfo4TencentWeibo(final ThirdAccoutInfo thirdAccoutInfo,
				final OAuthGetUserListener weiboGetUserListener) {
			TWeiboHolder tWeiboHolder = new TWeiboHolder(mActivity,
					thirdAccoutInfo.getThrid_token(),
					thirdAccoutInfo.getThrid_expires_in(),
					thirdAccoutInfo.getThrid_extends());
			// Unlike Weibo, no uid is passed; the holder gets the token, expiry and extended field
			// instead. Errors are only logged.
			tWeiboHolder.getUserInfo(new TWeiboMaster.TWeiboUserInfoListener() {

				@Override
				public void userInfo(TWeiboMaster.TWeiboUserInfo info) {
					thirdAccoutInfo.setJson(info.objToJson(info));
					ThirdAccoutInfoHolder.saveOrUpdate(thirdAccoutInfo);
					weiboGetUserListener.onTencentWeiboSuccess(info);
				}

				@Override
				public void error(Exception e) {
					PtaDebug.e(TAG, "------TWeibo-", e);
				}

			});

		}

		/**
		 * 未设置密码时，用第三方账户的头像和昵称完善用户信息
		 */
		final void updateSetUserInfo(final String cuid,
				final ThirdAccoutInfo thirdAccoutInfo) {
			// The profile is completed only while no password is set; otherwise the bind ends
			// after saving the account.
			if (!AccoutInfoHolder.isHasPassword()) {
				if (thirdAccoutInfo.getAccoutType().index == ThirdAccoutInfo.AccoutType.WEIBO.index) {
					getUserInfo4Webibo(thirdAccoutInfo,
							new OAuthGetUserListener() {
								@Override
								public void onWeiboSuccess(WeiboMaster.WeiboUserInfo info) {
									setUserHead(info.getProfile_image_url(),
											info.getScreen_name());
								}

							});
				} else if (thirdAccoutInfo.getAccoutType().index == ThirdAccoutInfo.AccoutType.TENCENT_WEIBO.index) {
					getUserInfo4TencentWeibo(thirdAccoutInfo,
							new OAuthGetUserListener() {
								@Override
								public void onTencentWeiboSuccess(
										TWeiboMaster.TWeiboUserInfo info) {
									// "/100" is added to the head URL before the download; for
									// example, a head of h becomes h/100.
									setUserHead(info.getHead() + "/100",
											info.getNick());
								}

							});
				}
			}
		}

		final void setUserHead(final String url,
				final String nickName) {
			// The download and upload run on a new thread because Android forbids network access
			// on the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						URL imageUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) imageUrl
								.openConnection();
						// Both timeouts are 30 seconds (3 * 10000 = 30000 ms).
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(3 * 10000);
						conn.setInstanceFollowRedirects(true);

						InputStream is = conn.getInputStream();

						// The image goes to a randomly named file, and that file's name is used as
						// the portrait id if the server returns an empty one.
						final File file = new File(
								FileHolder.RandomFileName.getPicFileName());
						OutputStream os = new FileOutputStream(file);
						FileHolder.copyStream(is, os);
						os.close();

						UserPortraitSetHandler setHandler = new UserPortraitSetHandler(
								new IUserPortraitSetView() {

									@Override
									public void setUserPortraitSuccess(
											String portraitId) {
										// Only an empty image or an empty name is filled in, so
										// values the user already has are kept. If no detail is
										// stored for the user, nothing is saved.
										UserDetail detail = UserDetailHolder
												.query(mActivity.cuid);
										if (StringUtils.isEmpety(portraitId)) {
											portraitId = file.getName();
										}
										if (detail != null) {
											if (StringUtils.isEmpety(detail
													.getImage())) {
												detail.setImage(portraitId);
											}
											if (StringUtils.isEmpety(detail
													.getName())) {
												detail.setName(nickName);
											}
											UserDetailHolder
													.saveOrupdate(detail);
										}

									}

									@Override
									public void setUserPortraitFailed(
											int errorcode) {
										PtaDebug.e("设置头像", "上传头像失败");
									}
								});
						// The upload sends the bytes of the file that was just written.
						setHandler.setUserPortrait(mActivity.cuid,
								FileHolder.getBytesFromFile(file));

					} catch (Exception ex) {
						// Any failure in download, write or upload is only logged; the user is not
						// told.
						PtaDebug.e("", "getBitmap catch Exception...\n"
								+ "message = " + ex.getMessage());
					}
				}
			}).start();
		}

		/**
		 * isLoadig only decides whether a loading dialog is shown before the request starts.
		 */
		private void bindThridAccount(final String cuid,
				final ThirdAccoutInfo tAccoutInfo, boolean isLoadig) {
			if (isLoadig) {
				mActivity.showLoading();
			}
			// The handler receives the main looper; the callbacks below dismiss dialogs and show
			// toasts.
			new ThirdAccountBindHandler(new IThirdAccountBindView() {

				@Override
				public void bindSuccess(String uid, String token, long expired) {
					mActivity.dismissLoading();
					// The third-party record takes the server's uid, which is also the uid used to
					// save the AccoutInfo and to update the profile.
					tAccoutInfo.setUid(uid);
					AccoutInfo accountInfo = new AccoutInfo(uid, token, expired);
					AccoutInfoHolder.saveOrUpdate(accountInfo);
					if (thridAccoutBindListener != null) {
						thridAccoutBindListener.onBindSuccess(accountInfo,
								tAccoutInfo);
					}
					PtaDebug.d(TAG, "绑定成功：" + accountInfo.toString());
					updateSetUserInfo(uid, tAccoutInfo);
				}

				@Override
				public void bindFailed(int errorcode) {
					mActivity.dismissLoading();

					// Password and unknown-user errors get the "wrong user or password" message;
					// every other code gets the generic failure message.
					if (errorcode == ErrorCode.USER_PASSWORD_ERROR
							|| errorcode == ErrorCode.USER_UNEXISTED_ERROR) {
						ToastHolder.showErrorToast(mActivity,
								R.string.login_error_user_or_pwd);
					} else {
						ToastHolder.showErrorToast(mActivity,
								R.string.login_error_fail);
					}
					if (thridAccoutBindListener != null) {
						thridAccoutBindListener.onBindFail();

					}
					PtaDebug.e(TAG, "绑定失败：" + errorcode);

				}
			}, mActivity.getMainLooper()).bind(cuid,
					tAccoutInfo.getAccoutType().index,
					tAccoutInfo.convert2ThirdAccount());
		}
	}
}
