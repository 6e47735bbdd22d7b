/*
 * Base fragment that tracks its own resumed, shown and view-created state and owns a loading
 * indicator for subclasses. The indicator exists only between onActivityCreated and onDestroyView;
 * outside that window every loading call does nothing, because each checks for null. onShow and
 * onHide are not framework callbacks, so whoever shows or hides the fragment must call them, and
 * onHide also clears the indicator. Closing is handed to a listener, and key presses can be
 * claimed by overriding onKeyDown.
 */
package com.drarazo.jglh.traffic.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.drarazo.jglh.widget.loading.LoadingWidget;

public abstract class MessageFragment extends Fragment {
	
	/** Fragment状态 */ 
	protected boolean isOnResumed = false ;
	protected boolean isOnShowed = false ;
	/** 视图是否已创建 */
	protected boolean isViewValidated = false;
		
	/** 关闭事件监听器 */
	protected OnCloseListener closeListener;
	/** 加载进度条 */
	protected LoadingWidget loadingWidget;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Flags are reset so a newly created instance starts as not resumed, not shown and without
		// a valid view.
		isOnResumed = false;
		isOnShowed = false;
		isViewValidated = false;
	} 

	/**
	 * 设置关闭事件监听器
	 * 
	 * @param closeListener
	 */
	public void setOnCloseListener(OnCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * 关闭
	 */
	public void close() {
		// Only notifies the listener; removing or hiding the fragment is left to it.
		if (this.closeListener != null) {
			closeListener.onClose(this);
		}
	}

	/**
	 * 判断视图是否被创建
	 */
	public synchronized  boolean isViewValidated(){
		return this.isViewValidated ;
	}
	
	/** 
	 * 设置视图是否被创建
	 */
	public  synchronized void setViewValidated(boolean isValidated){
		this.isViewValidated = isValidated ;
	}
	
	/**
	 * 等待
	 */
	public void showLoading() {
		if (loadingWidget != null) {
			loadingWidget.showLoading();
		}
	}
	
	/**
	 * 等待
	 */
	public void showLoading(String msg) {
		if (loadingWidget != null) {
			loadingWidget.showLoading(msg);
		}
	}

	/**
	 * 等待取消
	 */
	public void dismissLoading() {
		if (loadingWidget != null) {
			loadingWidget.dismissLoading();
		}
	}
	
	/**
	 * 等待
	 */
	public void showLoading(int msgId) {
		if (loadingWidget != null) {
			loadingWidget.showLoading(msgId);
		}
	}
	
	public boolean isOnResumed(){
		return this.isOnResumed ;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.isOnResumed = true ;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.isOnResumed = false ;
	}
	
	public void onShow(){
		isOnShowed = true ;
	}
	
	public void onHide(){
		isOnShowed = false ;
		dismissLoading() ;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Marked valid once the activity exists, which is also when the loading widget can be
		// built from it.
		setViewValidated(true) ;
		
		this.loadingWidget = new LoadingWidget(this.getActivity());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// Dismissing before dropping the reference keeps a visible indicator from staying on
		// screen with nothing left able to close it.
		dismissLoading();
		this.loadingWidget = null;
		setViewValidated(false) ;
		super.onDestroyView();
	}
	
	/**
	 * 按键被按下
	 * @param keyCode
	 * @param event
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves the key unconsumed; subclasses return true to claim it.
		return false;
	}

	public interface OnCloseListener {
		public void onClose(MessageFragment closedFragment);
	}

}
