/*
 * Shows a list of actions that is seeded from the local store, refreshed from the server and saved
 * back to the store. ActionLogic links the refreshable list and its footer loading bar to the sync
 * handler. A push, from pull-to-refresh or the first load, puts new rows at the top. A pull,
 * triggered when scrolling stops at the last row or by tapping the loading bar, adds older rows at
 * the bottom. Each success posts the merged list to the handler, which saves it two seconds later.
 * ActionAdapter renders each row with an icon, title, intro and a status badge.
 */
package com.drarazo.fm.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.fm.Params;
import com.drarazo.fm.db.FM1041ActionHolder;
import com.drarazo.fm1041.protocol.Action.FM1041Action;
import com.drarazo.fm1041.protocol.Action.FM1041ActionSyncHandler;
import com.drarazo.fm1041.protocol.Action.IFM1041ActionSyncView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.widget.RotateTextView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.Timer;
import com.calrelor.pta.lib.widget.BuLoadingBar;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public interface ActionMaster {

	class ActionLogic extends UILogic<PtaActivity, ActionViewHolder> implements PtaUI, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

		static final String TAG = ActionLogic.class.getName();

		ActionAdapter actionAdapter;

		/**
		 * Built with a callback and no looper, so messages run on the thread that constructed the
		 * logic; the success callback posts the merged list here for the delayed save.
		 */
		Handler handler = null;
		/**
		 * Message code used both to post and to recognise the delayed save of the merged list.
		 */
		private final int SAVE_TO_DB = 27;
		/**
		 * Set when a pull starts and cleared by either pull callback, so only one pull request is
		 * in flight at a time.
		 */
		private boolean pulling = false;

		@Override
		public void onClick(View v) {
		}

		public ActionLogic(PtaActivity t) {
			super(t, new ActionViewHolder());
			handler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case SAVE_TO_DB:
						@SuppressWarnings("unchecked")
						List<FM1041Action> oldsActions = (List<FM1041Action>) msg.obj;

						// Keys rows by action id, so a later occurrence of an id replaces an
						// earlier one; for a push list of new rows followed by old rows, the old
						// copy of a repeated id is the one saved.
						HashMap<String, FM1041Action> keyActions = new HashMap<String, FM1041Action>();
						for (FM1041Action news : oldsActions) {
							keyActions.put(news.getActionId(), news);
						}
						// The saved list follows the map's iteration order, not the displayed
						// order.
						FM1041ActionHolder.saveAll(new ArrayList<FM1041Action>(keyActions.values()));
						break;
					default:
						break;
					}
					return false;
				}
			});
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List position 1 reads adapter row 0, so clicked rows are shifted by one before
			// indexing.
			FM1041Action fm1041Action = actionAdapter.getItem(position - 1);

			Intent intent = new Intent(mActivity, ActionDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("fm1041Action", fm1041Action);
			intent.putExtras(bundle);
			StartHelper.startActivity(mActivity, intent);
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.loadingBar = new BuLoadingBar(mActivity);
			mViewHolder.listView = (BuRefreshListView) mActivity.findViewById(R.id.common_listView);
			// Starts with whatever the local store holds, so the list can show rows before the
			// network answers.
			actionAdapter = new ActionAdapter(mActivity, FM1041ActionHolder.queryAll());
			mViewHolder.listView.setAdapter(actionAdapter);
			mViewHolder.listView.setOnItemClickListener(this);

			mViewHolder.listView.setOnRefreshListener(new BuRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					doRefresh(Params.Refresh.PUSH, false);
				}
			});

			mViewHolder.listView.setOnItemClickListener(this);
			mViewHolder.listView.setOnScrollListener(this);

			mViewHolder.loadingBar.setNextLoading(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pullLoading();
				}
			});

			// With cached rows the list's own auto refresh is started; with none, a push runs at
			// once with the blocking loading dialog.
			if (actionAdapter.getCount() > 0) {
				mViewHolder.listView.autoRefresh();
			} else {
				doRefresh(Params.Refresh.PUSH, true);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when scrolling has stopped with the last row visible.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
				// The footer bar is attached lazily the first time the end is reached and is never
				// added twice.
				if (mViewHolder.listView.getFooterViewsCount() == 0) {
					mViewHolder.listView.addFooterView(mViewHolder.loadingBar);
				}

				// After a failed pull, reaching the end does not pull again; a retry comes from
				// tapping the loading bar, whose listener calls pullLoading.
				if (mViewHolder.loadingBar.isError()) {// 加载出错
				} else {
					pullLoading();
				}
			}
		}

		final void pullLoading() {
			if (pulling) {
				return;
			}
			pulling = true;
			mViewHolder.loadingBar.loading();
			doRefresh(Params.Refresh.PULL, false);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		/**
		 * The sort value tells the server where to continue. A push sends the newest known sort
		 * (first row, else latest saved row). A pull sends the oldest shown, or the fallback when
		 * the adapter has no rows.
		 */
		final void doRefresh(final Params.Refresh orient, final boolean showLoading) {
			// Fallback cursor, the negative of the current time in milliseconds, used when neither
			// the adapter nor the store supplies a row to continue from.
			double sort = -System.currentTimeMillis();
			if (orient.index == Params.Refresh.PUSH.index) {
				if (actionAdapter.getCount() > 0) {
					sort = actionAdapter.getItem(0).getSort();
				} else {
					FM1041Action laAction = FM1041ActionHolder.getLaster();
					if (laAction != null) {
						sort = laAction.getSort();
					}
				}
			} else if (actionAdapter.getCount() > 0) {
				sort = actionAdapter.getItem(actionAdapter.getCount() - 1).getSort();
			}

			if (showLoading) {// 添加等待提示框
				mActivity.showLoading();
			}
			FM1041ActionSyncHandler fm1041ActionSyncHandler = new FM1041ActionSyncHandler(new IFM1041ActionSyncView() {
				@Override
				public void syncFM1041ActionSuccess(List<FM1041Action> actions) {
					PtaDebug.d(TAG, "获取成功::" + actions);
					// The adapter's rows are copied into this new list before refresh clears them;
					// reversing that order would lose the existing rows.
					List<FM1041Action> newActions = new ArrayList<FM1041Action>();
					if (orient.index == Params.Refresh.PUSH.index) {
						newActions.addAll(actions);
						newActions.addAll(actionAdapter.getFm1041Actions());
						actionAdapter.refresh(newActions);
						mViewHolder.listView.onRefreshComplete();
						mViewHolder.listView.setSelection(0);
					} else if (orient.index == Params.Refresh.PULL.index) {

						// Older rows are appended after the shown ones, and the pulling flag is
						// released so the next scroll to the end can pull again.
						newActions.addAll(actionAdapter.getFm1041Actions());
						newActions.addAll(actions);
						actionAdapter.refresh(newActions);
						pulling = false;
						mViewHolder.loadingBar.success();
					}

					// The same merged list that was shown is handed to the handler and saved two
					// seconds after the sync returns.
					Message msg = new Message();
					msg.what = SAVE_TO_DB;
					msg.obj = newActions;
					handler.sendMessageDelayed(msg, 2000);// 延时两秒保存
					((PtaActivity) mActivity).dismissLoading();// 加载结束,隐藏等待提示框
				}

				@Override
				public void syncFM1041ActionFailed(int errorcode) {
					PtaDebug.e(TAG, "获取失败::" + errorcode);
					if (orient.index == Params.Refresh.PUSH.index) {
						// Only a push that began with the loading dialog reloads from the store;
						// an ordinary pull-to-refresh keeps the rows already shown.
						if (showLoading) {
							actionAdapter.refresh(FM1041ActionHolder.queryAll());
						}
						mViewHolder.listView.onRefreshComplete();
					} else if (orient.index == Params.Refresh.PULL.index) {
						// Clearing the flag on failure as well keeps later pulls from being
						// blocked forever.
						pulling = false;
						mViewHolder.loadingBar.error();
					}
					((PtaActivity) mActivity).dismissLoading();// 加载结束,隐藏等待提示框
				}
			}, mActivity.getMainLooper());

			// Requests at most 10 rows, starting from the chosen sort, in the requested direction.
			fm1041ActionSyncHandler.syncFM1041Action(sort, orient.index, 10);
		}

	}

	class ActionAdapter extends BaseAdapter {
		private List<FM1041Action> fm1041Actions = new ArrayList<FM1041Action>();
		private LayoutInflater inflater;
		private ViewHolder viewHolder = null;
		private String STATUS_FORMAT_STR = "$$$#%s#$$$";
		private GetSetImageHolder getSetImageHolder;

		class ViewHolder {
			ImageView fm_action_icon;
			TextView fm_action_title;
			TextView fm_action_des;
			RotateTextView fm_action_status;
		}

		/**
		 * The image holder loads thumbnails from the picture cache with rounded corners of 10 and
		 * is shared by all rows.
		 */
		private ActionAdapter(Context context, List<FM1041Action> fm1041Actions) {
			Context ctx = new WeakReference<Context>(context).get();
			this.inflater = LayoutInflater.from(ctx);
			this.fm1041Actions = fm1041Actions;
			getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, true, 3);
			getSetImageHolder.toRoundCorner(10);
			getSetImageHolder.setToImageViewSrc(false);
		}

		@Override
		public int getCount() {
			return this.fm1041Actions.size();
		}

		@Override
		public FM1041Action getItem(int position) {
			return this.fm1041Actions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the child views stored in its tag; a new row is inflated and
			// has its views looked up once.
			FM1041Action fm1041Action = this.fm1041Actions.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.fm_action_list_item, null);

				viewHolder.fm_action_icon = (ImageView) convertView.findViewById(R.id.fm_action_icon);
				viewHolder.fm_action_title = (TextView) convertView.findViewById(R.id.fm_action_title);
				viewHolder.fm_action_des = (TextView) convertView.findViewById(R.id.fm_action_des);
				viewHolder.fm_action_status = (RotateTextView) convertView.findViewById(R.id.fm_action_status);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The default background is set before the image request so that a row never keeps a
			// stale thumbnail while its own image loads.
			viewHolder.fm_action_icon.setBackgroundResource(R.drawable.ic_fm_activity_defualt_bg);
			getSetImageHolder.displayImage(fm1041Action.getThumb(), viewHolder.fm_action_icon);

			viewHolder.fm_action_title.setText(fm1041Action.getTitle());
			viewHolder.fm_action_des.setText(fm1041Action.getIntro());
			viewHolder.fm_action_status.setText(getStatus(fm1041Action));
			rotate(viewHolder.fm_action_status);
			return convertView;
		}

		/**
		 * A status code outside 0 to 5 maps to NULL, giving an empty badge text.
		 */
		private String getStatus(FM1041Action action) {
			return ActionStatus.valueBy(action.getStatus()).name;
		}

		@SuppressWarnings("unused")
		private String getTime(long start_time, long end_time) {
			return start_time > 0 && end_time > 0 ? "\n " + Timer.getSDFMM_dd_HHmm().format(start_time) + "~" + Timer.getSDFMM_dd_HHmm().format(end_time) : "";
		}

		private void rotate(TextView tv) {
			// wrap the status text in marker characters and colour the markers white
			String text = String.format(Locale.CHINA, STATUS_FORMAT_STR, tv.getText().toString());
			// With status text "X", text is "$$$#X#$$$" of length 9; the first span covers 0 to 4
			// (through the first '#'), the second covers 5 to 9 (from the last '#'), and the whole
			// string gets a white background, leaving only "X" in the view's own colour.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.indexOf("#") + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					);
			style.setSpan(new ForegroundColorSpan(Color.WHITE), text.lastIndexOf("#"), text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					);

			style.setSpan(new BackgroundColorSpan(Color.WHITE), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					);
			tv.setText(style);
		}

		/**
		 * Callers pass a new list; passing this adapter's own list would be emptied by clear
		 * before it is copied.
		 */
		public void refresh(List<FM1041Action> fList) {
			this.fm1041Actions.clear();
			this.fm1041Actions.addAll(fList);
			notifyDataSetChanged();
		}

		/**
		 * Returns the live list that backs the adapter, not a copy.
		 */
		public List<FM1041Action> getFm1041Actions() {
			return fm1041Actions;
		}

	}

	/**
	 * Holds the refreshable list and the footer loading bar that ActionLogic creates in initUI.
	 */
	class ActionViewHolder {
		BuRefreshListView listView;
		BuLoadingBar loadingBar;
	}
}
