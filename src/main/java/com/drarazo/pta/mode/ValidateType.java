/*
 * Verification kinds NULL, HANDER_PHONE and EMAIL with no attached values; declaration order is
 * their only numbering.
 */
package com.drarazo.pta.mode;

/**
 * 验证信息类型
 */
public enum ValidateType {
	NULL , HANDER_PHONE , EMAIL ;
}
