package com.drarazo.pta.mode;

/**
 *  多人族群信息
 */
public class FriendInfo {
	
}
