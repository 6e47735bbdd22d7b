/*
 * Shows a pull-to-refresh list of radio programs, each with its active discussion subject and its
 * hosts, and opens the subject screen when a row is tapped. SubjectLogic.initUI first fills
 * SubjectAdapter from the database copy and then syncs from the network. A successful sync
 * refreshes the adapter and queues a save back to the database one second later. A failed sync
 * reloads the database copy instead. SubjectAdapter keeps the program list, sorts it on each
 * refresh, and builds each row, including a flipper of host portraits.
 */
package com.drarazo.fm.subject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarazo.fm.db.FM1041SubjectHolder;
import com.drarazo.fm1041.protocol.Program.FM1041DiscJockey;
import com.drarazo.fm1041.protocol.Program.FM1041Program;
import com.drarazo.fm1041.protocol.Program.FM1041ProgramSort;
import com.drarazo.fm1041.protocol.Program.FM1041ProgramSyncHandler;
import com.drarazo.fm1041.protocol.Program.IFM1041ProgramSyncView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.user.UserShowerHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface SubjectMaster {
	
	
	/**
	 * Ties the list view to the adapter and the sync handler. initUI must run first, because it
	 * creates subjectAdapter, which onItemClick and the sync callbacks both use.
	 */
	class SubjectLogic extends UILogic<PtaActivity, SubjectViewHolder> implements PtaUI,AdapterView.OnItemClickListener{
		
		static final String TAG = SubjectLogic.class.getName();

		public SubjectLogic(PtaActivity t) {
			super(t, new SubjectViewHolder());
		}
		
		@Override
		public void onClick(View v) {
				 
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list position is shifted down by one, so tapping position 1 reads adapter item
			// 0.
			FM1041Program p = subjectAdapter.getItem(position-1);
			// A program with no active subject, or with an empty subject id, only gets an error
			// toast and opens nothing.
			if(p.getActiveSubject()==null||StringUtils.isEmpety(p.getActiveSubject().getSubjectId())){
				ToastHolder.showErrorToast(mActivity, "本主题讨论未开放！");
				return ;
			}
			// The program and subject details go to the next screen as extras, and showOlds is
			// always true from this screen.
			Intent i = new Intent(mActivity, SubjectInteractive.class);
			Bundle b = new Bundle();
			b.putString("program_name", p.getName());
			b.putString("program_id", p.getProgramId());
			b.putString("subject_id", p.getActiveSubject().getSubjectId());
			b.putString("subject_name",p.getActiveSubject().getName());
			b.putString("subject_des",p.getActiveSubject().getDesc());
			
			b.putLong("subject_time",p.getActiveSubject().getT());
			b.putBoolean("showOlds", true);
			
			i.putExtras(b);
			StartHelper.startActivity(mActivity, i);
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.listView = (BuRefreshListView)mActivity.findViewById(R.id.common_listView);
			subjectAdapter = new SubjectAdapter(mActivity,FM1041SubjectHolder.queryAll());
			mViewHolder.listView.setAdapter(subjectAdapter);
			mViewHolder.listView.setOnItemClickListener(this);
			mViewHolder.listView.setOnRefreshListener(new BuRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshSubjects(false);
				}});
			// The first sync shows the loading dialog, while pull-to-refresh syncs pass false so
			// that no dialog appears.
			refreshSubjects(true);
		}
		
		/**
		 * Each call starts a new sync, and both outcomes dismiss loading and end the list's
		 * refresh state.
		 */
		final void refreshSubjects(boolean showLoading){
			if(showLoading)
				mActivity.showLoading();
			new FM1041ProgramSyncHandler(new IFM1041ProgramSyncView() {
				@Override
				public void syncProgramSuccess(List<FM1041Program> response) {
					// The save runs one second later through the handler. By then refresh has
					// sorted this same list in place, so the sorted order is what gets saved.
					Message msg = new Message();
					msg.what = SAVE_TO_DB;
					msg.obj = response;
					handler.sendMessageDelayed(msg, 1000);
					mActivity.dismissLoading();
					subjectAdapter.refresh(response);
					mViewHolder.listView.onRefreshComplete();
				}

				@Override
				public void syncProgramFailed(int errorcode) {
					PtaDebug.e(TAG, "error for sync program has last subject  .."+errorcode);
					// On failure the rows fall back to whatever the database already holds.
					subjectAdapter.refresh(FM1041SubjectHolder.queryAll());
					mViewHolder.listView.onRefreshComplete();
					mActivity.dismissLoading();
				}
			}, mActivity.getMainLooper()).syncFM1041Program();
		}
		
		/**
		 * Only SAVE_TO_DB messages are handled here. Returning false lets the handler's own
		 * handleMessage run as well.
		 */
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == SAVE_TO_DB) {
					FM1041SubjectHolder.saveAll((List<FM1041Program>) msg.obj);
				}
				return false;
			}
		});
		
		/**
		 * Message what for saving the synced programs to the database
		 */
		private static final int SAVE_TO_DB = 51969;
		SubjectAdapter subjectAdapter ;
		
	}
	
	class SubjectViewHolder {
		BuRefreshListView listView;
	}
	    
    class SubjectAdapter extends BaseAdapter{
    	
    	PtaActivity context ;
    	private   LayoutInflater inflater;
    	
    	private List<FM1041Program> fm1041Programs = new  ArrayList<FM1041Program>();
    	
    	private SubjectAdapter(PtaActivity context,List<FM1041Program> fm1041Programs){
    		this.context = new WeakReference<PtaActivity>(context).get();
    		this.inflater = LayoutInflater.from(this.context);
    		this.fm1041Programs = fm1041Programs;
    		// Program backgrounds get a corner value of 10 and are not set as the image source,
    		// while host portraits get a corner value of 2.
    		this.getSetSubjectBgHolder = new  GetSetImageHolder (FileCache.CacheDir.DIR_PIC,true,3);
    		getSetSubjectBgHolder.toRoundCorner(10);
    		getSetSubjectBgHolder.setToImageViewSrc(false);
    		this.getSetDJImageHolder = new  GetSetImageHolder (FileCache.CacheDir.DIR_PIC,true,3);
    		this.getSetDJImageHolder.toRoundCorner(2);
    	}
    	
    	private GetSetImageHolder getSetDJImageHolder ;
    	private GetSetImageHolder getSetSubjectBgHolder ;

		@Override
		public int getCount() {
			return this.fm1041Programs.size();
		}
	
		@Override
		public FM1041Program getItem(int position) {
			return this.fm1041Programs.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * This field is shared by getView and initDjInfos. getView points it at the current row's
		 * holder, and initDjInfos writes into whichever row it was last set to.
		 */
		private  ViewHolder viewHolder = null;
	    
		  
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			FM1041Program fm1041Program =  this.fm1041Programs.get(position);
			// New rows inflate the layout and cache their views in the tag, and recycled rows
			// reuse that tag.
			if(null == convertView ){
				viewHolder =  new ViewHolder();
			    convertView = this.inflater.inflate(R.layout.fm_subject_list_item, null);
				viewHolder.fm_program_subject_icon =( ImageView )convertView.findViewById(R.id.fm_program_subject_icon);
				viewHolder.fm_program_subject_des = ( TextView)  convertView.findViewById(R.id.fm_program_subject_des);
			    viewHolder.fm_program_host_name = (TextView) convertView.findViewById(R.id.fm_program_host_name);
			    viewHolder.fm_program_name =  (TextView) convertView.findViewById(R.id.fm_program_name);
			    viewHolder.fm_program_dj_vf = (ViewFlipper)convertView.findViewById(R.id.fm_program_dj_vf);
				convertView.setTag(viewHolder);
			}else{
				viewHolder =  (ViewHolder) convertView.getTag();
			}
			// The default background is set before the program image is requested, so the row
			// shows it until displayImage replaces it.
			viewHolder.fm_program_subject_icon.setBackgroundResource(R.drawable.ic_fm_subject_defualt_bg);
			getSetSubjectBgHolder.displayImage(fm1041Program.getImage(), viewHolder.fm_program_subject_icon);
			viewHolder.fm_program_subject_des.setText(fm1041Program.getActiveSubject() != null ? fm1041Program.getActiveSubject().getName() : "");
			
			initDjInfos(fm1041Program);
			viewHolder.fm_program_name.setText(fm1041Program.getName());
			
			return convertView;
		}
		
		DecimalFormat format = new DecimalFormat("00");
		
		/**
		 * Formats two minutes-since-midnight values as a range. For example, 545 and 600 give
		 * 545/60=9 and 545%60=5, then 10 and 0, which yields 09:05 ~ 10:00.
		 */
		String getTime(long startMinutes,long endMinutes){
			return format.format(startMinutes/60)+":"+format.format(startMinutes%60)+" ~ "+format.format(endMinutes/60)+":"+format.format(endMinutes%60);
		}
	
		public void initDjInfos(FM1041Program fm1041Program) {
			// Stopping and clearing come first because rows are recycled; otherwise the hosts of
			// an earlier program would stay in the flipper.
			viewHolder.fm_program_dj_vf.stopFlipping();
			viewHolder.fm_program_dj_vf.removeAllViews();
			StringBuilder djNames = new StringBuilder("");
			
			if(fm1041Program.getDJs()!=null){
				
				for(FM1041DiscJockey fm1041DiscJockey : fm1041Program.getDJs() ){
					// Each host name is followed by two spaces, and the joined string fills the
					// host name text.
					djNames.append(fm1041DiscJockey.getName()+"  ");
					View view = this.inflater.inflate(R.layout.include_person_head, null);
					ImageView user_info_icon = (ImageView)view.findViewById(R.id.user_info_icon);
					// Each portrait carries its own host as its tag, so the shared click code
					// opens the host that was tapped.
					user_info_icon.setTag(fm1041DiscJockey);
					user_info_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FM1041DiscJockey dj = (FM1041DiscJockey)v.getTag();
							UserShowerHolder.browserDJ(context, dj);
						}
					});
					viewHolder.fm_program_dj_vf.addView(view);
					getSetDJImageHolder.displayImage(fm1041DiscJockey.getPortrait(), user_info_icon);
				}
				viewHolder.fm_program_dj_vf.setInAnimation(context, R.anim.dj_icon_right_in);
				viewHolder.fm_program_dj_vf.setOutAnimation(context,R.anim.dj_icon_left_out);
				// Flipping every 5000 ms starts only when there is more than one host. With one
				// host the flipper stays still, and with a null host list no animations are set.
				if(fm1041Program.getDJs().size()>1){
					viewHolder.fm_program_dj_vf.startFlipping();
				}
			}
			viewHolder.fm_program_dj_vf.setAnimateFirstView(false);
			viewHolder.fm_program_dj_vf.setFlipInterval(5000);
			viewHolder.fm_program_host_name.setText(djNames.toString());
		}
		
		final class ViewHolder {
			ImageView fm_program_subject_icon;
			TextView fm_program_subject_des;
			TextView fm_program_host_name;
			TextView fm_program_name;
			ViewFlipper fm_program_dj_vf;
		}
		
		/**
		 * Keeps the given list itself rather than a copy and sorts it in place, so the caller's
		 * list is reordered too, and then redraws the rows.
		 */
		public void refresh(List<FM1041Program> fm1041Programs) {
			this.fm1041Programs = fm1041Programs;
			Collections.sort(this.fm1041Programs, new FM1041ProgramSort());
			this.notifyDataSetChanged();
		}
	}
    
}
