/*
 * Orders programs in ascending order of their own sort key. getSortKey gives the current time as
 * minutes since midnight; for example, 14:30 gives 14*60+30=870.
 */
package com.drarazo.fm.subject;

import com.drarazo.fm1041.protocol.Program.FM1041Program;

import java.util.Calendar;
import java.util.Comparator;

public class SubjectSort implements Comparator<FM1041Program>{
	
	
	public static int getSortKey(){
		int sortKey = 0;
		Calendar calendar = Calendar.getInstance();
		int h = calendar.get(Calendar.HOUR_OF_DAY)*60;
		int m = calendar.get(Calendar.MINUTE);
		sortKey = h+m;
		return sortKey;
	}
	
 

	@Override
	public int compare(FM1041Program o1, FM1041Program o2) {
		 return  o1.getSortKey() >o2.getSortKey()?1:(o1.getSortKey() < o2.getSortKey()?-1:0);
		//只能升序
	} 

}
