/*
 * Wraps one outgoing chat message for the retry queue and sends it through
 * ChatMessagePrivateSendHandler. The constructor stores the content with a generated local id and
 * a timestamp. getChatMessage turns these into a ChatMessage and saves image or audio bytes under
 * a file name derived from the id. send fires the request once per attempt; the callback sets the
 * CacheSenderStat that the queue polls, copies media to the returned name on success and reports
 * the result to the listener.
 */
package com.drarazo.jglh.common.taskpool;

import android.os.Looper;

import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatMessagePrivateSendHandler;
import com.drarazo.protocol.chat.ChatMessageSendListener;
import com.valnotor.codec.CompAudioPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class ChatPrivateCacheSenderEntity implements ICacheSender {

	/**
	 * The id is c_, the current millis and a five-digit number from 10000 to 99999 (nextInt(89999)
	 * + 10000).
	 */
	public static String getRandomId() {
		Random r = new Random();
		int num = r.nextInt(89999) + 10000;
		return "c_" + System.currentTimeMillis() + "_" + num;
	}

	protected class ChatSenderParams {
		public String msgid;
		public String uid;
		public String roomId;
		public int type;
		public byte[] image;
		public byte[] audio;
		public String text;
		public String to;
		public long t;
		public String speech;

		/**
		 * Called on each send attempt; existing media files are not written again, so retries
		 * reuse the first saved copy.
		 */
		public ChatMessage toChatMessage() {
			ChatMessage msg = new ChatMessage();

			// This mutates params, and send builds the message before calling sendChartMessage, so
			// the uid that is sent is "" rather than null.
			if (uid == null) {
				uid = "";
			}

			msg.setSender(UserTypeHolder.getMyUserBrief());
			msg.setId(msgid);
			msg.setRoom(roomId);

			msg.setType(type);
			msg.setT(t);
			msg.setTo(to);

			// Type 2 is an image: content and file name are both s_img_ plus the id. Any type
			// besides 0, 1 and 2 gets no content.
			if (type == 2/* 图片 */) {
				String content = "s_img_" + msgid;
				msg.setContent(content);
				String fileName = FileHolder.getDirPic(MainActivity.getInstance()) + File.separator + content;
				if (!FileHolder.isExists(new File(fileName))) {
					try {
						FileHolder.saveFile(fileName, image);
					} catch (IOException e) {

					}
				}
			} else if (type == 1/* 语音 */) {
				// Type 1 is audio: the content is the codec prefix plus the id, stored in the
				// getDirPtt directory, and speech is carried on the message.
				String content = CompAudioPlayer.versionFileIcon + msgid;

				msg.setContent(content);
				msg.setSpeech(speech);
				String fileName = FileHolder.getDirPtt(MainActivity.getInstance()) + File.separator + content;
				if (!FileHolder.isExists(new File(fileName))) {
					try {
						FileHolder.saveFile(fileName, audio);
					} catch (IOException e) {

					}
				}
			} else if (type == 0 /* 文本 */) {
				msg.setContent(text);
			}
			return msg;
		}

		public void saveImage(String fname, byte[] image_data) throws IOException {

		}
	}

	private ChatSenderParams params;

	private CacheSenderStat cacheStat;

	private ChatCacheMessageSendListener sendListener;

	private Looper looper;
	
	public ChatMessage getChatMessage() {
		if (params != null) {
			return params.toChatMessage();
		} else {
			return null;
		}
	}

	public ChatPrivateCacheSenderEntity(ChatCacheMessageSendListener sendListener, Looper looper, String uid, String roomId, int type, byte[] image, byte[] audio, String text, String to, String speech) {
		this.sendListener = sendListener;
		this.looper = looper;

		params = new ChatSenderParams();
		params.msgid = getRandomId();

		params.uid = uid;
		params.roomId = roomId;
		params.type = type;
		params.image = image;
		params.audio = audio;
		params.text = text;
		params.to = to;
		params.t = System.currentTimeMillis();
		params.speech = speech;
		cacheStat = new CacheSenderStat();
	}

	@Override
	public void send() {
		// Skips the call while a request is pending, so repeated queue passes do not send the same
		// message twice.
		if (!cacheStat.isOnGoing()) {
			
			cacheStat.onSend();
			
			// Taken before the request so both callbacks can refer to the local content name and
			// the saved file.
			final ChatMessage tempMsg = this.getChatMessage();
			new ChatMessagePrivateSendHandler(new ChatMessageSendListener() {
				@Override
				public void sendChatMessageSuccess(ChatMessage sentChat) {

					// Success state lets the queue drop this sender on its next pass.
					cacheStat.onSucc();

					// 将本地文件复制为服务器返回的文件名
					String orig_fpath = null;
					String dest_fpath = null;

					// For audio or image, the file saved under the local name, e.g.
					// s_img_c_<millis>_12345, is copied to the name in sentChat; text needs no
					// copy.
					if (tempMsg.getType() == 1/* 语音 */) {
						orig_fpath = FileHolder.getDirPtt(MainActivity.getInstance()) + File.separator + tempMsg.getContent();
						dest_fpath = FileHolder.getDirPtt(MainActivity.getInstance()) + File.separator + sentChat.getContent();
					} else if (tempMsg.getType() == 2/* 图片 */) {
						orig_fpath = FileHolder.getDirPic(MainActivity.getInstance()) + File.separator + tempMsg.getContent();
						dest_fpath = FileHolder.getDirPic(MainActivity.getInstance()) + File.separator + sentChat.getContent();
					}

					if (orig_fpath != null && dest_fpath != null) {
						FileHolder.copyFile(new File(orig_fpath), new File(dest_fpath));
					}

					sendListener.sendChatMessageSuccess(tempMsg, sentChat);

				}

				@Override
				public void sendChatMessageFailed(int errorcode) {
					
					// Failed state leads the queue to call send again later, within the shared
					// resend limit.
					cacheStat.onFailed();
					
					sendListener.sendChatMessageFailed(tempMsg, errorcode);
				}
			},looper).sendChartMessage(params.uid, params.roomId, params.type, params.image, params.audio, params.text, params.to,
					params.speech, RadioApplication.Version,RadioApplication.PTYPE_CHAT);
		}
	}

	@Override
	public CacheSenderStat getStat() {
		return cacheStat;
	}
	
}
