/*
 * Plays push-to-talk voice clips identified by a file id and animates the clip's view while it
 * plays. playerPtt looks up the clip in the file cache; a missing file is downloaded into the
 * cache first and played on success. Playing hands the file to the activity and starts a countdown
 * sized from the clip length. When the countdown ends, stopPlay posts a message to a main-thread
 * handler that stops the animation and the activity's tracker. The timer is static, so starting
 * any clip cancels the previous clip's timer and animation.
 */
package com.drarazo.pta.traffic;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.drarazo.pta.Protocol.Resource.IResourceDownloadView;
import com.drarazo.pta.Protocol.Resource.ResourceDownloadHandler;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.misc.FileSizeHolder;
import com.drarazo.pta.widget.BuPttAnimView;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public interface MessagePttPlayerMaster {

	static class MessagePttPlayerViewHolder  {

	}

	static interface IHandler {
		/**
		 * stopPlay sets this as msg.what, but the handler callback does not check it.
		 */
		public final static int STOP_PALYER = 489616;
	}

	public static class MessagePttPlayerLogic extends UILogic<PtaActivity, MessagePttPlayerViewHolder> implements
			IHandler {

		private Handler playerHandler;

		private FileCache.CacheDir cacheDir;

		private FileCache fileCache;

		/**
		 * Static, so a single timer is shared by all instances and only one clip animates at a
		 * time.
		 */
		private static PlayTimerCount playTimerCount;

	 
		public MessagePttPlayerLogic(PtaActivity t, FileCache.CacheDir cacheDir) {
			super(t, new MessagePttPlayerViewHolder());
	    	this.cacheDir = cacheDir;
	    	this.fileCache = new FileCache();
	    	// Bound to the main looper, so the view stop and stopTracker run on the UI thread even
	    	// when stopPlay is called from a download callback.
	    	this.playerHandler = new Handler(mActivity.getMainLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
		     		((BuPttAnimView)msg.obj).stop();
		     		((PtaActivity)mActivity).stopTracker();
					return false;
				}
				
			});
		}
		
		
		/**
		 * 播放语音操作
		 * @param fid
		 * @param push_msg_ptt
		 */
		public void playerPtt(String fid, BuPttAnimView push_msg_ptt) {
			// An empty or null id returns at once, before the view enters its loading state.
			if(StringUtils.isEmpety(fid)) return;
	    	push_msg_ptt.loading();
	    	addQueueGetImage(fid, push_msg_ptt);
		}

		private void addQueueGetImage(String fid, final BuPttAnimView push_msg_ptt) {
	    	final File pttFile = fileCache.getFile(fid, cacheDir);
	    	// Download the voice file first if it is not cached yet
	    	if (pttFile != null && !pttFile.exists()) {
			    try{
				    // The download writes straight into the cache file, and its callbacks are
				    // delivered on the main looper.
				    ResourceDownloadHandler resourceDownloadHandler = 
				    		new ResourceDownloadHandler(new IResourceDownloadView(){
		
				
				            @Override
				            public void getResourceSuccess(OutputStream os) {
				                try{
				        			startPlay(new File(pttFile.getPath()), push_msg_ptt);
				                    os.close();
				                }catch(Exception e){}
				            }
		
				            @Override
				            public void getResourceProgress(int progess) {
				            }
		
				            @Override
				            public void getResourceFailed(int errorCode,OutputStream os){
				            	try{
				            		os.close();
				            	}catch(Exception e){}
				            	// The partial file is deleted so the exists() check does not treat
				            	// it as cached on the next attempt.
				            	pttFile.delete();
				            	stopPlay(push_msg_ptt);
				            }
		
				        },mActivity.getMainLooper());
			    	
			        resourceDownloadHandler.download(fid, new FileOutputStream(pttFile));
			    }catch(FileNotFoundException fe){
			    	// If the cache file cannot be opened for writing, nothing is downloaded and
			    	// the view is stopped.
			    	stopPlay(push_msg_ptt);
			    }
	    	} else {
	    		startPlay(pttFile, push_msg_ptt);
	    	}
		}
	
		/**
		 * The loading state is cleared at once, but the animation stop and stopTracker happen
		 * later, when the handler processes the posted message.
		 */
		public void stopPlay(BuPttAnimView push_msg_ptt) {
	    	push_msg_ptt.stopLoading();
			Message playMessage = new Message();
			playMessage.what = STOP_PALYER;
			playMessage.obj = push_msg_ptt;
			playerHandler.sendMessage(playMessage);
		}
	

		/**
		 * The previous timer is cancelled and its view stopped before the new timer replaces the
		 * static field, then the activity plays the file.
		 */
		final void startPlay(File pttFile,BuPttAnimView push_msg_ptt) {  
			push_msg_ptt.stopLoading();
	    	if (playTimerCount != null) {
	    		playTimerCount.cancel();
	    		playTimerCount.pttAnimView.stop();
	    	}
	    	playTimerCount = new PlayTimerCount(FileSizeHolder.getPttTime(pttFile), push_msg_ptt);
	    	playTimerCount.start();
	    	
	    	mActivity.startPlay(pttFile);
		}
	    
	 

		private class PlayTimerCount extends CountDownTimer {
	        private BuPttAnimView pttAnimView;

	        public PlayTimerCount(int second, BuPttAnimView pttAnimView) {
	            // One extra second is added to the clip length: a 5-second clip gives 5 * 1000 +
	            // 1000 = 6000 ms before onFinish calls stopPlay. Ticks are ignored.
	            super(second * 1000 + 1000, 1000);
	            this.pttAnimView = pttAnimView;
	            this.pttAnimView.start();
	        }

	        @Override
	        public void onFinish() {
	            stopPlay(pttAnimView);
	        }

	        @Override
	        public void onTick(long millisUntilFinished) {

	        }
	    }

	}

}
