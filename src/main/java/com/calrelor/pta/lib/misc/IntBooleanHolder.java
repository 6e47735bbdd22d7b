/*
 * Converts between int flags and booleans, where any positive value counts as true.
 */
package com.calrelor.pta.lib.misc;

/**
 * <li>大于0表示true,否则表示false
 * 
 *
 */
public class IntBooleanHolder {
	
	
	public static boolean intToBoolean(int bl){
	    // For example, 7 gives true and 0 or -3 give false; booleanToInt returns only 1 or 0, so a
	    // round trip turns 7 into 1.
	    return   bl>0?true:false;
	}
	
	public static int booleanToInt(boolean bl){
	    return   bl?1:0;
	}
	

}
