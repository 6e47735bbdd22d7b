/*
 * Lists replay programs for one day and drives playback by broadcasting PLAY_PATH intents. The day
 * comes from the "getDay" argument and is fetched when the view is created and on each swipe
 * refresh. A successful load fills the adapter and makes the first entry active, broadcast with
 * IsPlay false. Tapping another row makes it active and broadcasts with IsPlay true. When the
 * data-usage setting is 0 and NetworkType() is false, a dialog must first turn the setting on.
 */
package com.drarazo.jglh.jgzx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.drarazo.fm.protocol.program.ReplayProgram;
import com.drarazo.fm.protocol.program.ReplayProgramInfoHandler;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.jgzx.adapter.TrafficRadioReplayListViewAdapter;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.widget.AlertDialogFragment;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.pta.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 收听历史回放 class
 */
public class ReplayProgramFragment extends Fragment {

	public static final String PLAY_PATH = "PLAY_PATH";
	
	protected static final int PROGRESS_INTERVAL = 300;

	protected ReplayProgram.ProReplay activedProgramReplay = null;

	protected Intent intent = new Intent();

	protected TrafficRadioReplayListViewAdapter _adapter;

	private ListView lvReviews;
	private SwipeRefreshLayout swipeLayout;

	protected int mDay = 0;
	
	private RadioApplication app;

	public ReplayProgram.ProReplay getActivedProgramReplay() {
		// Returns an empty placeholder when nothing is active, so callers can read fields without
		// a null check.
		return activedProgramReplay == null ? new ReplayProgram.ProReplay()
				: activedProgramReplay;

	}

	// newInstance constructor for creating fragment with arguments
	public static ReplayProgramFragment newInstance(int getDay) {
		ReplayProgramFragment mReplayProgramFragment = new ReplayProgramFragment();
		Bundle args = new Bundle();
		args.putInt("getDay", getDay);
		mReplayProgramFragment.setArguments(args);
		return mReplayProgramFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = RadioApplication.getApplication();
		View view = inflater.inflate(R.layout.view_jgzx_replay, container,
				false);

		Bundle args = getArguments();
		// Missing arguments default to day 0.
		mDay = (args != null) ? args.getInt("getDay") : 0;

		lvReviews = (ListView) view.findViewById(R.id.lv_reviews);
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);

		List<ReplayProgram.ProReplay> reviews = new LinkedList<ReplayProgram.ProReplay>();

		_adapter = new TrafficRadioReplayListViewAdapter(getActivity(),reviews);
		lvReviews.setAdapter(_adapter);
		lvReviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the row that was last tapped again does nothing; lastPosition only moves
				// when the adapter returns an entry.
				if (lastPosition != position) {
					ReplayProgram.ProReplay review = _adapter
							.getReviewAt(position);
					if (review != null) {
						reviewSelected(review);
						lastPosition = position;
					}
				}
			}
		});

		lvReviews.setKeepScreenOn(true);

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						refreshReview(mDay);
					}
				});

		refreshReview(mDay);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void startPlayBack(Boolean isPlay) {
		sendBroadCastToPlay(
				activedProgramReplay.getName(),
				"时间:" + activedProgramReplay.getStart_time() + " - "
						+ activedProgramReplay.getEnd_time(), activedProgramReplay
						.getPlay_url(),isPlay);

	}

	protected void refreshReview(int day) {
		getReplayListInfo(day);
	}

	protected void activeReview(ReplayProgram.ProReplay review) {
		activedProgramReplay = review;
		// Passes the active program id so the adapter can mark the matching row.
		_adapter.refresh(getActivedProgramReplay().getProgram_id());
	}

	protected void stopPlayReview() {
	}

	private int lastPosition = -1;

	public void reviewSelected(final ReplayProgram.ProReplay review) {

		// Compared by reference; with nothing active the placeholder is a fresh object, so any
		// review passes.
		if (review != getActivedProgramReplay()) {
			if (app.getSettingWIFIPlay() == 0 && !app.NetworkType()) {
				final AlertDialogFragment alert = new AlertDialogFragment();
				alert.setTitle_str("流量保护");
				alert.setMessage_str("您已经关闭了使用流量收听功能");
				alert.setOKText("现在开启");
				alert.setBtnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (alert != null && alert.isVisible()) {
							alert.dismiss();
						}
						// Saves the setting as 1 before playing, so later selections skip this
						// dialog.
						RadioApplication.getApplication().setSettingWIFIPlay(1);
						activeReview(review);
						startPlayBack(true);
					}
				});
				alert.setCancelText("取消");
				alert.setBtnCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (alert != null && alert.isVisible()) {
							alert.dismiss();
						}
					}
				});
				alert.show(getFragmentManager(), "alert");
			} else {
				activeReview(review);
				startPlayBack(true);

			}
		}
	}

	/*********** 以下为网络请求的方法段 *************/
	protected ReplayProgram mReplayProgram;

	/**
	 * 获取当前节目的信息
	 * 
	 */
	private void getReplayListInfo(int day) {
		ReplayProgramInfoHandler mReplayProgramInfoHandler = new ReplayProgramInfoHandler(
				new CommonGeneralListener<String>() {
					@Override
					public void onFailed(int errorcode, String msg) {
						if (swipeLayout != null) {
							// The refresh spinner is stopped on both the failure and success
							// paths.
							swipeLayout.setRefreshing(false);
						}
						ToastHolder.showErrorToast("抱歉，获得节目信息失败");
					}

					@Override
					public void onSuccess(int ret, String msg, String res) {
						if (swipeLayout != null) {
							swipeLayout.setRefreshing(false);
						}
						if (ret == 0) {
							if (res != null && res.length() > 0) {
								Gson gson = new Gson();
								mReplayProgram = gson.fromJson(res,ReplayProgram.class);
								if (mReplayProgram.getError().getCode() == 0) {
									// Clears the adapter and reloads it, so a refresh replaces the
									// old list instead of adding to it.
									_adapter.clearReviews();
									_adapter.insertReviews(mReplayProgram.getRst());
									_adapter.notifyDataSetChanged();
									if (swipeLayout != null) {
										swipeLayout.setRefreshing(false);
									}
									// Requires an attached activity, because startPlayBack
									// broadcasts through getActivity().
									if (getActivity() != null && mReplayProgram.getRst() != null&& mReplayProgram.getRst().size() > 0) {
										activeReview(mReplayProgram.getRst().get(0));
										startPlayBack(false);
									}
								} else {
									ToastHolder.showErrorToast("抱歉，获得节目信息失败");
								}
							}
						}
					}

				}, getActivity().getMainLooper());
		mReplayProgramInfoHandler.GetReplayInfo(day);
	}

	/****** 广播相关的方法段 *********/

	private void sendBroadCastToPlay(String Name, String Time,String VooidPath, Boolean isPlay) {
		// The same intent field is reused, and each call overwrites the previous action and
		// extras.
		intent.setAction(PLAY_PATH);
		intent.putExtra("name", Name);
		intent.putExtra("time", Time);
		intent.putExtra("VooidPath", VooidPath);
		intent.putExtra("IsPlay", isPlay);
		getActivity().sendBroadcast(intent);
	}
}
