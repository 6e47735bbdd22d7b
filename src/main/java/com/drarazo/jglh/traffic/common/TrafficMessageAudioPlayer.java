/*
 * Fetches a voice clip by id into a local cache file when needed, then plays it while a
 * BuPttAnimView shows loading, playing and stopped states. playerPtt starts the loading state and
 * hands off to addQueueGetImage. A cached file that is missing or zero-length is downloaded first,
 * and the download's completion callback starts playback. A cached file that has content is played
 * at once. startPlay runs a countdown sized from the clip length next to the audio player. When
 * the countdown ends, stopPlay posts a message to a main-looper handler that stops the view's
 * animation.
 */
package com.drarazo.jglh.traffic.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.FileCache;
import com.drarazo.pta.misc.FileSizeHolder;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UrlHolder;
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
 * 路况语音消息处理类
 */
public class TrafficMessageAudioPlayer
{
	public static String TAG = TrafficMessageAudioPlayer.class.getSimpleName();
	private Context mContext;
	private FileCache fileCache;
	private Handler playerHandler;
	private FileCache.CacheDir cacheDir;
	/**
	 * Set as the message's what; the handler callback casts obj to the view without checking this
	 * value.
	 */
	static final int STOP_PALYER = 489616;// 表示路况语音播放器消息

	public TrafficMessageAudioPlayer(Context context, FileCache.CacheDir cacheDi)
	{
		mContext = context;
		cacheDir = cacheDi;
		fileCache = new FileCache();
		// Bound to the main looper, so stop() on the view runs on the UI thread whichever thread
		// calls stopPlay. Returning false also lets the Handler's own handleMessage run.
		playerHandler = new Handler(mContext.getMainLooper(), new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				((BuPttAnimView) msg.obj).stop();
				return false;
			}
		});
	}

	public void playerPtt(String fid, BuPttAnimView push_msg_ptt)
	{
		// An empty fid does nothing, leaving the view in its current state.
		if (!StringUtils.isEmpety(fid))
		{
			push_msg_ptt.loading();
			addQueueGetImage(fid, push_msg_ptt);
		}
	}

	private void addQueueGetImage(String fid, final BuPttAnimView push_msg_ptt)
	{
		final File pttFile = fileCache.getFile(mContext, fid, cacheDir);
		// A zero-length file counts as not yet downloaded, as does a missing one, so an empty file
		// left by createNewFile is fetched again instead of being played.
		if (pttFile != null && (!pttFile.exists() || (pttFile.exists() && pttFile.length() == 0)))
		{
			try
			{
				if (!pttFile.exists())
				{
					pttFile.createNewFile();
				}
				ResourceDownloadHandler downloadHandler = new ResourceDownloadHandler(new ResourceDownloadListener()
				{
					@Override
					public void downloadResourceProgress(int percent)
					{

					}

					@Override
					public void downloadResourceFailed(int errorCode, OutputStream os)
					{
						DebugHelper.d(TAG, "downloadResourceFailed " + errorCode);
						try
						{
							os.close();
						} catch (Exception e)
						{
						}
						// Deleting the file makes the next call for the same fid download again
						// rather than play a partial file.
						pttFile.delete();
						push_msg_ptt.stopLoading();
						ToastHolder.showErrorToast("下载音频失败,错误码:" + errorCode);
					}

					@Override
					public void downloadResourceCompleted(OutputStream os)
					{
						DebugHelper.d(TAG, "downloadResourceCompleted");
						try
						{
							startPlay(new File(pttFile.getPath()),push_msg_ptt);
							os.close();
						} catch (Exception e)
						{
						}
					}
				}, mContext.getMainLooper());
				// The response is written straight into the cache file, and the listener callbacks
				// run on the main looper.
				downloadHandler.download(UrlHolder.getResoucresUrl(fid), new FileOutputStream(pttFile));
			} catch (FileNotFoundException e)
			{
				// If the cache file cannot be created or opened, the animation is stopped through
				// the handler.
				stopPlay(push_msg_ptt);
			} catch (IOException e)
			{
				stopPlay(push_msg_ptt);
			}
		} else
		{
			startPlay(pttFile,push_msg_ptt);
		}
	}

	private class PlayTimerCount extends CountDownTimer
	{
		private BuPttAnimView pttAnimView;

		public PlayTimerCount(int second, BuPttAnimView pttAnimView)
		{
			// The duration is one second longer than the clip, with 1000 ms ticks. For example, 3
			// gives 4000 ms. The animation starts as soon as the timer is built.
			super(second * 1000 + 1000, 1000);
			this.pttAnimView = pttAnimView;
			this.pttAnimView.start();
		}

		@Override
		public void onFinish()
		{
			stopPlay(pttAnimView);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}
	}

	/**
	 * Stops only the view's animation through the main-looper handler; the audio player is not
	 * told to stop here.
	 */
	public void stopPlay(BuPttAnimView push_msg_ptt)
	{
		Message playMessage = new Message();
		playMessage.what = STOP_PALYER;
		playMessage.obj = push_msg_ptt;
		playerHandler.sendMessage(playMessage);
	}
	
	private void startPlay(File pttFile, BuPttAnimView push_msg_ptt){
		// The timer and its animation start before the audio player is asked to play the file.
		new PlayTimerCount(FileSizeHolder.getPttTime(pttFile), push_msg_ptt).start();
		CompAudioPlayer.getInstance().play(pttFile);		
	}
}
