/*
 * Message kinds keyed by numeric codes: chat at 0x01, traffic at 0x11 and friend-relationship
 * actions at 0x21 to 0x25. valueBy decodes a code back into its kind.
 */
package com.drarazo.pta.mode;

public enum MessageType {
	CHAT_MESSAGE(0x01), /**聊天信息*/
	TRAFFIC_MESSAGE(0x11), /**交通信息*/ 
	FRIEND_REQUEST(0x21), /**好友请求*/
	FRIEND_ACCEPTED(0x22), /**接受好友请求*/
	FRIEND_REFUSED(0x23), /**拒绝好友请求*/
	FRIEND_DELETE(0x24),  /**移除好友*/
	FRIEND_FORBID(0x25); /**屏蔽好友*/
	
	public int index = 0 ;
	private MessageType(int index){
		this.index = index ;
	}
	/**
	 * Unknown codes fall back to CHAT_MESSAGE instead of failing, so 0 or 0x12 are treated as chat
	 * messages. Callers cannot tell an unknown code from a real 0x01. Decimal input works the
	 * same: valueBy(33) matches 0x21 and gives FRIEND_REQUEST.
	 */
	public static MessageType valueBy(int index){
		MessageType type = MessageType.CHAT_MESSAGE ;
		if(index == MessageType.CHAT_MESSAGE.index){
			type = MessageType.CHAT_MESSAGE;
		}else if(index == MessageType.TRAFFIC_MESSAGE.index){
			type = MessageType.TRAFFIC_MESSAGE;
		}else if(index == MessageType.FRIEND_REQUEST.index){
			type = MessageType.FRIEND_REQUEST;
		}else if(index == MessageType.FRIEND_ACCEPTED.index){
			type = MessageType.FRIEND_ACCEPTED;
		}else if(index == MessageType.FRIEND_REFUSED.index){
			type = MessageType.FRIEND_REFUSED;
		}else if (index == MessageType.FRIEND_DELETE.index) {
			type =  MessageType.FRIEND_DELETE;
		}else if (index == MessageType.FRIEND_DELETE.index) {
			type =  MessageType.FRIEND_DELETE;
		}else if (index == MessageType.FRIEND_FORBID.index) {
			type =  MessageType.FRIEND_FORBID;
		}
		return type ;
	}
}
