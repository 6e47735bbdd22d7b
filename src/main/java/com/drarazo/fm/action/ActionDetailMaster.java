/*
 * Controller and view holder for the action detail screen. initUI takes the action passed by the
 * activity, binds the views, shows the register or send-shufty button by the action's status, then
 * loadDetail injects an ActionDetailJavaScriptInterface as "actionDetail" and loads a bundled HTML
 * page into the WebView. Page progress toggles the loading view; on completion the page's init()
 * script is run to pull the data, and load errors fall back to the same local page. Taps route
 * through onClick to reload, register in a browser, open the shufty screen, or share.
 */
package com.drarazo.fm.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.drarazo.fm1041.protocol.Action.FM1041Action;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.other.ShareContentMaster;
import com.drarazo.pta.web.PtaWebViewHolder;
import com.drarazo.pta.web.WebBrowserHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.WebViewHolder;

interface ActionDetailMaster {

	public static class ActionDetailLogic extends
			UILogic<PtaActivity, ActionDetailViewHolder> implements PtaUI {

		final String TAG = ActionDetailLogic.class.getName();
		/**
		 * Replaced in initUI only when exactly one non-null argument is given.
		 */
		private FM1041Action fm1041Action = new FM1041Action();

		public ActionDetailLogic(PtaActivity t) {
			super(t, new ActionDetailViewHolder());
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.common_error.getId()) {
				loadDetail();
			} else if (v.getId() == mViewHolder.i_want_register_btn.getId()) {
				register();
			} else if (v.getId() == mViewHolder.send_shufty_btn.getId()) {
				sentShutfy();
			} else if (v.getId() == mViewHolder.share_btn.getId()) {
				share();
			}
		}

		@Override
		public void initUI(Object... objects) {
			if (objects != null && objects.length == 1 && objects[0] != null) {
				fm1041Action = (FM1041Action) objects[0];
			}
			mViewHolder.common_web_view = (WebView) mActivity
					.findViewById(R.id.common_web_view);
			mViewHolder.common_error = ((PtaActivity) mActivity)
					.findViewById(R.id.common_error);
			mViewHolder.loading_rl = ((PtaActivity) mActivity)
					.findViewById(R.id.loading_rl);
			mViewHolder.i_want_register_btn = (Button) mActivity
					.findViewById(R.id.i_want_register_btn);
			mViewHolder.send_shufty_btn = (Button) mActivity
					.findViewById(R.id.send_shufty_btn);
			mViewHolder.share_btn = (Button) mActivity.findViewById(R.id.share_btn);
			mViewHolder.i_want_register_btn.setVisibility(View.GONE);
			mViewHolder.send_shufty_btn.setVisibility(View.GONE);
			mViewHolder.common_error.setOnClickListener(this);
			mViewHolder.i_want_register_btn.setOnClickListener(this);
			mViewHolder.send_shufty_btn.setOnClickListener(this);
			mViewHolder.share_btn.setOnClickListener(this);
			// Both buttons start hidden, so REGISTRATION shows only register, any status at or
			// above ACTIVITIES shows send-shufty, and other statuses show neither.
			if (fm1041Action.getStatus() == ActionStatus.REGISTRATION.index) {
				mViewHolder.i_want_register_btn.setVisibility(View.VISIBLE);
			}
			if (fm1041Action.getStatus() >= ActionStatus.ACTIVITIES.index) {
				mViewHolder.send_shufty_btn.setVisibility(View.VISIBLE);
			}
			loadDetail();
			setRegisterTime(fm1041Action.getApplyBegin(),
					fm1041Action.getApplyEnd());
		}

		private void setRegisterTime(long begin, long end) {
			String registerStr = mViewHolder.i_want_register_btn.getText()
					.toString();
			mViewHolder.i_want_register_btn.setText(registerStr);
		}

		void showLoading() {
			mViewHolder.loading_rl.setVisibility(View.VISIBLE);
		}

		void dissmisLoading() {
			mViewHolder.loading_rl.setVisibility(View.GONE);
		}

		private void share() {
			// Shares the text from getContent with the thumbnail's path in the picture cache
			// directory.
			ShareContentMaster.ShareContentHolder.share(mActivity, getContent(),
					FileCache.CacheDir.getFilePath(FileCache.CacheDir.DIR_PIC,
							fm1041Action.getThumb()));
		}

		private String getContent() {
			StringBuilder sb = new StringBuilder();
			// Title and intro are joined with no separator, then a space, the app's share mention,
			// and a trailing space.
			sb.append(fm1041Action.getTitle()).append(fm1041Action.getIntro())
					.append(" ")
					.append(PtaApplication.getShareToWeiboAtName());
			sb.append(" ");
			return sb.toString();
		}

		private void register() {
			// Opens the apply URL in the in-app browser with uid (the activity's cuid) and
			// action_id appended as query parameters.
			WebBrowserHolder
					.browser(mActivity, mActivity
							.getString(R.string.fm_action_register_title),
							fm1041Action.getApplyUrl() + "?uid="
									+ ((PtaActivity) mActivity).cuid
									+ "&action_id="
									+ fm1041Action.getActionId(), false);
		}

		private void sentShutfy() {
			// Passes the action as a serializable extra under "fm1041Action", the same key
			// ActionDetail reads.
			Intent intent = new Intent(mActivity, ActionShufty.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("fm1041Action", fm1041Action);
			intent.putExtras(bundle);
			StartHelper.startActivity(mActivity, intent);
		}

		@SuppressLint("JavascriptInterface")
		private void loadDetail() {
			PtaWebViewHolder dwvh = new PtaWebViewHolder();
			showLoading();
			WebViewHolder.WebLoadingListener wll = new WebViewHolder.WebLoadingListener() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Calls init() only at 100% so the page script runs once the page content and
					// the actionDetail bridge are ready.
					if (newProgress == 100) {
						// 加载完成时隐藏加载进度提示
						dissmisLoading();
						// 同步数据到前端
						view.loadUrl("javascript:init()");
					}
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					showLoading();
					mViewHolder.common_error.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Redirects to the bundled page unless that page itself failed, which keeps a
					// failing local page from reloading forever.
					if (!"file:///android_asset/action/detail_page_web.html"
							.equals(failingUrl)) {
						view.loadUrl("file:///android_asset/action/detail_page_web.html");
					}
					dissmisLoading();
				}
			};
			// Each call, including retries from the error view, registers a new bridge object
			// under the same name, replacing the previous one.
			mViewHolder.common_web_view
					.addJavascriptInterface(
							new ActionDetailJavaScriptInterface(mActivity,
									fm1041Action), "actionDetail");
			dwvh.loadUrl(wll, mViewHolder.common_web_view,
					"file:///android_asset/action/detail_page_web.html");
		}

	}

	/**
	 * Views bound in initUI; all stay null until it runs.
	 */
	public static class ActionDetailViewHolder {

		WebView common_web_view;
		View common_error;
		View loading_rl;
		Button i_want_register_btn;
		Button send_shufty_btn;
		Button share_btn;
	}

}
