/*
 * Static helpers for radio programmes whose getBegin and getInterval values are treated as start
 * and end minutes after midnight. They compute progress and remaining time against the current
 * clock and pick the programme on air now. They also format times, DJ names and replay details,
 * animate a circular progress bar and schedule or cancel the play-stop alarm.
 */
package com.drarazo.jglh.jgzx.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarazo.fm.protocol.program.Program;
import com.drarazo.fm.protocol.program.ProgramReview;
import com.drarazo.jglh.widget.HoloCircularProgressBar;
import com.drarazo.protocol.user.UserBrief;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProgramHelper {
	/**
	 * Handles programmes that run past midnight: begin 1200 and end 60 give a length of -1140,
	 * plus 1440, which is 300 minutes; at 21:30 the current time is 1290, so progress is 90/300 =
	 * 0.3.
	 */
	public static float getCurrentTimeProgress(Program program) {
		Calendar mCalendar = Calendar.getInstance();
		int mCurrentTime = mCalendar.get(Calendar.HOUR_OF_DAY) * 60
				+ mCalendar.get(Calendar.MINUTE);
		int progressLongTime = (int) (program.getInterval() - program.getBegin());
		if (progressLongTime < 0) {
			progressLongTime = progressLongTime + 24 * 60;
		}
		float progress = (float) (mCurrentTime - program.getBegin())
				/ progressLongTime;
		return progress;
	}
	
	/**
	 * Minutes until the programme ends; with an end of 600, at 09:45 (585) this returns 15.
	 */
	public static int getLeftTime(Program program) {
		Calendar mCalendar = Calendar.getInstance();
		int mCurrentTime = mCalendar.get(Calendar.HOUR_OF_DAY) * 60
				+ mCalendar.get(Calendar.MINUTE);
		return (int) (program.getInterval() - mCurrentTime);
	}
	
	public static int getOpenTime(Program program) {
		Calendar mCalendar = Calendar.getInstance();
		int mCurrentTime = mCalendar.get(Calendar.HOUR_OF_DAY) * 60
				+ mCalendar.get(Calendar.MINUTE);
		return (int) (mCurrentTime - program.getBegin());
	}

	/**
	 * Shared by all calls, so each animate() replaces the animator stored by the previous one.
	 */
	private static ObjectAnimator mProgressBarAnimator = null;

	@SuppressLint("NewApi")
	public static void animate(final HoloCircularProgressBar progressBar,
			final Animator.AnimatorListener listener, final float progress, int duration) {
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress",
				progress);
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(final Animator animation) {

			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				// Sets the bar to the target value on finish, so it ends exactly at progress
				// whatever the last update frame showed.
				progressBar.setProgress(progress);
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {

			}

			@Override
			public void onAnimationStart(final Animator animation) {

			}
		});

		if (listener != null) {
			// The caller's listener is added after the internal one, so it sees the end event
			// after the bar has been set.
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(final ValueAnimator animation) {
						progressBar.setProgress((Float) animation
								.getAnimatedValue());
					}
				});
		mProgressBarAnimator.start();
	}

	public static String formatProgramDjsName(Program p) {
		String formatName = "";
		// Names are joined with a trailing "-" after each one, which is then cut: ["A","B"] gives
		// "A-B-" and then "A-B". A single one-letter name gives "A-", whose length of 2 keeps the
		// dash.
		for (int i = 0; i < p.getDjs().size(); i++) {
			if (i < p.getDjs().size()) {
				UserBrief ub = p.getDjs().get(i);
				formatName += ub.getName() + "-";
			}
		}
		if (formatName.length() > 2) {
			formatName = formatName.substring(0, formatName.length() - 1);
		}
		return formatName;
	}

	/**
	 * Returns the first programme whose [begin, end) contains the current minute. Otherwise it
	 * returns the first programme if now is before its start, or else the last one. An empty list
	 * makes the get(0) fallback throw.
	 */
	public static Program getCurrentProgram(List<Program> programs) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int cur = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		for (Program program : programs) {
			long begin = program.getBegin();
			if ((cur >= begin)
					&& (cur < program.getInterval())) {
				return program;
			}
		}
		return cur < programs.get(0).getBegin() ? programs.get(0)
				: programs.get(programs.size() - 1);
	}

	public static Program getProgram(String programId, List<Program> programs) {
		// A null list returns null.
		if (programs != null) {
			for (Program p : programs) {
				if (programId.equals(p.getId()))
					return p;
			}
		}
		return null;
	}


	/**
	 * Begin 450 and end 510 give "07:30-08:30 ", followed by each DJ name and a space.
	 */
	public static String formatProgramInfoDj(Program program){
		//计算播放时间
		int t = (int) program.getBegin();
		int h = t/60;
		int m = t-h*60;
		StringBuffer info = new StringBuffer();

		info.append(String.format(Locale.CHINA,"%02d:%02d-", h,m));
		t = program.getInterval();
		h = t/60;
		m = t-h*60;
		info.append(String.format(Locale.CHINA,"%02d:%02d ", h,m));

		List<UserBrief> djs = program.getDjs();
		for(UserBrief dj:djs) {
			info.append(dj.getName());
			info.append(" ");
		}
		return info.toString();
	}
	
	/**
	 * Gives the same time range as formatProgramInfoDj without the DJ names.
	 */
	public static String formatProgramInfo(Program program) {
	      //计算播放时间
			int t = (int) program.getBegin();
			int h = t / 60;
			int m = t - h * 60;
			StringBuffer info = new StringBuffer();

			info.append(String.format(Locale.CHINA,"%02d:%02d-", h, m));
			t = program.getInterval();
			h = t / 60;
			m = t - h * 60;
			info.append(String.format(Locale.CHINA,"%02d:%02d ", h, m));
			return info.toString();
	}
	public static String formatProgramBegin(Program program){
	    //计算播放时间
		int t = (int) program.getBegin();
		int h = t/60;
		int m = t-h*60;
		StringBuffer info = new StringBuffer();
		info.append(String.format(Locale.CHINA,"%02d:%02d", h,m));
		return info.toString();
	}
	
	
	public static String formatProgramEnd(Program program){
		int t;
		int h;
		int m;
		StringBuffer info = new StringBuffer();
		t = program.getInterval();
		h = t/60;
		m = t-h*60;
		// Unlike formatProgramBegin, the result keeps a trailing space.
		info.append(String.format(Locale.CHINA,"%02d:%02d ", h,m));
		return info.toString();
	}

	/**
	 * Builds the name, two spaces, the record date as yy/MM/dd and the length as mm:ss; a length
	 * of 125 seconds shows as "02:05".
	 */
	public static String formatReviewInfo(ProgramReview review,Program program){
		StringBuffer info = new StringBuffer();
		info.append(program.getName());
		info.append("  ");
		Date date = new Date(review.getRecordTime());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd",Locale.CHINA);
		info.append(dateFormat.format(date));
		info.append(" ");
		int interval = review.getInterval();
		int min = interval/60;
		int second = interval-min*60;
		info.append(String.format("%02d:%02d", min,second));
		return info.toString();
	}
	
	
	/**
	 * 定时关闭播放器
	 */
	public static void RegisterStartAlarmPlay(Context context, Class<?> cls, int time) {
		// The alarm is matched by the same target class, action and request code 0, so registering
		// again replaces the pending alarm and CancleStartAlarmPlay can find it.
		Intent intent = new Intent(context, cls);
		intent.setAction("playAlarmTimeOut");
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context, 0, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// time is counted in seconds from now.
		calendar.add(Calendar.SECOND, time); //时间轴

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device so the stop happens even when it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), pendingIntent);
	}
	/**
	 * 定时关闭播放器 - 取消
	 */
	public static void CancleStartAlarmPlay(Context context, Class<?> cls) {
		// The intent must equal the one used at registration (same class and action), or the
		// cancel matches nothing.
		Intent intent = new Intent(context, cls);
		intent.setAction("playAlarmTimeOut");

		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context, 0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
