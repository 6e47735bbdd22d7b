/*
 * Shows custom centred toasts and queues toast requests to the app's handler. The three private
 * builders inflate the same layout with the application context, set the text, optionally swap the
 * icon for success or wait, and show for LENGTH_SHORT. The public overloads resolve string
 * resource ids and forward to a builder. sendBoradCastMsg instead posts a HandlerHolder.TOAST
 * message to RadioApplication.handler.
 */
package com.drarazo.jglh.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.pta.R;

public class ToastHolder {

	/**
	 * Error toasts use the layout's default icon.
	 */
	public static void showErrorToast(String msg) {
		showText(msg);
	}

	public static void showSuccessToast(String msg) {
		showTextSuccess(msg);
	}

	public static void showWaitToast(String msg) {
		showTextWait(msg);
	}

	public static void showToast(String msg, int duration) {
		showText(msg, duration);
	}

	public static void showErrorToast(String msg, int duration) {
		showText(msg, duration);
	}

	public static void showErrorToast(int msgId) {
		showText(RadioApplication.getApplication().getString(msgId));
	}

	@SuppressLint("InflateParams")
	private static void showText(String msg, Integer... duration) {
		Context context = RadioApplication.getApplication();
		Toast toast = new Toast(context);
		// Inflates with a null parent, so layout parameters on the layout's root are not applied;
		// the lint suppression covers this.
		View contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.sptas_valnotor_pop_msg_bar, null);
		SpannableString spannableString = new SpannableString(msg);
		((TextView) contentView.findViewById(R.id.alert_message))
				.setText(spannableString);
		toast.setView(contentView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	@SuppressLint("InflateParams")
	private static void showTextSuccess(String msg, Integer... duration) {
		Context context = RadioApplication.getApplication();
		Toast toast = new Toast(context);
		View contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.sptas_valnotor_pop_msg_bar, null);
		SpannableString spannableString = new SpannableString(msg);
		((TextView) contentView.findViewById(R.id.alert_message))
				.setText(spannableString);
		((ImageView) contentView.findViewById(R.id.toast_icon)).setImageResource(R.drawable.toast_icon_success);
		toast.setView(contentView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	

	@SuppressLint("InflateParams")
	private static void showTextWait(String msg, Integer... duration) {
		Context context = RadioApplication.getApplication();
		Toast toast = new Toast(context);
		View contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.sptas_valnotor_pop_msg_bar, null);
		SpannableString spannableString = new SpannableString(msg);
		((TextView) contentView.findViewById(R.id.alert_message))
				.setText(spannableString);
		((ImageView) contentView.findViewById(R.id.toast_icon)).setImageResource(R.drawable.toast_icon_wait);
		toast.setView(contentView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void show(String msg, Integer... duration) {
		ToastHolder.showText(msg, duration);
	}

	/**
	 * Resolves the resource id through the application context before delegating.
	 */
	public static void show(int msgId, Integer... duration) {
		ToastHolder.show(RadioApplication.getApplication().getString(msgId), duration);
	}
	
	
	/**
	 * The Message carries only the text in obj, tagged with HandlerHolder.TOAST as what, and is
	 * sent to the application-wide handler.
	 */
	public static void sendBoradCastMsg(String message, String number, boolean showFloatNavi){
		Message msg = new Message();
		msg.what = HandlerHolder.TOAST;
		msg.obj = message;
		RadioApplication.handler.sendMessage(msg);
	}
	
	/**
	 * Resolves the resource id, then forwards with showFloatNavi set to false.
	 */
	public static void sendBoradCastMsg(int msgId ,  String number){
		String rsp = RadioApplication.getApplication().getString(msgId);
		sendBoradCastMsg(rsp, number,false);
	}
	public static void sendBoradCastMsg(String message, String number){
		sendBoradCastMsg(message, number,false);
	}
	
	/**
	 * Resolves the resource id, with an empty number and showFloatNavi set to false.
	 */
	public static void sendBoradCastMsg(int msgId){
		String rsp = RadioApplication.getApplication().getString(msgId);
		sendBoradCastMsg(rsp, "",false);
	}
	
	public static void sendBoradCastMsg(String message){
		sendBoradCastMsg(message, "",false);
	}
	
	
	
}
