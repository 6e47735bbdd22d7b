/*
 * Builds the comment screen for one news item. NewsCommentLogic reads the news from the launch
 * bundle, fills the title bar and wires a refreshable list to CommentAdatper. doRefresh fetches
 * pages of ten comments before the newest item (pull-down) or after the oldest one (scroll to
 * bottom), using the boundary item's timestamp. The adapter merges each page into its list. The
 * adapter also handles praise taps: it counts them locally at once and sends them to the server. A
 * submit-comment box triggers a list refresh after a successful post.
 */
package com.drarazo.fm.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.fm.Params;
import com.drarazo.fm1041.protocol.news.FM1041News;
import com.drarazo.fm1041.protocol.news.FM1041NewsComment;
import com.drarazo.fm1041.protocol.news.FM1041NewsCommentPraiseHandler;
import com.drarazo.fm1041.protocol.news.FM1041NewsCommentSyncHandler;
import com.drarazo.fm1041.protocol.news.IFM1041NewsCommentPraiseView;
import com.drarazo.fm1041.protocol.news.IFM1041NewsCommentSyncView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.widget.FmNewsBrieView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.Timer;
import com.calrelor.pta.lib.widget.BuLoadingBar;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

interface NewsCommentMaster {

	interface IAdapter {

		/**
		 * Owns the comment list shown by the ListView; the list passed in is kept and changed
		 * directly, not copied.
		 */
		public class CommentAdatper extends BaseAdapter {

			private static final int WHAT_NOTIFY_DATA_SET_CHANGED = 0x01;

			private List<FM1041NewsComment> comments = new ArrayList<FM1041NewsComment>();
			private ViewHolder viewHolder = null;
			Set<String> commentPraises = new HashSet<String>();
			Context context;
			private LayoutInflater layoutInflater;
			private GetSetImageHolder getSetImageHolder;
			/**
			 * Posts on the main looper, so a delayed refresh requested from a click runs on the UI
			 * thread.
			 */
			Handler handler;

			public CommentAdatper(Context context, List<FM1041NewsComment> comments) {
				this.context = new WeakReference<Context>(context).get();
				this.layoutInflater = LayoutInflater.from(this.context);
				this.getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, true, 3);
				this.getSetImageHolder.setToSmall(true);
				this.comments = comments;
				this.handler = new Handler(context.getMainLooper(), new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case WHAT_NOTIFY_DATA_SET_CHANGED:
							notifyDataSetChanged();
							break;
						}
						return false;
					}

				});
			}

			@Override
			public int getCount() {
				return comments.size();
			}

			@Override
			public FM1041NewsComment getItem(int position) {
				return comments.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				final FM1041NewsComment comment = comments.get(position);
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = this.layoutInflater.inflate(R.layout.fm_news_comment_list_item, null);
					viewHolder.fm_user_icon = (ImageView) convertView.findViewById(R.id.fm_user_icon);
					viewHolder.fm_user_name = (TextView) convertView.findViewById(R.id.fm_user_name);
					viewHolder.fm_praise_btn = (Button) convertView.findViewById(R.id.fm_praise_btn);
					viewHolder.fm_comment_detail = (TextView) convertView.findViewById(R.id.fm_comment_detail);
					convertView.setTag(viewHolder);
				}
				else
					viewHolder = (ViewHolder) convertView.getTag();

				// Recycled rows keep the previous user's portrait until the new one loads, so the
				// default photo is set first.
				viewHolder.fm_user_icon.setImageResource(R.drawable.ic_default_photo);
				getSetImageHolder.displayImage(comment.getObserver().getPortrait(), viewHolder.fm_user_icon);
				viewHolder.fm_user_name.setText(comment.getObserver().getName());
				viewHolder.fm_praise_btn.setText(new StringBuilder().append(comment.getPraiseCount()).toString());
				viewHolder.fm_comment_detail.setText(comment.getComment());

				// This overrides the text set just above, so a count of zero shows an empty button
				// instead of "0".
				initPraiseData(comment, viewHolder);

				return convertView;
			}

			/**
			 * Pull-down pages are newer and go in front; scroll-up pages are older and go after
			 * the existing items. Any other direction adds nothing but still refreshes the view.
			 */
			public void addNews(Params.Refresh orient, List<FM1041NewsComment> fList) {
				if (orient.index == Params.Refresh.PUSH.index) { // 下拉
					comments.addAll(0, fList);
				}
				else if (orient.index == Params.Refresh.PULL.index) { // 上拉
					comments.addAll(fList);
				}
				notifyDataSetChanged();
			}

			private void initPraiseData(final FM1041NewsComment newsComment, final ViewHolder viewHolder) {
				if (newsComment.getPraiseCount() == 0) {
					viewHolder.fm_praise_btn.setText("");
				}
				else {
					viewHolder.fm_praise_btn.setText("" + newsComment.getPraiseCount());
				}
				// The tag is reset on every bind because the button belongs to a recycled row that
				// may have shown another comment.
				viewHolder.fm_praise_btn.setTag(newsComment.getCommentId());
				viewHolder.fm_praise_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// The count changes locally before the server answers and is not rolled
						// back on failure. The result is only logged.
						commentPraises.add(newsComment.getCommentId());
						newsComment.setPraiseCount(newsComment.getPraiseCount() + 1);
						((Button) v).setText(new StringBuilder().append(newsComment.getPraiseCount()).toString());
						Animation animation = AnimationUtils.loadAnimation(context, R.anim.gd_scale);
						animation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The full refresh is delayed 3000 ms, so the edited button text
								// stays in place until the adapter redraws.
								handler.sendEmptyMessageDelayed(WHAT_NOTIFY_DATA_SET_CHANGED, 3000);
								new FM1041NewsCommentPraiseHandler(new IFM1041NewsCommentPraiseView() {

									@Override
									public void praiseFM1041NewsCommentSuccess() {
										PtaDebug.d("", "赞成功！！！！");
									}

									@Override
									public void praiseFM1041NewsCommentFailed(int errorcode) {
										PtaDebug.d("", "赞失败！！！！" + errorcode);
									}
								}).praise(newsComment.getCommentId());
							}
						});
						v.startAnimation(animation);
					}
				});
			}

		}

		static class ViewHolder {
			ImageView fm_user_icon;
			TextView fm_user_name;
			TextView fm_comment_detail;
			Button fm_praise_btn;
		}

	}

	/**
	 * Drives the comment screen. It is the scroll listener and the title-bar comment button
	 * listener, and it owns the submit-comment logic.
	 */
	class NewsCommentLogic extends UILogic<PtaActivity, NewsCommentViewHolder> implements PtaUI,
			AbsListView.OnScrollListener, SubmitCommentMaster {

		final String TAG = NewsMaster.NewsLogic.class.getName();

		IAdapter.CommentAdatper commentAdapter;

		private FM1041News fm1041News = new FM1041News();

		/**
		 * Guards against overlapping bottom loads; both sync callbacks clear it again.
		 */
		private boolean pulling = false;

		private SubmitCommentlLogic submitCommentlLogic = new SubmitCommentlLogic(mActivity);

		public NewsCommentLogic(PtaActivity t) {
			super(t, new NewsCommentViewHolder());
			// After a comment is posted, the list starts its own refresh so the new entry can
			// appear. Failures are ignored here.
			submitCommentlLogic.setSumbmitCommentListener(new SumbmitCommentListener() {

				@Override
				public void success(String commentId) {
					mViewHolder.news_list_view.autoRefresh();
				}

				@Override
				public void failed(int errorcode) {
				}
			});
		}

		@Override
		public void onClick(View v) {
			submitCommentlLogic.openBox();
		}

		@Override
		public void initUI(Object... params) {

			// If the bundle lacks a usable "fm1041News", the empty default FM1041News stays in
			// place and the fetch runs with its values.
			try {
				fm1041News = (FM1041News) ((Bundle) params[0]).getSerializable("fm1041News");
			}
			catch (Exception e) {
			}
			submitCommentlLogic.initUI(params);
			submitCommentlLogic.hindRightBtn();
			mViewHolder.news_title_bar = (FmNewsBrieView) mActivity.findViewById(R.id.news_title_bar);
			mViewHolder.news_title_bar.setCommentBtnOnClickListener(this);
			initBarTitle();
			mViewHolder.loadingBar = new BuLoadingBar(mActivity);
			mViewHolder.news_list_view = (BuRefreshListView) mActivity.findViewById(R.id.common_listView);
			// The adapter must exist before doRefresh below, which reads its items to pick a
			// timestamp.
			commentAdapter = new IAdapter.CommentAdatper(mActivity, new ArrayList<FM1041NewsComment>());
			mViewHolder.news_list_view.setAdapter(commentAdapter);
			mViewHolder.news_list_view.setOnRefreshListener(new BuRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					doRefresh(Params.Refresh.PUSH, false);
				}
			});

			mViewHolder.news_list_view.setOnScrollListener(this);

			mViewHolder.loadingBar.setNextLoading(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pullLoading();
				}
			});
			submitCommentlLogic.toggerBox(false);
			// The first load shows the loading dialog and sends time 0, because the list is still
			// empty.
			doRefresh(Params.Refresh.PUSH, true);
		}

		/**
		 * Fills the bar with title, source, formatted time and the comment count as text.
		 */
		private void initBarTitle() {
			mViewHolder.news_title_bar.setContent(fm1041News.getTitle(), fm1041News.getSource(), Timer
					.getSDFyy__MM__dd_HHmm().format(fm1041News.getT()), new StringBuilder().append(
					fm1041News.getCommentCount()).toString());
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			 // Fires only when scrolling stops with the last row visible. For example, with 10
			 // items, getLastVisiblePosition() must be 9.
			 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					// The loading footer is added only once, on the first time the bottom is
					// reached.
					if(mViewHolder.news_list_view.getFooterViewsCount() == 0){
						mViewHolder.news_list_view.addFooterView(mViewHolder.loadingBar);
					}
					// After a failed load the bar stays in error and scrolling does not retry; a
					// tap on the bar calls pullLoading through setNextLoading.
					if (!mViewHolder.loadingBar.isError()) {  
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
		 * Picks the timestamp that anchors the request. A pull-down refresh uses the first
		 * (newest) item; a bottom load uses the last item. With 3 comments, a bottom load sends
		 * item 2's time.
		 */
		final void doRefresh(final Params.Refresh orient, boolean showLoading) {
			long time = 0;
			if (orient.index == Params.Refresh.PUSH.index) {
				if (!showLoading && commentAdapter.getCount() > 0 && commentAdapter.getItem(0) != null) {
					time = commentAdapter.getItem(0).getT();
				}
			}
			else {
				// A bottom load uses the last item's time only when there are more than one item;
				// with exactly one, time stays 0.
				if (commentAdapter.getCount() > 1) {
					time = commentAdapter.getItem(commentAdapter.getCount() - 1).getT();
				}
			}
			if (showLoading) {
				mActivity.showLoading();
			}
			// Callbacks come on the activity's main looper, so they update views directly; 10 is
			// the page size requested.
			new FM1041NewsCommentSyncHandler(new IFM1041NewsCommentSyncView() {

				@Override
				public void syncFM1041NewsCommentSuccess(List<FM1041NewsComment> comments) {
					PtaDebug.d(TAG, "获取成功::" + comments);
					commentAdapter.addNews(orient, comments);
					if (orient.index == Params.Refresh.PUSH.index) {
						mViewHolder.news_list_view.onRefreshComplete();
					}
					else if (orient.index == Params.Refresh.PULL.index) {
						// The flag is cleared before the bar updates, so the next bottom scroll
						// can start a new load.
						pulling = false;
						mViewHolder.loadingBar.success();
					}
					mActivity.dismissLoading();
				}

				@Override
				public void syncFM1041NewsCommentFailed(int errorcode) {
					PtaDebug.e(TAG, "获取失败::" + errorcode);
					if (orient.index == Params.Refresh.PUSH.index) {
						mViewHolder.news_list_view.onRefreshComplete();
					}
					else if (orient.index == Params.Refresh.PULL.index) {
						pulling = false;
						mViewHolder.loadingBar.error();
					}
					mActivity.dismissLoading();
				}
			}, mActivity.getMainLooper()).syncFM1041NewsComment(fm1041News.getNewsId(), time, orient.index,
					10);
		}

	}

	class NewsCommentViewHolder {
		FmNewsBrieView news_title_bar;
		BuRefreshListView news_list_view;
		BuLoadingBar loadingBar;
	}

}
