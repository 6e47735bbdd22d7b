/*
 * Static helpers for chat messages. They include list filters keyed on message id, sender uid and
 * recipient; a query that builds one latest-message entry per conversation partner; Gson
 * conversions from send results to ChatMessage; and a sender that queues outgoing messages.
 * wrapperBottomBar connects a bottom bar's callbacks to sendChatMessage, which checks login, packs
 * text or recorded audio and hands a ChatPrivateCacheSenderEntity to MainActivity's sender runner.
 * Voice length comes from a static timer started on talk start and stopped on talk stop, so only
 * one recording can be timed at a time.
 */
package com.drarazo.jglh.chat.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.gson.Gson;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.takepicture.SelectPhotoActivity;
import com.drarazo.jglh.common.taskpool.ChatCacheMessageSendListener;
import com.drarazo.jglh.common.taskpool.ChatPrivateCacheSenderEntity;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.FileUtil;
import com.drarazo.jglh.misc.SortHolder;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.persistence.IChatMessagePersistence;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatMessagePrivateResult;
import com.drarazo.protocol.chat.ChatMessgaeSendResult;
import com.drarazo.protocol.user.UserBrief;
import com.drarazo.pta.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ChatMessageUtils
{
	public final static String   HNR_TRAFFIC_ROOM = "HN0001";
	public final static String   UNROOM_ID  ="R00000";
	public final static String TAG = ChatMessageUtils.class.getSimpleName();

	public final static int INTERNAL_MESSAGE = 8192;
	public final static int HISTORY_MESSAGE  = 8193;

	public static final int SYNCHRONOUS_NEW_CHATMESSAGE_WAHT = 4096;

	/**
	 * Later messages with the same id overwrite earlier ones, so the map keeps the last occurrence
	 * of each id.
	 */
	public static Map<String, ChatMessage> getMessageMap(List<ChatMessage> chatMessages)
	{
		Map<String, ChatMessage> msgMap = new HashMap<String, ChatMessage>();
		for (ChatMessage cmsg : chatMessages)
		{
			msgMap.put(cmsg.getId(), cmsg);
		}
		return msgMap;
	}

	public static Set<String> getMessageIdSet(List<ChatMessage> chatMessages)
	{
		Set<String> idSet = new HashSet<String>();
		for (ChatMessage cmsg : chatMessages)
		{
			idSet.add(cmsg.getId());
		}
		return idSet;
	}

	/**
	 * With isExclude false it keeps messages whose id is in ids; with true it keeps those whose id
	 * is not. Input order is preserved. Example: ids {a} and list [a,b] give [a] for false and [b]
	 * for true.
	 */
	public static List<ChatMessage> getSubMessageList(List<ChatMessage> msglist, Set<String> ids, boolean isExclude)
	{
		List<ChatMessage> newlist = new ArrayList<ChatMessage>();
		for (ChatMessage cmsg : msglist)
		{
			if (!isExclude)
			{
				if (ids.contains(cmsg.getId()))
				{
					newlist.add(cmsg);
				}
			}
			else
			{
				if (!ids.contains(cmsg.getId()))
				{
					newlist.add(cmsg);
				}
			}
		}
		return newlist;
	}

	/**
	 * Keeps public messages, meaning those with a null or blank recipient.
	 */
	public static List<ChatMessage> dePersonal(List<ChatMessage> chatMessages)
	{
		List<ChatMessage> newlist = new ArrayList<ChatMessage>();
		for (ChatMessage cmsg : chatMessages)
		{
			if (cmsg.getTo() == null || cmsg.getTo().trim().length() <= 0)// 公开
				newlist.add(cmsg);
		}
		return newlist;
	}

	/**
	 * Keeps messages sent by uid or addressed to it; a message with no sender uid is dropped even
	 * if it is addressed to uid.
	 */
	public static List<ChatMessage> getMineFrTo(List<ChatMessage> chatMessages, String uid)
	{
		List<ChatMessage> newlist = new ArrayList<ChatMessage>();
		for (ChatMessage chat : chatMessages)
		{
			if (chat.getSender() != null && chat.getSender().getUid() != null)
			{
				if (chat.getSender().getUid().equals(uid) || (chat.getTo() != null && chat.getTo().equals(uid)))
					newlist.add(chat);
			}
		}
		return newlist;
	}

	/**
	 * Keeps other users' messages plus the user's own messages of type 3. With no authority it
	 * returns an empty list. Any exception, such as a message without a sender, ends the loop and
	 * returns what was collected so far.
	 */
	public static List<ChatMessage> deMine(List<ChatMessage> chatMessages)
	{
		List<ChatMessage> newlist = new ArrayList<ChatMessage>();
		try
		{
			if (RadioApplication.getAuthority() != null)
				for (ChatMessage cmsg : chatMessages)
				{
					if (!RadioApplication.getAuthority().getUid().equals(cmsg.getSender().getUid()))
					{
						newlist.add(cmsg);
					}
					else
					{
						if (cmsg.getType() == 3)
						{
							newlist.add(cmsg);
						}
					}
				}
		}
		catch (Exception e)
		{

		}
		return newlist;
	}

	/**
	 * Returns the messages of toDedu whose id does not occur in base; duplicates within toDedu
	 * itself are kept.
	 */
	public static List<ChatMessage> deDuplicate(List<ChatMessage> base, List<ChatMessage> toDedu)
	{
		List<ChatMessage> newlist = new ArrayList<ChatMessage>();
		Set<String> ids = new HashSet<String>();
		for (ChatMessage cmsg : base)
		{
			if (!ids.contains(cmsg.getId()))
				ids.add(cmsg.getId());
		}
		for (ChatMessage cmsg : toDedu)
		{
			if (!ids.contains(cmsg.getId()))
				newlist.add(cmsg);
		}
		return newlist;
	}

	/**
	 * Keeps the first message for each id, in input order.
	 */
	public static List<ChatMessage> deDuplicate(List<ChatMessage> chatMessages)
	{
		List<ChatMessage> newlist = new ArrayList<ChatMessage>();
		Set<String> ids = new HashSet<String>();
		for (ChatMessage cmsg : chatMessages)
		{
			if (!ids.contains(cmsg.getId()))
			{
				ids.add(cmsg.getId());
				newlist.add(cmsg);
			}
		}
		return newlist;
	}

	/**
	 * Drops every message whose status is 1.
	 */
	public static List<ChatMessage> delStatus(List<ChatMessage> checStatuskList)
	{
		List<ChatMessage> newlist = new ArrayList<ChatMessage>();
		for (ChatMessage cmsg : checStatuskList)
		{
			if (cmsg.getStatus() != 1)
				newlist.add(cmsg);
		}
		return newlist;
	}

	/**
	 * Like getMineFrTo applied to a partner, except that a message addressed to the partner is
	 * kept even when it has no sender.
	 */
	public static List<ChatMessage> filterPatener(List<ChatMessage> tlist, String partnerUid)
	{
		List<ChatMessage> chatList = new ArrayList<ChatMessage>();
		for (ChatMessage cm : tlist)
		{
			if ((cm.getSender() != null && cm.getSender().getUid() != null && cm.getSender().getUid().equals(partnerUid))
					|| (cm.getTo() != null && cm.getTo().equals(partnerUid)))
				chatList.add(cm);
		}
		return chatList;
	}

	/**
	 * Takes sent rows grouped by recipient and received rows grouped by sender, keyed by partner
	 * uid; where both exist, the larger t wins. Example: a message sent to B at t=5 and one
	 * received from B at t=8 leave the t=8 message for B. The values are then sorted with
	 * SortHolder.MessageSort and the order is reversed.
	 */
	public static List<ChatMessage> getSessionList(String uid)
	{
		IChatMessagePersistence icm = RadioApplication.getApplication().getChatPersistence();
		List<ChatMessage> sendMsgs = icm.getChatMessagesBySQL("select * from (select * from chatmsg where uid=? order by t asc) group by toman ",
				new String[]
				{ uid });
		List<ChatMessage> recvMsgs = icm.getChatMessagesBySQL("select * from (select * from chatmsg where toman=? order by t asc) group by uid ",
				new String[]
				{ uid });
		HashMap<String, ChatMessage> hmap = new HashMap<String, ChatMessage>();
		for (ChatMessage cm : sendMsgs)
		{
			String man = cm.getTo();
			hmap.put(man, cm);
		}
		for (ChatMessage cm : recvMsgs)
		{
			String man = cm.getSender().getUid();
			ChatMessage cm2 = hmap.get(man);
			if (cm2 == null)
			{
				hmap.put(man, cm);
			}
			else
			{
				if (cm2.getT() < cm.getT())
				{
					hmap.put(man, cm);
				}
			}
		}

		List<ChatMessage> chatList3 = new LinkedList<ChatMessage>();
		chatList3.addAll(hmap.values());
		Collections.sort(chatList3, new SortHolder.MessageSort());
		Collections.reverse(chatList3);

		return chatList3;
	}

	/**
	 * Text is sent only when non-empty, and the field is cleared afterwards. Voice uses the
	 * seconds counted between onPttStart and onPttStop rather than the audioTime argument. Images
	 * open SelectPhotoActivity with request code 133, which the fragment must handle.
	 */
	public static void wrapperBottomBar(ChatMessageBottomBar bottom_bar, final String to, final Fragment parFragment, final String roomid, final ChatCacheMessageSendListener listener)
	{
		bottom_bar.setSendMessageListener(new ChatMessageBottomBar.SendMessageListener()
		{
			public void onPttStop(int audioTime)
			{
				cacleVoiceTime();
				sendChatMessage(1, "", to, roomid, new StringBuilder(voiceTime + "").toString(), parFragment.getActivity(),
						listener);
			}

			public void onPttStart()
			{
				begianVoiceTime();
			}

			public void sendText(String text, EditText editText)
			{
				if (!StringUtils.isEmpety(text))
				{
					sendChatMessage(0, text, to, roomid, "", parFragment.getActivity(), listener);
					editText.setText("");
				}
			}

			public void sendImage()
			{
				Intent mIntentToSelectPhoto = new Intent();
				mIntentToSelectPhoto.setClass(parFragment.getActivity(), SelectPhotoActivity.class);
				parFragment.startActivityForResult(mIntentToSelectPhoto, 133);
			};
		});
	}

	/**
	 * Shared Gson instance used by every conversion below.
	 */
	public static Gson gson = new Gson();

	/**
	 * 字符的Json 转成 UserBrief
	 */
	public static UserBrief stringToUserBrief(String UserBriefByStr)
	{
		UserBrief mUserBrief = gson.fromJson(UserBriefByStr, UserBrief.class);
		return mUserBrief;
	}

	/**
	 * Mutates the given entity and returns that same object.
	 */
	public static ChatMessgaeSendResult.RstEntity SendRstResultToAddUserBrief(ChatMessgaeSendResult.RstEntity mSendRstResult, UserBrief sender, UserBrief recever)
	{
		mSendRstResult.setSender(sender);
		mSendRstResult.setReceiver(recever);
		return mSendRstResult;
	}

	public static ChatMessage SendRstResultToChatMessage(ChatMessgaeSendResult.RstEntity mSendRstResult, UserBrief sender, UserBrief recever)
	{
		// Round-trips the result through JSON so that fields with matching names copy into a new
		// ChatMessage, then sets sender and receiver on the copy.
		ChatMessage mChatMessage = gson.fromJson(gson.toJson(mSendRstResult), ChatMessage.class);
		mChatMessage.setSender(sender);
		mChatMessage.setReceiver(recever);
		return mChatMessage;
	}

	public static ChatMessage SetRstResultToChatMessage(ChatMessagePrivateResult.RstEntity mSendRstResult, UserBrief sender, UserBrief recever)
	{
		ChatMessage mChatMessage = gson.fromJson(gson.toJson(mSendRstResult), ChatMessage.class);
		mChatMessage.setSender(sender);
		mChatMessage.setReceiver(recever);
		return mChatMessage;
	}

	public static ChatMessage SendChatMessageResultToAddUserBrief(ChatMessage mChatMessage, UserBrief sender, UserBrief recever)
	{
		mChatMessage.setSender(sender);
		mChatMessage.setReceiver(recever);
		return mChatMessage;
	}

	/**
	 * Type 0 sends content as text, type 1 reads the recording cache file as audio, and type 2
	 * returns without queueing; any other type goes on with empty text and no audio. When not
	 * logged in, it shows an error toast and sends nothing.
	 */
	public static void sendChatMessage(final int type, final String content, final String to, final String roomid, final String speech, final Activity activity,
			final ChatCacheMessageSendListener listener)
	{
		if (!UserTypeHolder.isLogin())
		{
			ToastHolder.showErrorToast(R.string.error_send_fail);
			return;
		}

		String text = "";
		byte[] image = null;
		byte[] audio = null;
		switch (type)
		{
		case 0:
			text = content;
			break;
		case 1:
			audio = FileHolder.getBytesFromFile(new File(FileUtil.getRecordCacheFilePath()));
			break;
		case 2:
			return;
		}

		ChatCacheMessageSendListener listener2 = new ChatCacheMessageSendListener()
		{
			public void sendChatMessageSuccess(ChatMessage tempChat, ChatMessage sentChat)
			{
				listener.sendChatMessageSuccess(tempChat, sentChat);
			}

			public void sendChatMessageFailed(ChatMessage chat, int errorcode)
			{
				listener.sendChatMessageFailed(chat, errorcode);

			}
		};

		// The entity receives the activity's main looper along with the user's uid, the room, the
		// payload and the speech length; the runner owned by MainActivity then sends it.
		ChatPrivateCacheSenderEntity mChatPrivateCacheSenderEntity = new ChatPrivateCacheSenderEntity(listener2, activity.getMainLooper(), UserTypeHolder.getMyUserBrief().getUid(),
				roomid, type, image, audio, text, to, speech);
		MainActivity.getInstance().getMessageSenderRunner().addCacheSender(mChatPrivateCacheSenderEntity);
	}

	private static TimerTask taskVoice; // 计算语音时间
	private static Timer timerVoice;
	private static int voiceTime = 0;

	/**
	 * Resets the count and adds one each second after a 1 s delay, so a 3.4 s press gives 3 and a
	 * press under 1 s gives 0. The timer thread is a daemon.
	 */
	public static void begianVoiceTime()
	{
		timerVoice = new Timer(true);
		taskVoice = new TimerTask()
		{
			public void run()
			{
				voiceTime++;
			}
		};
		voiceTime = 0;
		timerVoice.schedule(taskVoice, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
	}

	/**
	 * Stops counting but leaves voiceTime unchanged, so onPttStop can read it right afterwards.
	 */
	private static void cacleVoiceTime()
	{
		if (taskVoice != null)
		{
			taskVoice.cancel();
		}
		if (timerVoice != null)
		{
			timerVoice.cancel();
		}
		timerVoice = null;
		taskVoice = null;
	}

	public static int ImageWth = 480;
	public static int ImageHei = 800;
	public static int ImageQui = 100;
	
}
