/*
 * Shows and manages the bind state of two third-party account rows, WEIBO and TENCENT_WEIBO. Row
 * state is written only through setWeibo and setTencentWeibo, which post messages to a main-looper
 * Handler. The handler sets the row text and a tag that is either "binded" or empty. onClick reads
 * that tag to choose between starting a bind through AccoutBindLogic and offering an unbind
 * dialog. Bind results come back through onBindSuccess.
 */
package com.drarazo.pta.more;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.account.ThirdAccoutBindMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.ThirdAccoutInfoHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.drarazo.pta.mode.ThirdAccoutInfo;
import com.drarazo.pta.widget.BuListDialog;
import com.drarazo.pta.widget.SelectedAdapter;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.tweibo.TWeiboMaster;
import com.calrelor.pta.lib.weibo.WeiboMaster;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

import java.util.ArrayList;
import java.util.List;

interface MoreThirdIDMaster {

	static class MoreThirdIDLogic extends UILogic<PtaActivity, MoreThirdIDViewHolder> implements PtaUI, ThirdAccoutBindMaster, ThirdAccoutBindMaster.AccoutBindListener {
		private static final String TAG = MoreThirdIDLogic.class.getName();
		/**
		 * Runs the bind flows, and this object is registered as its listener for onBindSuccess and
		 * onBindFail.
		 */
		private ThirdAccoutBindMaster.AccoutBindLogic bindLogic;
		private Handler handler;
		/**
		 * Handler message codes; the two only need to differ from each other.
		 */
		final int SET_WEIBO_WHAT = 0xdf01;
		final int SET_TENCENT_WEIBO_WHAT = 0xdf02;

		public MoreThirdIDLogic(PtaActivity more) {
			super(more, new MoreThirdIDViewHolder());
			bindLogic = new ThirdAccoutBindMaster.AccoutBindLogic(mActivity);
			bindLogic.setAccoutBindListener(this);
			// Tied to the main looper, so row updates run on the UI thread even when a profile
			// callback posts from another thread.
			handler = new Handler(mActivity.getMainLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == SET_WEIBO_WHAT) {
						WeiboMaster.WeiboUserInfo userInfo = (WeiboMaster.WeiboUserInfo) msg.obj;
						// A null profile means unbound. The row shows the no-bind text and gets an
						// empty tag, which onClick reads as "start a bind".
						if (userInfo != null) {
							mViewHolder.third_id_weibo_id.setDis(userInfo.getScreen_name());
							mViewHolder.third_id_weibo_id.setTag("binded");
						} else {
							mViewHolder.third_id_weibo_id.setDis(mActivity.getString(R.string.thrid_id_no_bind));
							mViewHolder.third_id_weibo_id.setTag("");
						}
					} else if (msg.what == SET_TENCENT_WEIBO_WHAT) {
						final TWeiboMaster.TWeiboUserInfo userInfo = (TWeiboMaster.TWeiboUserInfo) msg.obj;
						if (userInfo != null) {
							mViewHolder.third_id_tweibo_id.setDis(userInfo.getNick());
							mViewHolder.third_id_tweibo_id.setTag("binded");
						} else {
							mViewHolder.third_id_tweibo_id.setDis(mActivity.getString(R.string.thrid_id_no_bind));
							mViewHolder.third_id_tweibo_id.setTag("");
						}
					}
					// Returning false lets Handler fall through to its own handleMessage, which
					// does nothing for a plain Handler.
					return false;
				}

			});
		}

		void onThridOAuthResult(int requestCode, int resultCode, Intent data) {
			// Must be called from the activity's onActivityResult, through MoreLogic, so the bind
			// flow can complete its OAuth step.
			bindLogic.onThridOAuthResult(requestCode, resultCode, data);
		}

		@Override
		public void onBindSuccess(AccoutInfo accoutInfo, final ThirdAccoutInfo thirdAccoutInfo) {
			// Types are compared by their index field. If no JSON profile is stored, the profile
			// is fetched through bindLogic and shown in the listener callback. Otherwise it is
			// parsed from the stored JSON at once.
			if (thirdAccoutInfo.getAccoutType().index == ThirdAccoutInfo.AccoutType.WEIBO.index) {
				if (StringUtils.isEmpety(thirdAccoutInfo.getJson())) {
					bindLogic.getUserInfo4Webibo(thirdAccoutInfo, new OAuthGetUserListener() {

						@Override
						public void onWeiboSuccess(WeiboMaster.WeiboUserInfo weiboUserInfo) {
							setWeibo(weiboUserInfo);
						}

					});
				} else {
					setWeibo(WeiboMaster.WeiboUserInfo.jsonToObj(thirdAccoutInfo.getJson()));
				}
			} else if (thirdAccoutInfo.getAccoutType().index == ThirdAccoutInfo.AccoutType.TENCENT_WEIBO.index) {
				if (StringUtils.isEmpety(thirdAccoutInfo.getJson())) {
					bindLogic.getUserInfo4TencentWeibo(thirdAccoutInfo, new OAuthGetUserListener() {
						@Override
						public void onTencentWeiboSuccess(TWeiboMaster.TWeiboUserInfo tencentWeiboSuccess) {
							setTencentWeibo(tencentWeiboSuccess);
						}
					});
				} else {
					setTencentWeibo(TWeiboMaster.TWeiboUserInfo.jsonToObj(thirdAccoutInfo.getJson()));
				}
			}

			PtaDebug.d(TAG, "绑定成功！！！");
		}

		@Override
		public void onBindFail() {
			PtaDebug.d(TAG, "绑定失败！！！");
		}

		void setTencentWeibo(TWeiboMaster.TWeiboUserInfo tencentWeiboSuccess) {
			// Each call posts a new message, and messages are handled in order, so the last one
			// posted decides what the row shows.
			Message msg = new Message();
			msg.what = SET_TENCENT_WEIBO_WHAT;
			msg.obj = tencentWeiboSuccess;
			handler.sendMessage(msg);
		}

		public void setWeibo(WeiboMaster.WeiboUserInfo weiboUser) {
			Message msg = new Message();
			msg.what = SET_WEIBO_WHAT;
			msg.obj = weiboUser;
			handler.sendMessage(msg);
		}
		
		@Override
		public void initUI(Object... params) {
			mViewHolder.third_id_weibo_id = (BuLabelValueArrow) mActivity.findViewById(R.id.third_id_weibo_id);
			mViewHolder.third_id_tweibo_id = (BuLabelValueArrow) mActivity.findViewById(R.id.third_id_tweibo_id);

			mViewHolder.third_id_weibo_id.setOnClickListener(this);
			mViewHolder.third_id_tweibo_id.setOnClickListener(this);
		}

		public void updateDisplay() {
			List<ThirdAccoutInfo> list = ThirdAccoutInfoHolder.getThirdAccoutInfos(super.mActivity.cuid);
			// Both rows are reset to unbound first, so a type absent from the list shows as not
			// bound. The later posts for stored accounts override the reset. If two entries share
			// one type, the last one wins.
			setWeibo(null);
			setTencentWeibo(null);
			for (ThirdAccoutInfo info : list) {
				if (info.getAccoutType().index == ThirdAccoutInfo.AccoutType.WEIBO.index) {
					setWeibo(WeiboMaster.WeiboUserInfo.jsonToObj(info.getJson()));
				} else if (info.getAccoutType().index == ThirdAccoutInfo.AccoutType.TENCENT_WEIBO.index) {
					setTencentWeibo(TWeiboMaster.TWeiboUserInfo.jsonToObj(info.getJson()));
				}
			}
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.third_id_weibo_id.getId()) {
				// A null or empty tag means unbound, so a tap starts a bind. Otherwise the dialog
				// title is built as label(shown name).
				if (mViewHolder.third_id_weibo_id.getTag() == null || StringUtils.isEmpety(mViewHolder.third_id_weibo_id.getTag().toString())) {
					bindLogic.toBindWeibo();
				} else {
					unBind(ThirdAccoutInfo.AccoutType.WEIBO, new StringBuilder().append(mViewHolder.third_id_weibo_id.getLabel()).append("(").append(mViewHolder.third_id_weibo_id.getDis())
							.append(")").toString());
				}
			} else if (v.getId() == mViewHolder.third_id_tweibo_id.getId()) {
				if (mViewHolder.third_id_tweibo_id.getTag() == null || StringUtils.isEmpety(mViewHolder.third_id_tweibo_id.getTag().toString())) {
					bindLogic.toBindTencentWeibo();
				} else {
					unBind(ThirdAccoutInfo.AccoutType.TENCENT_WEIBO, new StringBuilder().append(mViewHolder.third_id_tweibo_id.getLabel()).append("(").append(mViewHolder.third_id_tweibo_id.getDis())
							.append(")").toString());
				}
			}

		}

		private void unBind(final ThirdAccoutInfo.AccoutType accoutType, String title) {
			List<String> list = new ArrayList<String>();
			// The list holds a single item, so position 0 in the callback is always the unbind
			// choice.
			list.add(mActivity.getString(R.string.thrid_id_un_bind));
			SelectedAdapter adapter = new SelectedAdapter(mActivity, list);

			adapter.setSelecedId(-1);
			final BuListDialog alertDialog = new BuListDialog(mActivity, title, adapter);
			alertDialog.setAlertDialogItemListener(new BuListDialog.AlertDialogItemListener() {
				@Override
				public void onItemOnclick(int position) {
					alertDialog.dismiss();
					switch (position) {
					case 0:
						// After the binding for cuid is removed, updateDisplay reloads the stored
						// accounts so the row returns to unbound.
						ThirdAccoutInfoHolder.unBind(mActivity.cuid, accoutType);
						updateDisplay();
						break;
					default:
						break;

					}
				}
			});
			alertDialog.show();
		}
	}

	static class MoreThirdIDViewHolder {
		BuLabelValueArrow third_id_tweibo_id;
		BuLabelValueArrow third_id_weibo_id;
	}

}
