/*
 * Contract for showing a loading indicator, optionally with a message, dismissing it and asking
 * whether it shows.
 */
package com.drarazo.jglh.widget.loading;

public interface LoadingListener {
	public void showLoading();
	
	public void showLoading(int resid);
	
	public void showLoading(String title, String message);
	
	public void showLoading(String loadInfo);
	
	public void dismissLoading();
	
	public boolean isLoading();
}
