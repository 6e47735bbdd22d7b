/*
 * Downloads an update APK and shows its progress. initUI reads newVersion and url, derives the
 * target file from them, and either reuses a file that is already complete or starts
 * BuDownloadHandler writing into it. Download callbacks post progress, done and failed messages to
 * a main-looper Handler, which updates the views in AppUpdateViweHolder. A finished download
 * records its content length under the file name, which initUI later uses to skip downloading
 * again.
 */
package com.drarazo.pta.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.SystemParamHolder;
import com.drarazo.pta.download.BuDownloadHandler;
import com.drarazo.pta.download.IBuDownloadView;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.FileSizeHolder;
import com.drarazo.pta.misc.VersionHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public interface AppUpdateMaster {
	
	
	interface IHandler{
		
		/**
		 * The three codes only need to differ from each other, since the handler dispatches on
		 * msg.what.
		 */
		int DOWN_LOAD_PROGRESS=0x10B;
		
		int DOWN_LOAD_OK=0x10C;

		int DOWN_LOAD_FAIL=0x10D;
		
	}
	
	class AppUpdateViweHolder{

		Button bu_setup ;
		
		TextView  current_value ;
		
		TextView new_value ;
		
		TextView down_load_progrs_tv ;
		
		TextView down_load_file_tv ;

		ProgressBar downloadProgressBar;
		
	}
	
	class AppUpdateLogic extends UILogic<PtaActivity , AppUpdateViweHolder> implements PtaUI, IHandler{

		File saveFile = null ;
		
		private String newVersion = "";
		
		private String url = "";

		public AppUpdateLogic(PtaActivity t) {
			super(t, new AppUpdateViweHolder());
		}

		@Override
		public void onClick(View v) {
			// Progress 100 means the file is complete, so the button installs it; at any other
			// progress it restarts the download.
			if(v.getId() == mViewHolder.bu_setup.getId()){
				if(mViewHolder.downloadProgressBar.getProgress() == 100){
					VersionHolder.install(mActivity,saveFile);
				}else{
					download(url) ;
				}
			}
		}
		
		@SuppressLint("HandlerLeak") Handler handler = new Handler(mActivity.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// For progress messages, obj holds the "downloaded/total" size text and arg1 holds
				// the percent.
				if (msg.what == IHandler.DOWN_LOAD_PROGRESS) {
					mViewHolder.down_load_file_tv.setText("(" + msg.obj + ")");
					mViewHolder.down_load_progrs_tv.setText(mActivity.getString(R.string.update_loading,msg.arg1 + "%"));
					mViewHolder.downloadProgressBar.setProgress(msg.arg1);
				} else if (msg.what == IHandler.DOWN_LOAD_OK) {
					mViewHolder.down_load_progrs_tv.setText("下载完成！");
					mViewHolder.bu_setup.setVisibility(View.VISIBLE);
					mViewHolder.bu_setup.setText(R.string.prompt_setup);
					// On success the install starts at once, and the button stays visible so the
					// user can run it again.
					VersionHolder.install((Context) mActivity,saveFile);
				} else if (msg.what == IHandler.DOWN_LOAD_FAIL) {
					mViewHolder.down_load_progrs_tv.setText("下载失败！");
					mViewHolder.bu_setup.setText(R.string.prompt_re_download);
					mViewHolder.bu_setup.setVisibility(View.VISIBLE);
				}
				// Every message, including unknown codes, turns keep-screen-on on for the progress
				// bar.
				mViewHolder.downloadProgressBar.setKeepScreenOn(true);
				return false;
			}
		}) ;
		
		
		@Override
		public void initUI(Object... params) {
			// Any failure in reading the Bundle is swallowed, leaving newVersion and url as empty
			// strings.
			try{
				Bundle b = new Bundle();
				b = (Bundle) params[0];
				newVersion = b.getString("newVersion");
				url = b.getString("url");
			}catch(Exception ex){
				
			}
			saveFile = new File(FileHolder.RandomFileName.getVersionApk(url, newVersion));
			mViewHolder.bu_setup = (Button)mActivity.findViewById(R.id.bu_setup);
			mViewHolder.bu_setup.setVisibility(View.INVISIBLE);
			mViewHolder.bu_setup.setOnClickListener(this);
			mViewHolder.current_value = (TextView)mActivity.findViewById(R.id.current_value);
			mViewHolder.new_value = (TextView)mActivity.findViewById(R.id.new_value);
			mViewHolder.current_value.setText(VersionHolder.getVersionName(mActivity));
			mViewHolder.new_value.setText(newVersion);
			
			mViewHolder.down_load_progrs_tv = (TextView)mActivity.findViewById(R.id.down_load_progrs_tv);
			mViewHolder.down_load_file_tv = (TextView)mActivity.findViewById(R.id.down_load_file_tv);
			mViewHolder.downloadProgressBar = (ProgressBar)mActivity.findViewById(R.id.downloadProgressBar);
			resetUI();
			// With an empty url nothing is downloaded and the screen stays at 0% with the button
			// hidden.
			if( ! StringUtils.isEmpety(url)){
				if(saveFile == null || !saveFile.exists()){
					download(url);
				}else {
					long contentLength = FileSizeHolder.getFileSizes(saveFile);
					long sysContengLength = SystemParamHolder.getVersionContentLenggth(saveFile.getName());
					// Reuse needs both sizes to be non-zero and the file to be at least the
					// recorded length. For example, 2048 bytes on disk against 2048 recorded posts
					// 100% and then done; 1024 against 2048 downloads again.
					if((contentLength >= sysContengLength) && sysContengLength != 0 && contentLength != 0){
						sendMsg(contentLength, contentLength);
						handler.sendEmptyMessage(IHandler.DOWN_LOAD_OK);
					}else{
						download(url);
					}
				}
			}
		}
		
		private void resetUI(){
			mViewHolder.down_load_file_tv.setText("");
			mViewHolder.down_load_progrs_tv.setText(mActivity.getString(R.string.update_loading, "0%"));
			mViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
			mViewHolder.downloadProgressBar.setMax(100);
			mViewHolder.downloadProgressBar.setProgress(0);
			// GONE hides the button until a done or failed message shows it.
			mViewHolder.bu_setup.setVisibility(View.GONE);
		}
		
		private void download(String url) {
			resetUI();
			try {
				// Opening the stream truncates any partial file, so each download starts from byte
				// 0. If the file cannot be opened, no download starts and no message is posted.
				FileOutputStream os = new FileOutputStream(saveFile);
				IBuDownloadView view = new IBuDownloadView(){
					@Override
					public void getResourceSuccess(OutputStream os, long contentLength) {
						try {
							os.flush();
							os.close();
						} catch (Exception e) {
						}
						// Done is posted before the length is saved; the saved length is what lets
						// a later initUI reuse this file.
						handler.sendEmptyMessage(IHandler.DOWN_LOAD_OK);
						SystemParamHolder.saveVersion(saveFile.getName(), contentLength);
					}

					@Override
					public void getResourceProgress(long downloadedSize,
							long contentLength) {
						sendMsg(downloadedSize, contentLength);
					}
					
					@Override
					public void getResourceFailed(int errorCode, OutputStream os) {
						try {
							os.close();
						} catch (Exception e) {
						}
						handler.sendEmptyMessage(IHandler.DOWN_LOAD_FAIL);
					}
				};
				
				new BuDownloadHandler(view, mActivity.getMainLooper()).download(url, os);

			} catch (FileNotFoundException e) {
			}
		}

		final void sendMsg(long downloadedSize, long contentLength) {
			/*
			 * 通知主线程更新下载进度
			 */
			double result =  (downloadedSize * 1.0) / contentLength;
			int progress = (Double.valueOf(result* 100)).intValue() ;
			Message msg = new Message();
			msg.arg1 = progress;
			msg.what = IHandler.DOWN_LOAD_PROGRESS;
			msg.obj = FileSizeHolder.formatFileSize(downloadedSize) + "/" + FileSizeHolder.formatFileSize(contentLength) ;
			// Each progress update is delivered 100 ms after it is sent.
			handler.sendMessageDelayed(msg, 100);
		}
		

	}
	
}
