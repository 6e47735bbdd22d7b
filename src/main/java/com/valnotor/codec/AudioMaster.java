/*
 * Groups the recording UI pieces used with AudioActivity: a callback holder for the host, and
 * AudioLogic, which wires a view to start and stop recording through the activity.
 * recorderCallback starts on a click and stops when the speak window is dismissed, while
 * recorderToggerCallback starts on touch down and stops on touch up. Both start a TimerCount that
 * tracks elapsed seconds in audioLength, posts remaining-second messages to CountdownHandler
 * during the last eight seconds, and dismisses the window when time runs out.
 */
package com.valnotor.codec;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.calrelor.pta.lib.R;
import com.calrelor.pta.lib.app.UILogic;

import java.io.File;

public interface AudioMaster {


	/**
	 * Host callbacks for one recording: onStart (hold mode only) and onStop with the file and its
	 * elapsed seconds. After a dismissal stop, isAudio decides whether otherLogic runs.
	 */
	public abstract class AudioToggerListener {


		private File pttFile; //PTT语音文件
		private View.OnClickListener clickListener; //语音按钮点击触发事件


		/**
		 * 开始录音事件
		 */
		public abstract void onStart();
		public abstract void onStop(File audioFile,int audioLength);

		public File getPttFile() {
			return pttFile;
		}
		public void setPttFile(File pttFile) {
			this.pttFile = pttFile;
		}

		public boolean isAudio(){
			return true;
		}

		public  void otherLogic(){

		}

		public View.OnClickListener getClickListener() {
			return clickListener;
		}
		public void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}
	}

	public static class UIViweHolder {
	}

	@SuppressLint("HandlerLeak")
	public static class AudioLogic extends UILogic<AudioActivity, UIViweHolder> {

		/**
		 * Created without a Looper argument, so its messages are handled on the thread that builds
		 * AudioLogic, which is the one running the activity's onCreate.
		 */
		private Handler handler = new  CountdownHandler(this);

		/**
		 * Timer length in milliseconds, as computed by the activity.
		 */
		private  long maxAudioLength = 0;
		SpeakWindow speakWindow;
		AudioListener audioListener = null;
		TimerCount timerCount;

		/**
		 * Elapsed recording seconds, updated on each timer tick and passed to onStop.
		 */
		int audioLength = 1;

		public AudioLogic(AudioActivity t,AudioListener listener,long length) {
			super(t, new UIViweHolder());
			audioListener = listener;
			maxAudioLength = length;
			timerCount = new TimerCount(maxAudioLength);
		}

		/**
		 * The dismiss listener is attached once here, but onDismiss clears the speakWindow field,
		 * so the click handler puts the captured window back each time it starts.
		 */
		protected  void recorderCallback(View startView,SpeakWindow speakWindow,AudioToggerListener onStopListener) {
				this.speakWindow = speakWindow;
				startView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A new track is built on each start, picking up the current stream type.
						mActivity.createAudioTracker();
						AudioLogic.this.speakWindow = speakWindow;
						final View examView = speakWindow.getLayout();
						speakWindow.show(new SpeakWindow.OnUpdateVolumnListener() {
							@Override
							public int onUpdate() {
								try {
									// The level shown grows with the recorded file size in bytes,
									// not with loudness. For 1200 bytes it is
									// (1200/120+1)*1200/200 = 11*1200/200 = 66.
									return mActivity.getAudioFile() == null ? 0 : (int) ((mActivity.getAudioFile().length() / 120 + 1) * mActivity.getAudioFile().length() / 200);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return 0;
							}
						}, Gravity.CENTER | Gravity.CENTER_VERTICAL, 0, 0,
								(int) mActivity.getResources().getDimension(R.dimen.default_speak_window_H),
								(int) mActivity.getResources().getDimension(R.dimen.default_speak_window_W), examView);
						mActivity.startRecorder();
						timerCount.start();
					}
				});
				this.speakWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						// Any dismissal, including TimerCount.onFinish at the limit, ends the
						// recording here. The timer is cancelled and the recorder stopped, then
						// the file and the last elapsed seconds go to the listener.
						timerCount.cancel();
						mActivity.stopRecorder();
						onStopListener.onStop(mActivity.getAudioFile(),audioLength);
						if(onStopListener.isAudio()) {
							onStopListener.otherLogic();
							// With the field cleared, TimerCount and CountdownHandler skip the
							// window until the next click restores it.
							if (AudioLogic.this.speakWindow != null) AudioLogic.this.speakWindow = null;
						}
					}
				});
		}

		/**
		 * Hold mode: ACTION_DOWN shows the window and starts the recording, the timer and onStart.
		 * ACTION_UP cancels the timer, stops, dismisses and reports. A null view leaves nothing
		 * wired.
		 */
		protected  void recorderToggerCallback(View toggerView,SpeakWindow speakWindow,AudioToggerListener onStopListener) {
			if(toggerView!=null) {
				toggerView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mActivity.createAudioTracker();
								final View examView = speakWindow.getLayout();
								speakWindow.show(new SpeakWindow.OnUpdateVolumnListener() {
									@Override
									public int onUpdate() {
										try {
											return mActivity.getAudioFile() == null ? 0 : (int) ((mActivity.getAudioFile().length() / 120 + 1) * mActivity.getAudioFile().length() / 200);
										} catch (Exception e) {
											e.printStackTrace();
										}
										return 0;
									}
								}, Gravity.CENTER | Gravity.CENTER_VERTICAL, 0, 0,
										(int) mActivity.getResources().getDimension(R.dimen.default_speak_window_H),
										(int) mActivity.getResources().getDimension(R.dimen.default_speak_window_W), examView);
								mActivity.startRecorder();
								timerCount.start();
								onStopListener.onStart();
								break;
							case MotionEvent.ACTION_UP:
								timerCount.cancel();
								mActivity.stopRecorder();
								speakWindow.dismiss();
								onStopListener.onStop(mActivity.getAudioFile(),audioLength);
								break;
						}
						// Returning false leaves the event to the view's own handling.
						return false;
					}
				});
			}
		}


		/**
		 * Ticks once per second over maxAudioLength.
		 */
		class TimerCount extends CountDownTimer{

			public TimerCount(long maxLenght) {
				super(maxLenght, 1000); // 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				if(speakWindow!=null && speakWindow.isShowing()){
					speakWindow.dismiss();
				}
			}

			@Override
			public void onTick(long time) {// 计时过程显示
				// Elapsed seconds are derived from the remaining time. With a 61000 ms timer, a
				// tick at 61000 gives 1, and a tick at 31000 gives 30000/1000+1 = 31.
				audioLength=(int)((maxAudioLength - time)/1000)+1;
				audioListener.onTick(audioLength,time/1000);

				// From 8 seconds left, the remaining whole seconds go to the handler; for example
				// 5000 ms sends 5. The handler does not check what.
				if (time<=8000){
					Message msg = new Message();
					msg.what = 0x91;
					msg.obj = time/1000;
					handler.sendMessage(msg);
				}
			}

		}
	}
}
