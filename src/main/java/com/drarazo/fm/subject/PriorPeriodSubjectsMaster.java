/*
 * Holds the view holders, list adapter and controller behind the prior-subjects screen.
 * PriorPeriodSubjectsLogic attaches a PriorPeriodSubjectsAdapter to the refresh list and fetches
 * subjects through FM1041ProgramSubjectSyncHandler, appending each result. Paging is keyed on
 * time: a request starts from the last listed subject's timestamp, or from the time passed in
 * while the list is empty. More loads when the list is scrolled to its end or the footer bar is
 * tapped, and the pulling flag keeps one such load running at a time.
 */
package com.drarazo.fm.subject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarazo.fm1041.protocol.Program.FM1041ProgramSubjectSyncHandler;
import com.drarazo.fm1041.protocol.Program.FM1041Subject;
import com.drarazo.fm1041.protocol.Program.IFM1041ProgramSubjectSyncView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.Timer;
import com.calrelor.pta.lib.widget.BuLoadingBar;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

interface PriorPeriodSubjectsMaster {

	interface IAdapter {
		public static class ListViewHolder {
			/**
			 * Cached row views, stored as the row's tag so recycled rows skip findViewById.
			 */
			TextView subject_des, subject_title, subject_time;
		}
	}

	class NewsViewHolder {
		BuLoadingBar loadingBar;
		BuRefreshListView news_list_view;
	}
	
	class PriorPeriodSubjectsAdapter extends BaseAdapter implements IAdapter {
		private List<FM1041Subject> fmSubjects = new ArrayList<FM1041Subject>();
		private Context context;
		private LayoutInflater layoutInflater;

		public PriorPeriodSubjectsAdapter(Context context,List<FM1041Subject> fmSubjects) {
			this.context = new WeakReference<Context>(context).get();
			this.fmSubjects = fmSubjects;
			layoutInflater = LayoutInflater.from(this.context);
		}
		
		@Override
		public int getCount() {
			return fmSubjects.size();
		}

		@Override
		public FM1041Subject getItem(int position) {
			return fmSubjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Appends fList after the current rows and redraws; existing rows are kept, so every
		 * successful load, pull-to-refresh included, adds to the end.
		 */
		public void addNews(List<FM1041Subject> fList){
			fmSubjects.addAll(fList);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FM1041Subject fmSubject = fmSubjects.get(position);
			ListViewHolder listViewHolder;
			// A null convertView means a new row: inflate it and cache its text views; otherwise
			// reuse the holder saved in its tag.
			if (convertView == null) {
				listViewHolder = new ListViewHolder();
				convertView = layoutInflater.inflate(R.layout.fm_prior_period_list_item, null);
				listViewHolder.subject_des = (TextView) convertView.findViewById(R.id.fm_subject_desc);
				listViewHolder.subject_title = (TextView) convertView.findViewById(R.id.fm_subject_title);
				listViewHolder.subject_time = (TextView) convertView.findViewById(R.id.fm_subject_time);
				convertView.setTag(listViewHolder);
			}else{
				listViewHolder = (ListViewHolder) convertView.getTag();
			}
			listViewHolder.subject_des.setText(fmSubject.getDesc()+"");
			listViewHolder.subject_title.setText(fmSubject.getName());
			listViewHolder.subject_time.setText(Timer.getSDF_YUE_RI().format(fmSubject.getT()));
			return convertView;
		}

	}

	class PriorPeriodSubjectsLogic extends UILogic<PtaActivity, NewsViewHolder> implements PtaUI,AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

		final String TAG = PriorPeriodSubjectsLogic.class.getName();
		PriorPeriodSubjectsAdapter newsAdapter;
		private String program_id = "",program_name = "";
		private long subject_time;
		/**
		 * True while an end-of-list load is in flight; it blocks a second such load and tells the
		 * callbacks not to end a pull-to-refresh that never started.
		 */
		private boolean pulling = false;
		public PriorPeriodSubjectsLogic(PtaActivity t) {
			super(t, new NewsViewHolder());
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public void initUI(Object... params) {
			// Expects program id, program name and start time in that order; any failure, such as
			// a null string from a missing extra, falls back to empty id and name and the current
			// time.
			try {
				program_id = params[0].toString();
				program_name = params[1].toString();
				subject_time = Long.valueOf(params[2].toString());
			} catch (Exception e) {
				program_id = "";
				program_name =  "";
				subject_time = System.currentTimeMillis();
			}
			mViewHolder.loadingBar = new BuLoadingBar(mActivity);
			mViewHolder.news_list_view = (BuRefreshListView) mActivity.findViewById(R.id.common_listView);
			newsAdapter = new PriorPeriodSubjectsAdapter(mActivity, new ArrayList<FM1041Subject>());
			mViewHolder.news_list_view.setAdapter(newsAdapter);
			mViewHolder.news_list_view.setOnRefreshListener(new BuRefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					doRefresh(false);
				}
			});
			mViewHolder.news_list_view.setOnItemClickListener(this);
			mViewHolder.news_list_view.setOnScrollListener(this);
			// Tapping the footer bar loads the next page, the only way on once the bar is in its
			// error state.
			mViewHolder.loadingBar.setNextLoading(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pullLoading();
				}
			});
			// The adapter was just built over an empty list, so the first load goes through
			// doRefresh(true) with the activity's loading indicator shown.
			if (newsAdapter.getCount() > 0) {
				mViewHolder.news_list_view.autoRefresh();
			}else{
				doRefresh(true);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are offset by one: list position 1 maps to adapter item 0.
			FM1041Subject subject = newsAdapter.getItem(position-1);
			Intent intent = new Intent(mActivity,SubjectInteractive.class);
			Bundle bundle = new Bundle();
			bundle.putString("program_name", program_name);
			bundle.putString("program_id", subject.getProgramId());
			bundle.putString("subject_id", subject.getSubjectId());
			bundle.putString("subject_des", subject.getDesc());
			bundle.putLong("subject_time", subject.getT());
			// showOlds false keeps SubjectInteractive from offering the prior-subjects action
			// again from within this list.
			bundle.putBoolean("showOlds", false);
			intent.putExtras(bundle);
			StartHelper.startActivity(mActivity, intent);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// getLastVisiblePosition equal to getCount() - 1 means the final row of the list,
				// footers included, is on screen once scrolling has stopped.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if(mViewHolder.news_list_view.getFooterViewsCount() == 0){
						mViewHolder.news_list_view.addFooterView(mViewHolder.loadingBar);
					}
					// After a failed load the bar stays in error and scrolling no longer retries;
					// a tap on the bar is needed.
					if (!mViewHolder.loadingBar.isError()) {
						pullLoading();
					}
				}
			}
		}

		/**
		 * Returns at once while a load is in flight; otherwise marks one started and shows the
		 * bar's loading state.
		 */
		final void pullLoading(){
			if (pulling) {
				return;
			}
			pulling = true;
			mViewHolder.loadingBar.loading();
			doRefresh(false); 
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
		
		final void doRefresh(boolean showLoading){ 
			// Cursor time: with three subjects listed, the request starts from the third subject's
			// getT(); with none, from subject_time.
			long time = subject_time;
			if (newsAdapter.getCount() > 0) {
				time = newsAdapter.getItem(newsAdapter.getCount()-1).getT();
			}
			if (showLoading) mActivity.showLoading();
			// The sync call takes the program id, the cursor time and 10 as its last argument;
			// both callbacks clear pulling, update the footer bar and dismiss the activity's
			// loading indicator.
			new FM1041ProgramSubjectSyncHandler(new IFM1041ProgramSubjectSyncView() {
				
				@Override
				public void syncProgramSubjectSuccess(List<FM1041Subject> news) {
					PtaDebug.d(TAG, "获取成功::"+news);
					newsAdapter.addNews(news);
					// onRefreshComplete runs only for loads not started by pullLoading, that is
					// the initial load or pull-to-refresh.
					if (!pulling) mViewHolder.news_list_view.onRefreshComplete();
					pulling = false;
					mViewHolder.loadingBar.success();
					((PtaActivity) mActivity).dismissLoading();
				}
				
				@Override
				public void syncProgramSubjectFailed(int errorcode) {
					PtaDebug.e(TAG, "获取失败::"+errorcode);
					if (!pulling) mViewHolder.news_list_view.onRefreshComplete();
					pulling = false;
					mViewHolder.loadingBar.error();
					((PtaActivity) mActivity).dismissLoading();
				}
			},mActivity.getMainLooper()).syncFM1041ProgramSubject(program_id, time, 10);
		}
	}

}
