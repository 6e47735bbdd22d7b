/*
 * Builds the main screen's first page. PageOneLogic inflates the page's layout in its constructor,
 * and initUI binds four tiles that each open a screen. updateUI requests recent news from the
 * network into the local store and, two seconds later, fills the tiles from that store. The
 * traffic tile always gets a fixed image. The news, program and activity tiles change only when
 * the store has a record, and they show the record's title or name as text when it has no image.
 */
package com.drarazo.pta.main;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.drarazo.fm.Params;
import com.drarazo.fm.action.Action;
import com.drarazo.fm.db.FM1041ActionHolder;
import com.drarazo.fm.db.FM1041NewsHolder;
import com.drarazo.fm.db.FM1041SubjectHolder;
import com.drarazo.fm.news.News;
import com.drarazo.fm.subject.Subject;
import com.drarazo.fm1041.protocol.Action.FM1041Action;
import com.drarazo.fm1041.protocol.Program.FM1041Program;
import com.drarazo.fm1041.protocol.news.FM1041News;
import com.drarazo.fm1041.protocol.news.FM1041NewsSyncHandler;
import com.drarazo.fm1041.protocol.news.IFM1041NewsSyncView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.traffic.Traffic;
import com.drarazo.pta.widget.MainPageChildView;
import com.drarazo.pta.widget.MainPageItemView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;

import java.util.ArrayList;
import java.util.List;

interface MainPageOneMaster {

	class PageOneLogic extends UILogic<PtaActivity, PageOneViewHolder> implements PtaUI {
		
		/**
		 * Log tag for sync failures.
		 */
		final String TAG = PageOneLogic.class.getName();

		private View rootView = null;
		GetSetImageHolder getSetImageHolder;

		public PageOneLogic(PtaActivity t) {
			super(t, new PageOneViewHolder());
			// Inflated with no parent, so the pager can attach the view later through its adapter.
			// The view exists before initUI binds its tiles.
			rootView = LayoutInflater.from(mActivity).inflate(R.layout.pta_main_page_one, null);
			this.getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC);
			getSetImageHolder.setToImageViewSrc(false);
			getSetImageHolder.setToSmall(true);
		}

		public View getRootView() {
			return rootView;
		}
		
		
		@Override
		public void onClick(View v) {
			// Tiles are matched by view id, so each of the four must have a distinct id.
			if (v.getId() == mViewHolder.real_time_traffic_vf.getId()) {// 实时交通
				StartHelper.startActivity(mActivity, Traffic.class);
			} else if (v.getId() == mViewHolder.real_time_news_vf.getId()) {// 实时新闻
				StartHelper.startActivity(mActivity, News.class);
			} else if (v.getId() == mViewHolder.broad_cast_list_vf.getId()) {// 主持
				StartHelper.startActivity(mActivity, Subject.class);
			} else if (v.getId() == mViewHolder.activity_vf.getId()) {// 活动
				StartHelper.startActivity(mActivity, Action.class);
			}
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.real_time_traffic_vf = (MainPageItemView) rootView.findViewById(R.id.real_time_traffic_vf);
			mViewHolder.real_time_news_vf = (MainPageItemView) rootView.findViewById(R.id.real_time_news_vf);
			mViewHolder.broad_cast_list_vf = (MainPageItemView) rootView.findViewById(R.id.broad_cast_list_vf);
			mViewHolder.activity_vf = (MainPageItemView) rootView.findViewById(R.id.activity_vf);
			mViewHolder.real_time_traffic_vf.setOnClickListener(this);
			mViewHolder.real_time_news_vf.setOnClickListener(this);
			mViewHolder.broad_cast_list_vf.setOnClickListener(this);
			mViewHolder.activity_vf.setOnClickListener(this);
		}

		/**
		 * The network request and the delayed redraw start together and nothing orders them. The
		 * redraw shows whatever the store holds 2000 ms later.
		 */
		public void updateUI() {
			initDatasFromWeb();
			initLablesFromDB();
		}
		
		private void initLablesFromDB() {
			// new Handler() binds to the calling thread's looper, so updateUI must be called on a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					List<View> traffic_views = new ArrayList<View>();
					MainPageChildView trafficItemView = new MainPageChildView(mActivity);
					// The traffic tile is rebuilt on every refresh with a fixed default image; no
					// stored data is read for it.
					trafficItemView.getImageView().setImageResource(R.drawable.ic_traffic_main_defualt);
					traffic_views.add(trafficItemView);
					mViewHolder.real_time_traffic_vf.resetViewFlipper(traffic_views);
					mViewHolder.real_time_traffic_vf.setTitleBg(R.color.transparent_9000);
					
					FM1041News fm1041News = FM1041NewsHolder.getLaster();
					// With no stored news, the tile keeps its previous content.
					if(fm1041News != null){
						List<View> views = new ArrayList<View>();
						MainPageChildView itemView = new MainPageChildView(mActivity);
						// Text is set only when the image string is empty, yet displayImage is
						// still called with that string.
						if (StringUtils.isEmpety(fm1041News.getImage())) {
							itemView.setDes(fm1041News.getTitle());
						}
						getSetImageHolder.displayImage(fm1041News.getImage(), itemView.getImageView());
						views.add(itemView);
						mViewHolder.real_time_news_vf.resetViewFlipper(views);
					}
					
					// The current program's active subject name is the fallback text when the
					// program has no image.
					FM1041Program fm1041Program = FM1041SubjectHolder.getCurrentProgram();
					if(fm1041Program != null){
						List<View> views = new ArrayList<View>();
						MainPageChildView itemView = new MainPageChildView(mActivity);
						if (StringUtils.isEmpety(fm1041Program.getImage())) {
							itemView.setDes(fm1041Program.getActiveSubject().getName());
						}
						getSetImageHolder.displayImage(fm1041Program.getImage(), itemView.getImageView());
						views.add(itemView);
						mViewHolder.broad_cast_list_vf.resetViewFlipper(views);
					}
					
					// Activities use their thumb, not a full image, both for display and for the
					// empty check.
					FM1041Action fm1041Action = FM1041ActionHolder.getLaster();
					if(fm1041Action != null){ 
						List<View> views = new ArrayList<View>();
						MainPageChildView itemView = new MainPageChildView(mActivity);
						if (StringUtils.isEmpety(fm1041Action.getThumb())) {
							itemView.setDes(fm1041Action.getTitle());
						}
						getSetImageHolder.displayImage(fm1041Action.getThumb(), itemView.getImageView());
						views.add(itemView);
						mViewHolder.activity_vf.resetViewFlipper(views);
					}
				}
			}, 2000);
		}

		private void initDatasFromWeb() {
			// The callback only writes to the store; redrawing the tiles is left to
			// initLablesFromDB.
			new FM1041NewsSyncHandler(new IFM1041NewsSyncView() {
				@Override
				public void syncFM1041NewsSuccess(List<FM1041News> news) {
					// Each received item is saved or updated one at a time, so an empty list
					// changes nothing.
					for (FM1041News inNews : news) {
						FM1041NewsHolder.saveOrUpdate(inNews);
					}
				}
				@Override
				public void syncFM1041NewsFailed(int errorcode) {
					// A failure is only logged with its code, and the tiles keep what the store
					// already holds.
					PtaDebug.e(TAG, "news sync fail::"+errorcode);
				}
			},mActivity.getMainLooper()).syncFM1041News(FM1041NewsHolder.getLasteTime(), Params.Refresh.PUSH.index, 10);
		}
		
	}

	class PageOneViewHolder { // UI控件类

		MainPageItemView real_time_traffic_vf;// 实时交通
		MainPageItemView real_time_news_vf;// 新闻播报
		MainPageItemView broad_cast_list_vf;// 节目单广播
		MainPageItemView activity_vf;// 本地活动

	}

}
