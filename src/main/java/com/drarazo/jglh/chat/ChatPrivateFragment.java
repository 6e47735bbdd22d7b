/*
 * Hosts a private chat with one partner as a full-screen dialog, reading its arguments in
 * onCreateView and then wiring the view, the message receiver and the send bar. Messages are first
 * read from the local chatmsg table, newest first, and reversed into time order. The server is
 * asked for more history when the database holds fewer rows than requested. Sends run through the
 * main activity's sender runner and post their results to the updataList handler, which appends or
 * removes list rows. On destroy the fragment unregisters its receiver and broadcasts, under its
 * two action strings, what was read or sent.
 */
package com.drarazo.jglh.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.adapter.ChatPrivateListAdapter;
import com.drarazo.jglh.chat.common.ChatCommonHelper;
import com.drarazo.jglh.chat.common.ChatMessageBottomBar;
import com.drarazo.jglh.chat.common.ChatMessageUtils;
import com.drarazo.jglh.common.image.ImageBrowserHolder;
import com.drarazo.jglh.common.image.ImageCompressUtil;
import com.drarazo.jglh.common.taskpool.ChatCacheMessageSendListener;
import com.drarazo.jglh.common.taskpool.ChatPrivateCacheSenderEntity;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.FileUtil;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.persistence.IChatMessagePersistence;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatMessageSessionDeReSyncHandler;
import com.drarazo.protocol.user.UserBrief;
import com.drarazo.pta.R;
import com.valnotor.codec.CompAudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatPrivateFragment extends DialogFragment {
	/**
	 * Request code that onActivityResult expects from the photo picker; a result for any other
	 * code is ignored.
	 */
	public final static int FIRST_REQUEST_CODE = 133;	
	
	// 同步新发送的消息成功，处理返回结果
	public final static int SYNCHRONOUS_NEW_SENDMESSAGE_SUCCESS = 0x1003;
    
	public final static int SYNCHRONOUS_NEW_SENDMESSAGE_FAILE = 0x1004;

	
	
	static final String TAG = ChatPrivateFragment.class.getSimpleName();

	/**
	 * Upper bound on rows read from the database. It is static, so an increase made by
	 * pull-to-refresh stays in force for later instances in the same process.
	 */
	static int MAX_MESSAGE_COUNT = 20;
	

	
	//起一个动态注册的广播接收器来更新
	public static String CHATPRIVATESEDN="private_chat_send";
	public static String CHATPRIVATEREAD="private_chat_read";
	
	private AsyncTask<Object, Object, Boolean> curTask;

	/**
	 * Rows last read from the database; sendChatMessage's failure callback searches this list to
	 * find the index it asks updataList to remove.
	 */
	private List<ChatMessage> mChatPrivateList = new ArrayList<ChatMessage>();

	private SwipeRefreshLayout swipeLayout;

	private ListView listView;
	private ChatPrivateListAdapter listAdapter;
	
	private ChatMessageBottomBar bottom_bar;	
	
	private ImageButton btn_back;
	private TextView mTitle;
	private String partnerUid;
	private UserBrief mSenderPri;
	private UserBrief mReceverPri;

	/**
	 * Recipient uid handed to the bottom bar and to image sends; onCreateView sets it to
	 * partnerUid.
	 */
	private String toman = "";
	
	/**
	 * Created in startSyncMessage on the thread that calls it, so messages posted here from the
	 * send worker thread are handled there before they touch the adapter.
	 */
	private  Handler updataList;
	private  Boolean mHasUnRead=false;//是否有未读消息
	/**
	 * Set once a message is sent or one arrives, and read by onDestroy to decide which broadcasts
	 * to send.
	 */
	private  Boolean mIsSendNewPrivate=false;//是否发送新的chatprivate
	private  Boolean mIsFromChat=false;//是否从会话进入
	private Gson gson=new Gson();
	
	
	private ChatPrivateMessageReceiver mChatPrivateMessageReceiver;
	/**
	 * Packs the partner uid, partner profile and the two flags into arguments, so onCreateView can
	 * read them back under the same keys.
	 */
	public static ChatPrivateFragment newInstance(String parterid,UserBrief mUserBrief ,Boolean hasUnRead,Boolean mIsFromChat) {
		 ChatPrivateFragment f = new  ChatPrivateFragment();
		 Bundle args = new Bundle();
		 args.putString("parterid", parterid);
		 args.putSerializable("receverEntrybyUserBrief", mUserBrief);
		 args.putBoolean("hasUnRead",hasUnRead);
		 args.putBoolean("mIsFromChat",mIsFromChat);
		 f.setArguments(args);
		 return f;
	} 
	
	
	public void setUpdateListener(UpdateListener updListener) {
		this.updListener = updListener;
	}

	private UpdateListener updListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// setStyle takes effect only if it is called before the dialog is built, which is why it
		// comes before super.onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog_1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
		// is shown, so the bottom bar stays above it.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getDialog().getWindow().setWindowAnimations(R.style.animate_dialog_right_left);
		View view = inflater.inflate(R.layout.view_common_refresh_list_chat, container, false);
		// With no arguments the partner uid becomes an empty string, the profile becomes null and
		// both flags become false.
		partnerUid = getArguments() != null ? getArguments().getString("parterid")
				: "";
		mReceverPri=(UserBrief) (getArguments() != null ?getArguments().getSerializable("receverEntrybyUserBrief"):null);
		mHasUnRead=getArguments() != null ?getArguments().getBoolean("hasUnRead",false):false;
		mIsFromChat=getArguments() != null ?getArguments().getBoolean("mIsFromChat",false):false;
		mSenderPri=UserTypeHolder.getMyUserBrief();
		toman=partnerUid;
		
		initView(view);
		initDate();
		// Must follow initDate, which creates the receiver this registers with. startSyncMessage
		// calls updListener only when one has been set.
		startSyncMessage();
		return view;
	}

	private void initView(View view) {
		bottom_bar = (ChatMessageBottomBar) view.findViewById(R.id.bottom_bar);
		listView = (ListView) view.findViewById(R.id.interactive_listView);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		mTitle = (TextView) view.findViewById(R.id.title_bar);
	}

	@SuppressWarnings("deprecation")
	private void initDate() {
		 mIsSendNewPrivate=false;//是否发送新的chatprivate
		 // One receiver per fragment, scoped to this partner; startSyncMessage later registers a
		 // handler with it, and onDestroy stops it.
		 mChatPrivateMessageReceiver = new ChatPrivateMessageReceiver(partnerUid,mSenderPri,mReceverPri);
		 mChatPrivateMessageReceiver.start();
		// The bottom bar's own sends report back here: a success appends the server's message and
		// marks that something was sent.
		ChatMessageUtils.wrapperBottomBar(bottom_bar, toman,this, "R00000", new ChatCacheMessageSendListener() {
			@Override
			public void sendChatMessageSuccess(ChatMessage tempChat,ChatMessage sentChat) {
				ChatMessageUtils.SendChatMessageResultToAddUserBrief(sentChat,mSenderPri,mReceverPri);
			    listAdapter.append(sentChat) ;
			    mIsSendNewPrivate=true;
			}

			@Override
			public void sendChatMessageFailed(ChatMessage tempChat, int errorcode) {
				ToastHolder.showErrorToast("发送失败，请重试");
			}
		});
		// Falls back to a fixed title when there is no partner profile or its name is empty.
		if(mReceverPri!=null&&mReceverPri.getName().length()>0){
			mTitle.setText(mReceverPri.getName().toString());
		}else{
			mTitle.setText("私信");
		}
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatPrivateFragment.this.dismiss();// 关闭fragment
			}
		});
		listAdapter = new ChatPrivateListAdapter(MainActivity.getInstance(),
				new ChatPrivateListAdapter.OutController() {
					@Override
					public void browserUseInfo(ChatMessage chatMessage) {
						if(chatMessage.getSender()!=null){
							ChatCommonHelper.getInstance().showUserDetail(chatMessage.getSender(), getActivity());
						}else{
				    		ToastHolder.showErrorToast("无发送者信息");
						}
					}

					@Override
					public void browserImage(String url) {
						ImageBrowserHolder.toBrowserDialog(getChildFragmentManager(), url);
					}
		});

		listView.setAdapter(listAdapter);
		// Returning false lets the list still scroll and handle the touch after the keyboard is
		// hidden.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtil.hide_keyboard_from(getActivity(), listView);
				return false;
			}
		});

		// Pull-to-refresh raises the row limit by 20 and reloads in history mode.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						updateMyChatListAdapter(true,true);
					}
				});
		// The database read must come after listAdapter is created, because refushListViewByDb
		// hands its list to that adapter.
		refushListViewByDb(true);
		if(mHasUnRead){
			// With unread messages, the session is reported to the server under this room, user
			// pair and type; both callbacks of the report are empty.
			setSessionReadOrDel(partnerUid,145);//设置已读
		}
		toBottom();
	}
	
	
	/**
	 * Replaces the cached rows with a fresh database read. With isGet set and no local rows, it
	 * reloads in history mode without raising the limit, and because 0 rows is below the limit,
	 * that asks the server for history.
	 */
	private void refushListViewByDb(Boolean isGet) {
		mChatPrivateList.clear();
		mChatPrivateList.addAll(getPrivateChatList());
		listAdapter.setList(mChatPrivateList,isGet);
		if ((mChatPrivateList == null || mChatPrivateList.size() <= 0) && isGet) {
			updateMyChatListAdapter(false,true);
		}
		if(mHasUnRead){
			// Pulls the newest 20 private messages from the server, counting back from the current
			// time.
			mChatPrivateMessageReceiver.getPirChatMsgFromSer(20,0,System.currentTimeMillis());//从服务器拉取最新私信
		}
	}
	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (bottom_bar != null) {
			bottom_bar.setParFragment(this);
			bottom_bar.initUI();
			bottom_bar.authority(UserTypeHolder.isLogin());;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
	    // Stops any voice message still playing, since it does not stop with the view.
	    CompAudioPlayer.getInstance().stop();
	    if(mChatPrivateMessageReceiver!=null){
	    	// The receiver is unregistered under the same TAG used in startSyncMessage, then
	    	// stopped and dropped.
	    	mChatPrivateMessageReceiver.removeMessageReceiver(TAG);
	    	mChatPrivateMessageReceiver.stop();
	    	mChatPrivateMessageReceiver = null;  
	    }
	    if(mIsSendNewPrivate){
			Intent mIntent = new Intent();  
			mIntent.setAction(CHATPRIVATESEDN);   
			Bundle bundle=new Bundle();
			// The adapter's last item, as JSON, is sent as the newest message of this conversation
			// together with the partner uid.
			bundle.putString("LastChatMessage",gson.toJson(listAdapter.getItem(listAdapter.getCount()-1)));//存入最后数据
			bundle.putString("partnerUid",partnerUid);
			mIntent.putExtras(bundle);
			MainActivity.getInstance().sendBroadcast(mIntent); 
	    }
	    if(mHasUnRead||mIsSendNewPrivate){
			Intent mIntent = new Intent();  
			mIntent.setAction(CHATPRIVATEREAD);   
			Bundle bundle=new Bundle();
			bundle.putString("partnerUid",partnerUid);
			mIntent.putExtras(bundle);
			MainActivity.getInstance().sendBroadcast(mIntent); 
		}
		// Only when the screen was opened from a session and something was sent does the
		// application flag that its session list must sync again.
		if(mIsFromChat&&mIsSendNewPrivate){//从同步会话跟进
			 RadioApplication.getApplication().setIsAddChatSession(true);;//同步执行一次同步会话
		}
		super.onDestroy();
	}

	public String getPartnerUid() {
		return partnerUid;
	}

	public void setPartnerUid(String partnerUid) {
		this.partnerUid = partnerUid;
	}


	/**
	 * Reads up to MAX_MESSAGE_COUNT messages exchanged between the current user and partnerUid.
	 * With no partner it reads every message the user sent or received. Rows come back newest
	 * first and are reversed, so with a limit of 20 and 35 rows stored, the newest 20 are shown
	 * oldest at the top.
	 */
	protected List<ChatMessage> getPrivateChatList() {
		int countToRead = MAX_MESSAGE_COUNT;
        String myuid = UserTypeHolder.getMyUserBrief().getUid();
		String sqlBase = "SELECT * FROM chatmsg WHERE ( ( uid NOT NULL AND uid <> '' AND toman =?) OR ( toman NOT NULL AND toman <> '' AND uid =?) ) ";
		String[] params = new String[]{myuid, myuid};;
		if (partnerUid != null) {
			sqlBase =  "SELECT * FROM chatmsg WHERE ( ( uid NOT NULL AND uid =? AND toman =?) OR ( toman NOT NULL AND toman =? AND uid =?) ) ";
			params = new String[]{partnerUid, myuid, partnerUid, myuid};
		}
		IChatMessagePersistence chatPersistence = RadioApplication.getApplication().getChatPersistence();
		List<ChatMessage> chatList = chatPersistence.getChatMessagesBySQL(sqlBase + " ORDER BY t DESC limit 0, " + countToRead, params);
		Collections.reverse(chatList);

		return chatList;
	}

	/**
	 * With isIncr the limit grows first, say from 20 to 40. The query then runs on a background
	 * task, and its result is posted to a handler made on the calling thread.
	 */
	protected void updateMyChatListAdapter(boolean isIncr,final boolean isMoreHistory) {
		if (isIncr) {
			MAX_MESSAGE_COUNT += 20;

		}
		final Handler handler = new Handler();
		curTask = new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... arg0) {
				final List<ChatMessage> chatList = getPrivateChatList();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A result that fills the limit, or any reload outside history mode, goes
						// straight to the adapter. If the database held only 30 of 40 rows, the
						// receiver is asked to load more history instead.
						if (chatList.size() >= MAX_MESSAGE_COUNT|| !isMoreHistory) {
							checkAndFragUpdateUI(chatList);
						} else if (mChatPrivateMessageReceiver != null) {
							mChatPrivateMessageReceiver.loadMoreHist();//加载更多
						}
					}
				});
				return true;
			}
		};
		curTask.execute();
	}

	private void checkAndFragUpdateUI(List<ChatMessage> chatList) {
		if (listAdapter != null) {
			listAdapter.refresh(chatList);
		}

	}

	@SuppressLint("HandlerLeak")
	public void startSyncMessage() {
		// The listener gets id "0" and index 0 as soon as syncing starts, before any message
		// arrives.
		if (updListener != null) {
			updListener.onUpdate("0" ,0);
		}

		Handler chatMessageHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// A new incoming message reloads at the current limit without growing it, and
				// marks the session as changed so onDestroy broadcasts.
				if (msg.what == 4096 ) {// 收到新消息
					if (UserTypeHolder.isLogin() ) {
						updateMyChatListAdapter(false,false);
						mIsSendNewPrivate=true;
					}
				}
				int what=msg.what;
				// Both handlers stop the refresh spinner for every message they get, whatever its
				// type.
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
				}
				return false;
			}
		});
		updataList=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
				}
				if(msg.what==SYNCHRONOUS_NEW_SENDMESSAGE_SUCCESS){
					listAdapter.append((ChatMessage)msg.obj); ;
				}
			    if(msg.what==SYNCHRONOUS_NEW_SENDMESSAGE_FAILE){
			    	// msg.obj holds the row index found in mChatPrivateList by the failure
			    	// callback in sendChatMessage.
			    	listAdapter.remove((Integer)msg.obj);;//移除条目,重新调整
              }					
				return false;
			}
		});

		mChatPrivateMessageReceiver.addMessageReceiver(TAG, chatMessageHandler);

	}

	@SuppressWarnings("unused")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {

			// Both gallery and camera results, the latter marked by result code 1001, lead to an
			// image send; any exception while reading the extras is ignored.
			if (requestCode == FIRST_REQUEST_CODE && resultCode == getActivity().RESULT_OK) {
				if (data != null) {
					String f_actPath = data.getExtras().getString("SelectPhotoPath");
					setUserPortrait(f_actPath);
				}
			} else if (requestCode == FIRST_REQUEST_CODE && resultCode == 1001) {
				if (data != null) {
					String f_actPaht = data.getExtras().getString("SelectPhotoPathCam");
					setUserPortrait(f_actPaht);
				}
			}
		} catch (Exception e) {

		}

	}
	
	
	private void setSessionReadOrDel(String receUid, int type) {
		ChatMessageSessionDeReSyncHandler mChatMessageSessionDeReSyncHandler=new ChatMessageSessionDeReSyncHandler(new CommonGeneralListener<String>() {
			@Override
			public void onSuccess(int ret, String msg, String result) {
			}
			@Override
			public void onFailed(int errorcode, String msg) {
			}
		});	
		mChatMessageSessionDeReSyncHandler.setSessionReadOrDel("R00000",UserTypeHolder.getMyUserBrief().getUid(),receUid,type);

	}
	
	
	
	/**
	 * Sends the image at path as a chat message on a new thread, because compressing it runs
	 * inside sendChatMessage.
	 */
	protected void setUserPortrait(String path) {
		SendMessageThread m=new SendMessageThread(path);
		new Thread(m).start();
	}

	/**
	 * Type 0 sends content as text, 1 sends the bytes of the cached recording, and 2 compresses
	 * the image at content to the chat size and quality. If compression throws, nothing is sent
	 * and no message is shown.
	 */
	private void sendChatMessage(int type, String content, String to,String roomid,String speech,Activity activity) {
		if (!UserTypeHolder.isLogin()) {
			ToastHolder.showErrorToast(R.string.error_send_fail);
			return;
		}
		String text = "";
		byte[] image = null;
		byte[] audio = null;
		switch (type) {
		case 0:
			text = content;
			break;
		case 1:
			File srcFile = new File(FileUtil.getRecordCacheFilePath());
			audio = FileHolder.getBytesFromFile(srcFile);
			break;
		case 2:
			try {
				Bitmap bmp = ImageCompressUtil.compressBySize(content, ChatMessageUtils.ImageWth,ChatMessageUtils.ImageHei);
				image = ImageCompressUtil.Bitmap2Bytes(bmp, ChatMessageUtils.ImageQui);
			} catch (Exception e) {
				return;
			}
			break;
		default:
			break;
		}
		// On success the temporary id of the placeholder row is replaced by the server id. On
		// failure each matching index in mChatPrivateList is posted to updataList for removal.
		ChatCacheMessageSendListener listener2 = new ChatCacheMessageSendListener() {
			@Override
			public void sendChatMessageSuccess(ChatMessage tempChat,ChatMessage sentChat) {
				for (ChatMessage cmsg : listAdapter.getChatMessages()) {
					if (cmsg.getId().equals(tempChat.getId())) {
						cmsg.setId(sentChat.getId());
					}
				}
			}
			@Override
			public void sendChatMessageFailed(ChatMessage chat, int errorcode) {
				for(int i=0;i<mChatPrivateList.size();i++){
					if(mChatPrivateList.get(i).getId().equals(chat.getId())){
						Message message=new Message();
						message.what=SYNCHRONOUS_NEW_SENDMESSAGE_FAILE;
						message.obj=i;
						updataList.sendMessage(message);
					}
				}
			}
		};
		// The entity builds a temporary message and uses the activity's main looper for its
		// callbacks; it is queued on the main activity's sender runner.
		ChatPrivateCacheSenderEntity mChatPrivateCacheSenderEntity = new ChatPrivateCacheSenderEntity(listener2,activity.getMainLooper(), UserTypeHolder.getMyUserBrief().getUid(), roomid, type, image, audio,text, to,speech);
		MainActivity.getInstance().getMessageSenderRunner().addCacheSender(mChatPrivateCacheSenderEntity);
		ChatMessage tempMsg=mChatPrivateCacheSenderEntity.getChatMessage();
		ChatMessageUtils.SendChatMessageResultToAddUserBrief(tempMsg,mSenderPri,mReceverPri);
		// The temporary message is appended at once through updataList, so the row shows before
		// the server replies.
		Message message=new Message();
		message.what=SYNCHRONOUS_NEW_SENDMESSAGE_SUCCESS;
		message.obj=tempMsg;
		updataList.sendMessage(message);
	}

	public  void toBottom()  {  
	    try {  
			listView.setSelection(listView.getBottom());
	        // Selecting position getCount(), one past the last row, scrolls to the end of the
	        // list; any exception is ignored.
	        listView.setSelection( listAdapter.getCount() );  
	    } catch (Exception e) {  
	    }  
	}  
	/**
	 * Runs the image send off the main thread, as a type 2 message to toman in the same room the
	 * bottom bar uses.
	 */
	class SendMessageThread implements Runnable {  
		 private String path;
		 
		 public  SendMessageThread(String tpath){
			 this.path=tpath;
		 }
         @Override
         public void run(){
             sendChatMessage(2, path,toman,"R00000","",getActivity());//发送图片消息
          }
       
    } 

	
	
	
	/**
	 * Callback set through setUpdateListener; startSyncMessage calls it once, with id "0" and
	 * index 0.
	 */
	public interface UpdateListener {
		void onUpdate(String id, int index);
	}


}
