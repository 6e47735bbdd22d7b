/*
 * Reads a TextView's current text as a String; empty text gives an empty string.
 */
package com.calrelor.pta.lib.misc;

import android.widget.TextView;

/**
 * 读取控件的值
 * 
 * 
 */
public class ValueHolder {

	public static String getValue(TextView txView){
	     return txView.getText().toString();	
	}
}
