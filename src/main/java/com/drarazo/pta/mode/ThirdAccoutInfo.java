/*
 * Holds one third-party account (kind, external uid, token, expiry and extra data) plus a separate
 * uid and a json string, and converts to and from ThirdAccount. The instance
 * convert2ThirdAccount() builds a ThirdAccount from the fields. The static
 * convert2ThirdAccount(uid, account) rebuilds an instance from one and attaches the given uid.
 * AccoutType turns the integer account kind into a constant and back.
 */
package com.drarazo.pta.mode;

import com.drarazo.pta.Protocol.Auth.ThirdAccount;

public class ThirdAccoutInfo {
	
	public ThirdAccoutInfo() {}
	
	/**
	 * Arguments go in the order expiry, extends, uid, token. All four are strings, so a swapped
	 * pair still compiles. The plain uid and json stay null.
	 */
	public ThirdAccoutInfo(AccoutType accoutType, String thrid_expires_in, String thrid_extends, String thrid_uid,
			String thrid_token) {
		super();
		this.accoutType = accoutType;
		this.third_expires_in = thrid_expires_in;
		this.third_extends = thrid_extends;
		this.third_uid = thrid_uid;
		this.third_token = thrid_token;
	}

	/**
	 * uid is set on its own, apart from third_uid, and neither conversion copies it into
	 * ThirdAccount.
	 */
	private String uid;
	private String third_expires_in	;
	private String third_extends ;
	private String third_uid ;
	private String third_token ;

	private AccoutType accoutType ; 
	
	/**
	 * json is only stored and printed; neither conversion reads or fills it.
	 */
	private String json;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getThrid_expires_in() {
		return third_expires_in;
	}
	public void setThrid_expires_in(String thrid_expires_in) {
		this.third_expires_in = thrid_expires_in;
	}
	public String getThrid_extends() {
		return third_extends;
	}
	public void setThrid_extends(String thrid_extends) {
		this.third_extends = thrid_extends;
	}
	public String getThrid_uid() {
		return third_uid;
	}
	public void setThrid_uid(String thrid_uid) {
		this.third_uid = thrid_uid;
	}
	public String getThrid_token() {
		return third_token;
	}
	public void setThrid_token(String thrid_token) {
		this.third_token = thrid_token;
	}

	public AccoutType getAccoutType() {
		return accoutType;
	}
	public void setAccoutType(AccoutType accoutType) {
		this.accoutType = accoutType;
	}
	
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	
	/**
	 * Copies expiry, token, extends and third uid, writes the account kind as its integer index
	 * and sets ext2 to an empty string. accoutType must be set first: when it is null, reading its
	 * index throws NullPointerException. uid and json are not carried over.
	 */
	public ThirdAccount convert2ThirdAccount(){
		ThirdAccount account = new ThirdAccount();
		account.setExpired(third_expires_in);
		account.setToken(third_token);
		account.setType(accoutType.index);
		account.setExt2("");
		account.setThrid_extends(third_extends);
		account.setThrid_uid(third_uid);
		account.setType(accoutType.index);		
		return account ;
	}
	
	/**
	 * Decodes the integer type with AccoutType.valueBy, so an unknown type such as 0 becomes
	 * WEIBO. The uid comes from the argument, not from the account.
	 */
	public static ThirdAccoutInfo convert2ThirdAccount(String uid , ThirdAccount accoutInfo){
		ThirdAccoutInfo thirdAccoutInfo =new ThirdAccoutInfo(AccoutType.valueBy(accoutInfo.getType()), accoutInfo.getExpired(),accoutInfo.getThrid_extends(), accoutInfo.getThrid_uid(), accoutInfo.getToken());
		thirdAccoutInfo.setUid(uid);
		return thirdAccoutInfo ;
	}
	@Override
	public String toString() {
		return "ThirdAccoutInfo [uid=" + uid + ", third_expires_in="
				+ third_expires_in + ", third_extends=" + third_extends
				+ ", third_uid=" + third_uid + ", third_token=" + third_token
				+ ", accoutType=" + accoutType + ", json=" + json + "]";
	}

	public enum AccoutType {
		WEIBO(1) , TENCENT_WEIBO(2) , WEIXIN(3) , TENCENT_QQ(4);
		public int index ;
		private AccoutType(int index){this.index = index ;}
		/**
		 * Unmatched indexes such as 0 or 5 fall back to WEIBO, so valueBy(1) and valueBy(5) both
		 * give WEIBO.
		 */
		public static AccoutType valueBy(int index){
			AccoutType  type =	AccoutType.WEIBO ;
			if (index == AccoutType.WEIBO.index) {
				type = AccoutType.WEIBO;
			}else if (index == AccoutType.WEIXIN.index) {
				type = AccoutType.WEIXIN;
			}else if (index == AccoutType.TENCENT_WEIBO.index) {
				type = TENCENT_WEIBO;
			}else if (index == AccoutType.TENCENT_QQ.index) {
				type = TENCENT_QQ;
			}
			return type ;
		}
	}
	
}
