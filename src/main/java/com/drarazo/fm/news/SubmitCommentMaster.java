/*
 * Drives the comment bar at the bottom of a news screen. initUI reads the news item from the
 * Bundle in params[0], finds the bar's views and starts with the comment box closed; it must run
 * before the other methods, which use those views. Tapping the reply field opens BuCommentBox in
 * place of the toolbar, and the box's submit sends the text through FM1041NewsCommentHandler. The
 * counter button opens NewsComment for the same item, and an optional SumbmitCommentListener hears
 * each submit's outcome.
 */
package com.drarazo.fm.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.drarazo.fm1041.protocol.news.FM1041News;
import com.drarazo.fm1041.protocol.news.FM1041NewsCommentHandler;
import com.drarazo.fm1041.protocol.news.IFM1041NewsCommentView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.widget.BuBottomBtnView;
import com.drarazo.pta.widget.BuCommentBox;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;

public interface SubmitCommentMaster {
	String BLANK_URL = "file:///android_asset/html/blank.html";
	

	/**
	 * 提交回调
	 */
	interface SumbmitCommentListener{
		
		
		void success(String commentId);
		
		
		void failed(int errorcode);
	}
	
	
	
	 class SubmitCommentlViewHolder {
		 //回复的输入框
	     EditText news_comment_do;
	     //评论的数目
	     BuBottomBtnView news_comment_count;
	     //评论输入框
	     BuCommentBox bu_comment_box ;
	     //底部菜单栏
	     View bottom_tool_bar;
	}
	
	class SubmitCommentlLogic   extends
	UILogic<PtaActivity, SubmitCommentlViewHolder> implements 
	PtaUI,BuBottomBtnView.CallBackListener,BuCommentBox.CallBackListener{
		
		final String TAG = SubmitCommentlLogic.class.getName();
		/**
		 * Starts as an empty item, so the other methods still have an object when initUI cannot
		 * read one from its bundle.
		 */
		private FM1041News fm1041News = new FM1041News ();
		SumbmitCommentListener sumbmitCommentListener;
		
		public SubmitCommentlLogic(PtaActivity t) {
			super(t, new SubmitCommentlViewHolder());
		}

		@Override
		public void onClick(View v) {
			//回复评论内容
			if(v.getId() == mViewHolder.news_comment_do.getId()){
				 toggerBox(true);
			}
		}
		
		//评论列表按钮回调
		@Override
		public void callBack(BuBottomBtnView v) {
			// Only the counter button's id leads to the comment list.
			if(v.getId() == mViewHolder.news_comment_count.getId()){
				toNewsComment();
			}
		}
		
		public void toNewsComment() {
			Intent intent = new Intent(mActivity, NewsComment.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("fm1041News", fm1041News);
			intent.putExtras(bundle);
			StartHelper.startActivity(mActivity, intent);
		}

		

		public void setCount(String text) {
			mViewHolder.news_comment_count.setText(text);
		}
		
		
		

		void toggerBox(boolean box){
			
			//打开输入文本框
			if(box){
				mViewHolder.bu_comment_box.setVisibility(View.VISIBLE);
				mViewHolder.bottom_tool_bar.setVisibility(View.GONE);
				mViewHolder.bu_comment_box.todoFocus();
			}else{
				mViewHolder.bu_comment_box.todoClear();
				mViewHolder.bu_comment_box.setVisibility(View.GONE);
				mViewHolder.bottom_tool_bar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void initUI(Object... params) {
			
			// Exceptions here, such as no params or a first param that is not a Bundle, are
			// swallowed before any assignment and leave the default empty item in place.
			try{
			    Bundle bundle = (Bundle)params[0];
			    fm1041News = (FM1041News)bundle.getSerializable("fm1041News");
			}catch(Exception e){}
			
			mViewHolder.news_comment_do  = (EditText)mActivity.findViewById(R.id.news_comment_do);
		    mViewHolder.news_comment_count =  (BuBottomBtnView)mActivity.findViewById(R.id.news_comment_count);
			mViewHolder.bu_comment_box = (BuCommentBox)mActivity.findViewById(R.id.bu_comment_box);
			mViewHolder.bottom_tool_bar = (View) ((PtaActivity)mActivity).findViewById(R.id.bottom_tool_bar);
			
		    mViewHolder.news_comment_do.setOnClickListener(this);
			mViewHolder.news_comment_count.setCallBackListener(this);
			mViewHolder.bu_comment_box.setCallBackListener(this);
			// The screen starts with the toolbar showing and the box hidden.
			toggerBox(false);
			
		}
        
		@Override
		public void submit(String text) {
			// The loading indicator is dismissed in both callbacks, but only success closes the
			// box, so the typed text stays after a failure.
			mActivity.showLoading();
		   // The request carries the item's news id, the activity's cuid and the text; the handler
		   // is given the activity's main looper.
		   new FM1041NewsCommentHandler(new IFM1041NewsCommentView() {

				@Override
				public void commentFM1041NewsSuccess(String commentId) {
					((PtaActivity)mActivity).dismissLoading();
					toggerBox(false);
					ToastHolder.showErrorToast(mActivity, "评论成功!");
					PtaDebug.d(TAG,"评论成功:"+commentId);
					
					if(sumbmitCommentListener != null){
						sumbmitCommentListener.success(commentId);
					}
				}

				@Override
				public void commentFM1041NewsFailed(int errorcode) {
					PtaDebug.e(TAG,"评论失败:"+errorcode);
					((PtaActivity)mActivity).dismissLoading();
					ToastHolder.showErrorToast(mActivity, "评论失败!");
					
					
					if(sumbmitCommentListener != null){
						sumbmitCommentListener.failed(errorcode);
					}
				}
			}, mActivity.getMainLooper()).comment(fm1041News.getNewsId(),((PtaActivity)mActivity).cuid, text);
			
		}

		/**
		 * The listener is optional; both submit callbacks check it for null.
		 */
		public void setSumbmitCommentListener(
				SumbmitCommentListener sumbmitCommentListener) {
			this.sumbmitCommentListener = sumbmitCommentListener;
		}

		@Override
		public void close() {
			toggerBox(false);
		}
		
		public void openBox(){
			toggerBox(true);
		}
        
		/**
		 * Replaces the counter button's layout params with wrap-content size, zero margins and
		 * right alignment in its RelativeLayout parent; any rules it had before are dropped.
		 */
		public void hindShare(){
			MarginLayoutParams mp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			mp.setMargins(0, 0, 0, 0);
			LayoutParams lp = new LayoutParams(mp);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mViewHolder.news_comment_count.setLayoutParams(lp);
		}
		
		/**
		 * Hides the counter button, so the comment list can no longer be opened from the bar.
		 */
		public void hindRightBtn(){
			mViewHolder.news_comment_count.setVisibility(View.GONE);
		}
	}
	


	

}
