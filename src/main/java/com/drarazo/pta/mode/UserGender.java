/*
 * Two gender values, male and female, encoded as indexes 1 and 2.
 */
package com.drarazo.pta.mode;

/**
 * 个人性别信息
 */
public enum UserGender {
	MALE(1) ,
	FEMALE(2) ;
	public int index ;
	private UserGender(int index){
		this.index = index ;
	}
}
