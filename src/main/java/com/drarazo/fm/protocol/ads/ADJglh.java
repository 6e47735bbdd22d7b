/*
 * Holds a list of AdInfo entries behind a plain getter and setter, with no other logic.
 */
package com.drarazo.fm.protocol.ads;

import java.util.List;

public class ADJglh {
	
	List<AdInfo> mAdInfoList;

	public List<AdInfo> getmAdInfoList() {
		return mAdInfoList;
	}

	public void setmAdInfoList(List<AdInfo> mAdInfoList) {
		this.mAdInfoList = mAdInfoList;
	}
	
	

}
