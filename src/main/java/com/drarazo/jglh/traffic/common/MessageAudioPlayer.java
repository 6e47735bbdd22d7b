/*
 * Plays the voice clip attached to a message and drives its animated view. playerPtt puts the view
 * into its loading state, then looks the clip up in the file cache. A missing or empty file is
 * created and downloaded into, and playback starts from the download callback; a cached file plays
 * at once. Playback starts the audio player and a countdown sized to the clip; when the countdown
 * ends, stopPlay posts a message to a main-looper handler that stops the animation. The owning
 * fragment's loading indicator is shown for the lookup and dismissed when playback starts or
 * fails.
 */
package com.drarazo.jglh.traffic.common;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.FileCache;
import com.drarazo.pta.misc.FileSizeHolder;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.jglh.traffic.base.MessageFragment;
import com.drarazo.jglh.widget.BuPttAnimView;
import com.drarazo.protocol.resource.ResourceDownloadHandler;
import com.drarazo.protocol.resource.ResourceDownloadListener;
import com.valnotor.codec.CompAudioPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 一条交通消息,一条信之类的消息 语音播放器
 */
public class MessageAudioPlayer {
	
	public static String TAG = MessageAudioPlayer.class.getSimpleName();
	
	/**
	 * Set as the what of stop messages; the handler callback does not read it and treats every
	 * message as a stop request carrying the view in obj.
	 */
	final static int STOP_PALYER = 489616;
	
	private MessageFragment parFragment;
	private FileCache fileCache;

	private Handler playerHandler;
	private FileCache.CacheDir cacheDir ;
	
	public MessageAudioPlayer(MessageFragment t, FileCache.CacheDir cacheDir) {
		this.parFragment = t;
		this.cacheDir = cacheDir ;
		
		this.fileCache = new FileCache();
		// Bound to the activity's main looper, so stopping the view runs on that thread. The
		// fragment must be attached when the player is built, or getActivity returns null.
		this.playerHandler = new Handler(this.parFragment.getActivity().getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				BuPttAnimView pttView = (BuPttAnimView) msg.obj;
				pttView.stop();
				return false;
			}
		});
	}
	
	
	/**
	 * 播放语音PTT
	 * @param fid
	 * @param push_msg_ptt
	 */
	public void playerPtt(String fid, BuPttAnimView push_msg_ptt) {
		// An empty id returns before any loading state is shown.
		if (StringUtils.isEmpety(fid))
			return;
		push_msg_ptt.loading();
		addQueueGetImage(fid, push_msg_ptt);
	}
	
	/**
	 * 本地无缓存时下载语音文件后播放，否则直接播放
	 * @param fid
	 * @param push_msg_ptt
	 */
	private void addQueueGetImage(String fid, BuPttAnimView push_msg_ptt) {
		File pttFile = fileCache.getFile(this.parFragment.getActivity(), fid, this.cacheDir );
		this.parFragment.showLoading();
		// An empty file is treated like a missing one, so a zero-length file, such as one just
		// created, is downloaded again.
		if (pttFile != null && (!pttFile.exists() || (pttFile.exists() && pttFile.length()==0))) {
			try {
				if (!pttFile.exists()) {
					pttFile.createNewFile();
				}
				// The stream into pttFile is opened before the download starts, so a failure to
				// open it lands in the FileNotFoundException branch below.
				new ResourceDownloadHandler(new ResourceDownloadListener(){
					@Override
					public void downloadResourceProgress(int l) {

					}
					@Override
					public void downloadResourceCompleted(OutputStream os) {
						DebugHelper.d(TAG, "downloadResourceCompleted");
						try {
							startPlay(new File(pttFile.getPath()), push_msg_ptt);
							os.close();
						} catch (Exception e) { }
					}
					@Override
					public void downloadResourceFailed(int errorCode, OutputStream os) {
						DebugHelper.d(TAG, "downloadResourceFailed " + errorCode);
						try {
							os.close();
						} catch (Exception e) { }
						// Deleting the file keeps a partly written clip from being taken as cached
						// and played on the next request.
						pttFile.delete();
						push_msg_ptt.stopLoading();
						parFragment.dismissLoading() ;
						ToastHolder.showErrorToast("下载音频失败,错误码:" + errorCode);
					}}, 
					this.parFragment.getActivity().getMainLooper()
					).download(UrlHolder.getResoucresUrl(fid), new FileOutputStream(pttFile) );
				DebugHelper.d(TAG, "toDownloadAudioFile " + fid);
			} catch (FileNotFoundException e) {
				String msg = DebugHelper.createStackTrackMessage(e, 10);
				DebugHelper.d(TAG, " file not found " + msg);
				// Either failure stops the animation and dismisses the loading indicator through
				// stopPlay.
				stopPlay(push_msg_ptt);
			} catch (IOException e) {
				String msg = DebugHelper.createStackTrackMessage(e, 10);
				DebugHelper.d(TAG, "IOException " + msg);
				stopPlay(push_msg_ptt);
			}
			
		} else {
			startPlay(pttFile, push_msg_ptt);
		}
	}
	
	public void stopPlay(BuPttAnimView push_msg_ptt) {
		this.parFragment.dismissLoading() ;
		Message playMessage = new Message();
		playMessage.what = STOP_PALYER;
		playMessage.obj = push_msg_ptt;
		playerHandler.sendMessage(playMessage);
	}
	
	/**
	 * 开始播放此文件
	 */
	private void startPlay(File pttFile, BuPttAnimView push_msg_ptt) {
		this.parFragment.dismissLoading() ;
		// The clip length in seconds sizes the countdown that ends the animation.
		int pttSecond = FileSizeHolder.getPttTime(pttFile);
		// 播放动画
		PlayTimerCount playTimerCount = new PlayTimerCount(pttSecond, push_msg_ptt);
		playTimerCount.start();
		// 播放语音
		CompAudioPlayer.getInstance().play(pttFile);
	}
	
	private class PlayTimerCount extends CountDownTimer {

		private BuPttAnimView pttAnimView;
		
		public PlayTimerCount(int second, BuPttAnimView pttAnimView) {
			// One extra second is added, so a 4-second clip keeps the animation running for 5000
			// ms, ticking every 1000 ms, before onFinish stops it.
			super(second * 1000 + 1000, 1000);
			this.pttAnimView = pttAnimView;
			// The animation starts as soon as the timer is built, before start is called.
			this.pttAnimView.start();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
		@Override
		public void onFinish() {
			stopPlay(pttAnimView);
		}
	}
	
}
