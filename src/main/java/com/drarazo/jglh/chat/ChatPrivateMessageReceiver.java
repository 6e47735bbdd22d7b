/*
 * Keeps a one-to-one chat with a single partner in step with the server and the local message
 * store. Three request paths (runPerTime, loadMoreHist through fillHistoryChat, and
 * getPirChatMsgFromSer) ask ChatMessagePrivateSyncHandler for messages. Their callbacks parse the
 * JSON reply with Gson and post the entity list to sychronousHandler as what 8192 (newest
 * messages) or 8193 (history). The handler turns each entity into a ChatMessage with sender and
 * recipient set, saves the batch and broadcasts SYNCHRONOUS_NEW_CHATMESSAGE_WAHT with the list, or
 * SYNCHRONOUS_NEW_CHATMESSAGE_EMPTY. pullTime and fillhistTime carry the timestamps reached so far
 * between requests.
 */
package com.drarazo.jglh.chat;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.common.ChatMessageUtils;
import com.drarazo.jglh.common.taskpool.MessageReceiver;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.persistence.IChatMessagePersistence;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatMessagePrivateResult;
import com.drarazo.protocol.chat.ChatMessagePrivateResult.RstEntity;
import com.drarazo.protocol.chat.ChatMessagePrivateSyncHandler;
import com.drarazo.protocol.user.UserBrief;

import java.util.ArrayList;
import java.util.List;

public class ChatPrivateMessageReceiver extends MessageReceiver {
	
	/** 这是用于同步新生成的ChatMessage */
	public static final int SYNCHRONOUS_NEW_CHATMESSAGE_WAHT = 4096;

	/** 同步返回的结果已填充了历史消息的最小时间  */
	public static final int SYNCHRONOUS_NEW_CHATMESSAGE_HISTORY_WAHT = 4097;
	/** 同步返回的结果为空 */
	public static final int SYNCHRONOUS_NEW_CHATMESSAGE_EMPTY = 4098;
	public final static String TAG = ChatPrivateMessageReceiver.class .getSimpleName();

	/**
	 * Page size for the periodic sync; being static, it is shared by every instance.
	 */
	private static int LAST_MAX_CHAT_COUNT = 20;

	private IChatMessagePersistence chatPersistence;

	/**
	 * Timestamp sent with each history request; it starts at construction time and moves to the
	 * last message of each non-empty history batch.
	 */
	private long fillhistTime = System.currentTimeMillis();
	/**
	 * Threshold used by fillHistoryChat; each loadMoreHist raises it by 20, so after the first
	 * call a fetch happens only while fewer than 40 messages are stored.
	 */
	private int max_chat_count = 20;
	protected Gson gson = new Gson();
	/**对方ID */
	private String mReceverID;
	@Override
	public void runPerTime() {
		// The store is looked up again if still null, as every entry point here does before using
		// it.
		if (chatPersistence == null) {
			chatPersistence = RadioApplication.getApplication().getChatPersistence();
		}
		// Nothing is requested while logged out, since the request needs the logged-in user's uid.
		if(UserTypeHolder.isLogin()){
			ChatMessagePrivateSyncHandler syncHandler = new ChatMessagePrivateSyncHandler(new CommonGeneralListener<String>() {
				@Override
				public void onSuccess(int ret, String msg, String res) {
					try {
						// Parse errors and a null result throw inside the try and are swallowed,
						// and onFailed is empty, so in those cases nothing is broadcast.
						ChatMessagePrivateResult mChatMessageResult = gson.fromJson(res, ChatMessagePrivateResult.class);
						Message mmsg = new Message();
						// 8192 routes the reply to the branch that advances pullTime.
						mmsg.what = 8192;
						mmsg.obj = mChatMessageResult.getRst();
						sychronousHandler.sendMessage(mmsg);
					} catch (Exception e) {
					}
				}
				@Override
				public void onFailed(int errorcode, String msg) {
				}
			});
			
			// Asks for messages from pullTime, passing 1 where history fetches pass 0.
			syncHandler.getPrivateChatMessageList(UserTypeHolder.getMyUserBrief().getUid(),
					"R00000", pullTime, 1, LAST_MAX_CHAT_COUNT,mReceverID);
		}
	}
	/**
	 * Built in the constructor without a Looper argument, so its callback runs on the constructing
	 * thread's Looper; the network callbacks only post to it.
	 */
	Handler sychronousHandler;
	/**
	 * @param receverID 对方ID
	 * @param senderUbf 发送方
	 * @param receverUbf 接收方
	 * */
	public ChatPrivateMessageReceiver(String receverID,final UserBrief senderUbf,final UserBrief receverUbf) {
		this.mReceverID=receverID;
		// The first periodic sync asks for messages from the moment of construction.
		pullTime = System.currentTimeMillis();
		chatPersistence = RadioApplication.getApplication().getChatPersistence();
		sychronousHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 8192) {//获取最近的消息
					List<RstEntity> messagesRstEntity = (List<RstEntity>) msg.obj;
					List<ChatMessage> messagesChatMessage = new ArrayList<ChatMessage>();
					if (UserTypeHolder.isLogin()) {
						if (messagesRstEntity != null && messagesRstEntity.size() > 0) {
							for (RstEntity chat : messagesRstEntity) {
								// pullTime is raised to the largest t in the batch; for t values
								// 100, 250 and 180 it ends at 250, and the next runPerTime starts
								// there.
								if (pullTime < chat.getT()) {
									pullTime = chat.getT();
								}
								ChatMessage tempChatMessage = ChatMessageUtils.SetRstResultToChatMessage(chat,senderUbf,receverUbf);
								// An entity whose sender is not senderUbf is converted again with
								// the two briefs swapped and addressed to senderUbf; otherwise it
								// is addressed to receverUbf.
								if(!chat.getSenderId().equals(senderUbf.getUid())){
									tempChatMessage=ChatMessageUtils.SetRstResultToChatMessage(chat,receverUbf,senderUbf);
									tempChatMessage.setTo(senderUbf.getUid());
								}else{
									tempChatMessage.setTo(receverUbf.getUid());
								}
								
								messagesChatMessage.add(tempChatMessage);
							}
							if (chatPersistence == null) {
								chatPersistence = RadioApplication.getApplication().getChatPersistence();
							}
							chatPersistence.saveChatMessages(messagesChatMessage);
							Message tmsg = new Message();
							tmsg.what = SYNCHRONOUS_NEW_CHATMESSAGE_WAHT;
							tmsg.obj = messagesChatMessage;
							broadCastMessage(tmsg);
						}else{//同步的信息为空，说明没有最新的聊天纪录
							// A null or empty list broadcasts EMPTY with no obj; while logged out
							// neither message is broadcast.
							Message tmsg = new Message();
							tmsg.what = SYNCHRONOUS_NEW_CHATMESSAGE_EMPTY;
							broadCastMessage(tmsg);
						}
					}
					
				}else if(msg.what == 8193){//同步后收到的信息，当数据库为空或库里纪录不够一个界面显示时，会发送同步请求。
					List<RstEntity> messagesRstEntity = (List<RstEntity>) msg.obj;
					List<ChatMessage> messagesChatMessage = new ArrayList<ChatMessage>();
					if (UserTypeHolder.isLogin()) {
						if (messagesRstEntity != null && messagesRstEntity.size() > 0) {
							for (RstEntity chat : messagesRstEntity) {
								ChatMessage tempChatMessage = ChatMessageUtils.SetRstResultToChatMessage(chat,senderUbf,receverUbf);
								if(!chat.getSenderId().equals(senderUbf.getUid())){
									tempChatMessage=ChatMessageUtils.SetRstResultToChatMessage(chat,receverUbf,senderUbf);
									tempChatMessage.setTo(senderUbf.getUid());
								}else{
									tempChatMessage.setTo(receverUbf.getUid());
								}
								messagesChatMessage.add(tempChatMessage);
							}
							if (chatPersistence == null) {
								chatPersistence = RadioApplication.getApplication().getChatPersistence();
							}
							if(messagesChatMessage.size()>0){
								// Takes t from the last message in the order the server returned
								// them; if the list ends at t=500, the next history request starts
								// from 500.
								fillhistTime = messagesChatMessage.get(messagesChatMessage.size()-1).getT();
							}
							chatPersistence.saveChatMessages(messagesChatMessage);
							
							Message tmsg = new Message();
							tmsg.what = SYNCHRONOUS_NEW_CHATMESSAGE_WAHT;
							tmsg.obj = messagesChatMessage;
							broadCastMessage(tmsg);
						}else{//同步的信息为空，说明没有最新的聊天纪录
							Message tmsg = new Message();
							tmsg.what = SYNCHRONOUS_NEW_CHATMESSAGE_EMPTY;
							broadCastMessage(tmsg);
						}
					}
				}
				// Returning false lets the Handler's own handleMessage run too, which this plain
				// Handler leaves empty.
				return false;
			}
		});
	}

	/** 翻到更多的聊天记录 */
	public void loadMoreHist (){
		// The threshold grows before the check, so it grows even when no fetch follows.
		max_chat_count+=20;
		ChatMessagePrivateSyncHandler syncHandler2  = new ChatMessagePrivateSyncHandler(new CommonGeneralListener<String>() {
			@Override
			public void onSuccess(int ret, String msg, String res) {
				try {
					ChatMessagePrivateResult mChatMessageResult = gson.fromJson(res, ChatMessagePrivateResult.class);
					Message mmsg = new Message();
					// 8193 routes the reply to the history branch, which moves fillhistTime.
					mmsg.what = 8193;
					mmsg.obj = mChatMessageResult.getRst();
					sychronousHandler.sendMessage(mmsg);
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailed(int errorcode, String msg) {
			}
		});
		fillHistoryChat(syncHandler2,UserTypeHolder.getMyUserBrief().getUid());
	}
	/** 向服务器拉取聊天纪录，来 
	 * 加满界面，
	 * @param syncHandler 向服务器拉取聊天纪录的Handler
	 * @param uid 当前用户ID*/
	public boolean fillHistoryChat(ChatMessagePrivateSyncHandler syncHandler,String uid) {
		boolean z=false;
		if (chatPersistence == null) {
			chatPersistence = RadioApplication.getApplication().getChatPersistence();
		}
		// Counts stored messages exchanged between uid and the partner of this conversation.
		List<ChatMessage> flist = chatPersistence.getChatMessagesBySQL(
				"select * from chatmsg where (toman=? and uid=?) or (toman=? and uid=?) order by t desc", 
				new String[] {uid, mReceverID, mReceverID, uid});
		// Fetches 20 messages from fillhistTime only when fewer than max_chat_count are stored,
		// and returns true when it sends that request; with 35 stored and a threshold of 40 it
		// fetches, with 45 stored it returns false.
		if (flist.size() < max_chat_count) {
			syncHandler.getPrivateChatMessageList(uid, "R00000", fillhistTime, 0, 20,mReceverID);
			z=true;
		}
		return z;
	}

	 /**
	  * Fetches with a count, flag and time chosen by the caller; the reply goes through the 8192
	  * branch, so it also advances pullTime and is broadcast like a periodic sync.
	  */
	 public void getPirChatMsgFromSer(int chatNum,final int getOrg,long getTime) {
		 
			if (chatPersistence == null) {
				chatPersistence = RadioApplication.getApplication().getChatPersistence();
			}
			if(UserTypeHolder.isLogin()){
				ChatMessagePrivateSyncHandler syncHandler = new ChatMessagePrivateSyncHandler(new CommonGeneralListener<String>() {
						@Override
						public void onSuccess(int ret, String msg, String res) {
							try {
								ChatMessagePrivateResult mChatMessageResult = gson.fromJson(res, ChatMessagePrivateResult.class);
								Message mmsg = new Message();
								mmsg.what = 8192;
								mmsg.obj = mChatMessageResult.getRst();
								sychronousHandler.sendMessage(mmsg);
							} catch (Exception e) {
							}
						}
						@Override
						public void onFailed(int errorcode, String msg) {
						}
					});
				syncHandler.getPrivateChatMessageList(UserTypeHolder.getMyUserBrief().getUid(), "R00000", getTime, getOrg, chatNum,mReceverID);
			}
			
	}
}
