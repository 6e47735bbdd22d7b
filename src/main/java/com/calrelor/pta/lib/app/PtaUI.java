package com.calrelor.pta.lib.app;

import android.view.View;

/**
 * Implementers handle their own view clicks as well as page setup.
 */
public interface PtaUI extends View.OnClickListener {
	
	/**
	 * @method  初始化页面数据
	 * @param extras，可变参数,初始化的数据
	 */
	public void initUI(Object... extras);

}
