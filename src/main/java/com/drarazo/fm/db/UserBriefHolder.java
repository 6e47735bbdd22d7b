/*
 * Builds a UserBrief for a uid from the cached UserDetail that UserDetailHolder returns. When
 * nothing is cached, the brief carries only the uid, and if doGet is true getUserInfo is called on
 * a new GetUserInfoLogic. The one-argument overload always passes true, and the brief it returns
 * is never filled in afterwards.
 */
package com.drarazo.fm.db;

import com.drarazo.pta.Protocol.User.UserBrief;
import com.drarazo.pta.Protocol.User.UserDetail;
import com.drarazo.pta.db.UserDetailHolder;
import com.drarazo.pta.user.GetUserInfoMaster;

public class UserBriefHolder implements GetUserInfoMaster{
	
	
	public static UserBrief convertUserBrief(String uid,boolean doGet){
		UserDetail sp  = UserDetailHolder.query(uid);
		UserBrief observer = new UserBrief() ;
		observer.setUid(uid);
		if(sp!=null){
			observer.setUid(sp.getUid());
			observer.setName(sp.getName());
			observer.setPortrait(sp.getImage());
			observer.setGender(sp.getGender());
			observer.setLevel(sp.getLevel());
			observer.setType(sp.getType());
		}else if(doGet){
			new GetUserInfoLogic().getUserInfo(uid);
		}
		return observer;
	}
	
	public static UserBrief convertUserBrief(String uid){
		return convertUserBrief(uid, true);
	}

}
