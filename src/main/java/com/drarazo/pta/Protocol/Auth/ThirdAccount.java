/*
 * Renames two inherited properties for this program. The thrid_ accessors read and write the very
 * uid and ext1 the base class stores, so both names always agree.
 */
package com.drarazo.pta.Protocol.Auth;

/**
 * A bound weibo or tencent weibo account: the radio program's bean, whose uid and ext1 this
 * program calls thrid_uid and thrid_extends.
 */
public class ThirdAccount extends com.drarazo.protocol.auth.ThirdAccount {

	public String getThrid_uid() {
		return getUid();
	}

	public void setThrid_uid(String thrid_uid) {
		setUid(thrid_uid);
	}

	public String getThrid_extends() {
		return getExt1();
	}

	public void setThrid_extends(String thrid_extends) {
		setExt1(thrid_extends);
	}
}
