/*
 * Detects shakes with the accelerometer and runs a shake-for-a-gift screen. ShakeLogic.start
 * creates a ShakeListener that calls onShake, which plays a sound, pauses listening and runs the
 * shake animation and then the gift animation. When the gift animation ends, the current or last
 * saved location is sent through FM1041ShakeHandler, whose result callbacks play a result sound
 * and either show the gift view for a countdown or reset the screen. Location fixes update a
 * shared Point. initUI must run before any shake, because it binds the views and loads the sounds
 * that later steps use.
 */
package com.drarazo.fm.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.fm1041.protocol.Gift.FM1041ShakeHandler;
import com.drarazo.fm1041.protocol.Gift.IFM1041ShakeView;
import com.drarazo.pta.Login;
import com.drarazo.pta.Protocol.ErrorCode;
import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.SystemParamHolder;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.GpsLocationMaster;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.widget.BuAlertDailog;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;

import java.io.IOException;
import java.util.HashMap;

public interface ShakeMaster {

	/**
	 * Views bound by ShakeLogic.initUI; every field stays null until then.
	 */
	class ShakeViewHolder {
		ImageView shake_shake;
		ImageView shake_gift_bg;
		ImageView shake_gift;
		TextView shake_title;
		TextView shake_rst;
	}

	/**
	 * Turns accelerometer readings into shake events by comparing each accepted reading with the
	 * previous one.
	 */
	class ShakeListener implements SensorEventListener {

		private static final int SPEED_SHRESHOLD = 2000;
		/**
		 * Readings arriving less than 70 ms after the last accepted one are dropped, so the
		 * interval used below is never smaller than 70.
		 */
		private static final int UPTATE_INTERVAL_TIME = 70;

		private Context mContext;
		private SensorManager sensorManager;
		private Sensor sensor;

		/**
		 * The previous reading starts at zero, so the first accepted reading is compared against
		 * the origin.
		 */
		private float lastX;
		private float lastY;
		private float lastZ;
		private long lastUpdateTime;

		private OnShakeListener onShakeListener;

		/**
		 * The constructor registers with the sensor at once, before any OnShakeListener can be
		 * set.
		 */
		public ShakeListener(Context c) {
			mContext = c;
			start();
		}

		/**
		 * If there is no sensor manager or no accelerometer, nothing is registered and no events
		 * ever arrive.
		 */
		public void start() {
			sensorManager = (SensorManager) mContext
					.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) {
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}

		/**
		 * Unregisters this listener from every sensor it was registered for; start can register it
		 * again later.
		 */
		public void stop() {
			sensorManager.unregisterListener(this);
		}

		public void setOnShakeListener(OnShakeListener listener) {
			onShakeListener = listener;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			long currentUpdateTime = System.currentTimeMillis();
			// On the first event lastUpdateTime is 0, so the interval is the whole epoch time and
			// that event can never reach the threshold.
			long timeInterval = currentUpdateTime - lastUpdateTime;
			if (timeInterval < UPTATE_INTERVAL_TIME)
				return;
			lastUpdateTime = currentUpdateTime;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			lastX = x;
			lastY = y;
			lastZ = z;

			// The change in reading is divided by the elapsed milliseconds and scaled by 10000. A
			// change of (3, 4, 0) has length 5, and 5 / 70 * 10000 ≈ 714, which is below 2000. At
			// a 70 ms interval the change needs a length of at least 14 to reach 2000.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
					* deltaZ) / timeInterval * 10000;

			if (speed >= SPEED_SHRESHOLD) {
				// The listener must be set before a qualifying reading arrives.
				onShakeListener.onShake();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	}

	interface OnShakeListener {
		void onShake();
	}

	@SuppressLint("UseSparseArrays")
	class ShakeLogic extends UILogic<PtaActivity, ShakeViewHolder> implements
			PtaUI, OnShakeListener, GpsLocationMaster,GpsLocationMaster.GpsLocationBroadcastListener {

		private ShakeListener mShakeListener = null;

		/**
		 * True between start and stop; endShake checks it before listening again.
		 */
		private boolean mRunning = false;

		SoundPool soundPool;
		/**
		 * Key 0 holds the shake sound, 1 the match sound and 2 the no-match sound; each value is
		 * the sound ID returned by SoundPool.load.
		 */
		HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();

		/**
		 * At most one countdown runs at a time, because showSuccess cancels the previous one
		 * first.
		 */
		private CountDownTimer countDownTimer;
		

		public ShakeLogic(PtaActivity t) {
			super(t, new ShakeViewHolder());
		}

		/**
		 * Holds the latest fix from updateCurrentLocation; doShare falls back to a saved point
		 * when this one fails validation.
		 */
		Point loc = new Point();
		
		/**
		 * Instance initializers run after the super constructor, so mActivity is already set here.
		 */
		private GpsLocationBroadCastLogic locationBroadCastLogic = new GpsLocationBroadCastLogic(mActivity, this);
		
		public void registerLocation() {
			locationBroadCastLogic.register();
		}
		public void unregisterLocation() {
			locationBroadCastLogic.unregister();
		}

		@Override
		public void updateCurrentLocation(double x, double y) {
			loc.setX(x);
			loc.setY(y);
		}
		
		@Override
		public void onClick(View v) {
		}
		
		@Override
		public void initUI(Object... params) {

			mViewHolder.shake_gift = (ImageView) mActivity.findViewById(R.id.shake_gift);
			mViewHolder.shake_gift_bg = (ImageView) mActivity.findViewById(R.id.shake_gift_bg);
			mViewHolder.shake_shake = (ImageView) mActivity.findViewById(R.id.shake_shake);
			mViewHolder.shake_title = (TextView) mActivity.findViewById(R.id.shake_title);
			mViewHolder.shake_rst = (TextView) mActivity.findViewById(R.id.shake_rst);
			
			uireset();

			loadSound(); 

		}
		
		/**
		 * Returns the screen to its waiting state. Setting and then clearing a zero-move animation
		 * drops any bounce still running on the gift image.
		 */
		final void uireset(){
			mViewHolder.shake_gift_bg.setVisibility(View.INVISIBLE);
			mViewHolder.shake_gift.setVisibility(View.INVISIBLE);
			mViewHolder.shake_rst.setVisibility(View.INVISIBLE);
			mViewHolder.shake_title.setText(R.string.fm_gift_shake_title_shake);
			mViewHolder.shake_shake.setVisibility(View.VISIBLE);
			
			TranslateAnimation toOrgLocation = new TranslateAnimation(0, 0, 0, 0);
			toOrgLocation.setDuration(10);
			mViewHolder.shake_gift.setAnimation(toOrgLocation);
			mViewHolder.shake_gift.clearAnimation();
		}

		
		/**
		 * Shows the gift state; showSuccess calls this on every countdown tick.
		 */
		final void uiSuccess(){
			mViewHolder.shake_gift_bg.setVisibility(View.VISIBLE);
			mViewHolder.shake_gift.setVisibility(View.VISIBLE);
			mViewHolder.shake_rst.setVisibility(View.VISIBLE);
			mViewHolder.shake_title.setText(R.string.fm_gift_shake_title_gift);
			mViewHolder.shake_shake.setVisibility(View.GONE);
			
			mViewHolder.shake_gift.clearAnimation();
			mViewHolder.shake_shake.clearAnimation();
		}
		
		@SuppressWarnings("deprecation")
		private void loadSound() {
			soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);

			// The sounds load on a background thread, so the map fills after initUI returns. An
			// IOException on one file leaves that entry and all later entries out of the map.
			new Thread() {
				@Override
				public void run() {
					try {
						soundPoolMap.put(0, soundPool.load(
								mActivity.getAssets().openFd(
										"sound/shake_sound_male.mp3"), 1));
						soundPoolMap.put(1, soundPool.load(
								mActivity.getAssets().openFd(
										"sound/shake_match.mp3"), 1));
						soundPoolMap.put(2, soundPool.load(
								mActivity.getAssets().openFd(
										"sound/shake_nomatch.mp3"), 1));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}.start();

		}

		/**
		 * Plays the shake animation once; when it ends, the shake image is swapped for the gift
		 * images and the gift animation starts.
		 */
		private void startShakeHanderAnim() {
			Animation mAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.fm_shake_shake);
			mAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mViewHolder.shake_shake.clearAnimation();
					mViewHolder.shake_shake.setVisibility(View.GONE);
					mViewHolder.shake_gift.setVisibility(View.VISIBLE);
					mViewHolder.shake_gift_bg.setVisibility(View.VISIBLE);
					startGiftAnim();
				}
			});
			mViewHolder.shake_shake.startAnimation(mAnimation);
		}

		/**
		 * When this animation ends, the request is sent and the gift starts bouncing 60 pixels
		 * down and back without end, until uireset or uiSuccess clears it.
		 */
		final void startGiftAnim() {
			Animation mAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.fm_shake_gift);
			mAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationEnd(Animation arg0) {

					doShare(loc);

					TranslateAnimation alphaAnimation2 = new TranslateAnimation(
							0, 0, 0, 60);
					alphaAnimation2.setDuration(2000);
					alphaAnimation2.setRepeatCount(Animation.INFINITE);
					alphaAnimation2.setRepeatMode(Animation.REVERSE);
					alphaAnimation2.setInterpolator(new BounceInterpolator());
					mViewHolder.shake_gift.setAnimation(alphaAnimation2);
					alphaAnimation2.start();

				}

			});
			mViewHolder.shake_gift.startAnimation(mAnimation);
		}

		final void doShare(Point point) {
			// An invalid or unset fix is replaced by the last point saved in SystemParamHolder,
			// copied into a new Point so loc itself is not changed.
			if(!GisHolder.isValidateData4Navi(point)){
				com.esri.core.geometry.Point gPoint = SystemParamHolder.getLasterPointer(false); 
				point = new Point();
				point.setX(gPoint.getX());
				point.setY(gPoint.getY());
			}
			final double x = point.getX();
			final double y = point.getY();
			// Results are delivered on the main looper, so the callbacks can touch the views
			// directly.
			new FM1041ShakeHandler(new IFM1041ShakeView() {

				@Override
				public void shakeSuccess(int gferid) {
					mViewHolder.shake_gift.clearAnimation();
					endShake(true);
				}

				@Override
				public void shakeFailed(int errorcode) {
					PtaDebug.e("shake failed ..", errorcode+"..");
					// For an unregistered user, the login prompt is shown and endShake is skipped,
					// so shake detection stays off.
					if (errorcode == ErrorCode.UNREGISTER_ERROR) {
						toLogin();
					} else {
						endShake(false);
					}
				}
			}, mActivity.getMainLooper()).shake(mActivity.cuid,x,y);

		}

		/**
		 * Confirming opens Login and finishes this activity; cancelling only closes the dialog.
		 */
		final void toLogin() {
			BuAlertDailog.builder(mActivity, mActivity.getString(R.string.prompt_tip), "游客不能参与摇奖！赶紧去登录吧！",
					new BuAlertDailog.AlertOkAndCancelListener() {

						@Override
						public void onConfirm(DialogInterface dialog) {
							dialog.dismiss();
							StartHelper.startActivity(mActivity, Login.class);
							mActivity.finish();
						}

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}

					}).show();
		}

		final void endShake(boolean isSuccess) {
			if (isSuccess) {
				soundPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);
				// Stores the success time in milliseconds as a string.
				SystemParamHolder.saveOrUpdate("last_share_gift_time", System.currentTimeMillis()+"");
				showSuccess();
			} else { 
				soundPool.play(soundPoolMap.get(2), 1, 1, 0, 0, 1);
				ToastHolder.showErrorToast(mActivity, "很遗憾，摇奖失败！");
				uireset();
			}
			// Calls start on the existing listener, which re-registers it, unless ShakeLogic.stop
			// has run since ShakeLogic.start.
			if (mRunning) {
				// Calls start on the existing listener, which registers it again.
				mShakeListener.start();
			}
		}

		@Override
		public void onShake() {
			// When a shake is not currently allowed, the gift view is shown for the remaining
			// countdown instead. The listener stays registered, so each further shake restarts
			// that countdown.
			if (SystemParamHolder.canShakeGift()) {
				startShakeHanderAnim();
				// Detection pauses until endShake runs, so one shake cannot start a second request
				// while the first is in progress.
				mShakeListener.stop();
				soundPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
			} else {
				showSuccess();
			}

		}

		/**
		 * Runs a countdown whose length comes from SystemParamHolder. Every 500 ms it shows the
		 * gift state, and when it finishes it resets the screen.
		 */
		private void showSuccess() {
			if (countDownTimer != null)
				countDownTimer.cancel();
			// The Handler is bound to the calling thread's looper, so the posted UI updates run on
			// that thread.
			final Handler handler = new Handler();
			countDownTimer = new CountDownTimer(SystemParamHolder.lastShakeGiftTimeCountDownTime(), 500) {
					@Override
					public void onTick(long millisUntilFinished) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								uiSuccess();
							}
						});
					}
					@Override
					public void onFinish() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								uireset();
							}
						});
					}
				};
			countDownTimer.start();
		}

		/**
		 * Each call builds a new ShakeListener, which registers itself immediately.
		 */
		void start() {
			mShakeListener = new ShakeListener(mActivity);
			mShakeListener.setOnShakeListener(this);
			mRunning = true;
		}

		void stop() {
			// Cleared first, so a result that arrives later does not turn listening back on.
			mRunning = false;
			if (mShakeListener != null) {
				mShakeListener.stop();
			}
		}

	}

}
