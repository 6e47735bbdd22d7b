/*
 * Checks the server for new chat messages each time runPerTime runs, but only while a user is
 * logged in. When the JSON reply parses into a ChatNewCome whose isRst is true, it broadcasts
 * "newChatMsgCom" through MainActivity, which ChatActivity's receiver listens for, and sets the
 * application's new-message flag. Failed requests and parse errors are ignored.
 */
package com.drarazo.jglh.chat;

import android.content.Intent;

import com.google.gson.Gson;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.taskpool.MessageReceiver;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.chat.ChatMessageNewSyncHandler;
import com.drarazo.protocol.chat.ChatNewCome;

public class ChatNewMessageReceiver extends MessageReceiver {

    public static final String TAG = ChatNewMessageReceiver.class.getSimpleName();

    private ChatNewCome mChatNewCome;
    private Gson gson = new Gson();

    public void runPerTime() {
        if (UserTypeHolder.isLogin()) {
            ChatMessageNewSyncHandler syncHandler = new ChatMessageNewSyncHandler(new CommonGeneralListener<String>() {

                @Override
                public void onSuccess(int ret, String msg, String res) {
                    try {
                        // The Gson instance is reused on every check, and mChatNewCome keeps the
                        // last parsed reply.
                        mChatNewCome = gson.fromJson(res, ChatNewCome.class);
                        if (null != mChatNewCome && mChatNewCome.isRst()) {
                            Intent mIntent = new Intent("newChatMsgCom");
                            MainActivity.getInstance().sendBroadcast(mIntent);
                            RadioApplication.getApplication().setIsNewChatMsg(true);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailed(int errorcode, String msg) {

                }
            });
            syncHandler.IsNewMessageCome(UserTypeHolder.getMyUserBrief().getUid());
        }
    }
}
