/*
 * Chat input bar that switches between a text row and a hold-to-talk button, and forwards user
 * actions to a SendMessageListener. The host calls setParFragment and then initUI, which inflates
 * the layout, wires the emoji panel to the text field and hands the talk button to
 * SlingRecordHelper. authority then chooses between showing the message row and showing a login
 * button. A text watcher shows the send button while the field holds text and shows the mode
 * toggle when the field is empty. The toggle button's tag records which mode a click switches to,
 * and togger, toggerToEdit and the emoji handler keep that tag, its icon and the visibility of the
 * field and talk button in step.
 */
package com.drarazo.jglh.chat.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drarazo.jglh.chat.emoji.EmojiControl2;
import com.drarazo.jglh.chat.emoji.EmojiLayout;
import com.drarazo.jglh.common.audio.RecordDialogFragment;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.widget.SlingRecordHelper;
import com.drarazo.pta.R;

public class ChatMessageBottomBar2 extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Tag values for the toggle button: TOGGER_PTT means a click switches to voice input, and
	 * TOGGER_KEY means a click switches back to the keyboard.
	 */
	private final int TOGGER_KEY = 1;
	private final int TOGGER_PTT = 2;

	private EmojiControl2 emojiControl;

	private ImageButton img_ibtn;
	private ImageButton emoji_btn;
	private ImageButton key_ptt_togger_ibtn;

	private ImageButton btn_send;
	private EditText txt_edit;
	private Button send_ptt_btn;

	/**
	 * Set by setParFragment; initUI inflates into this activity, and the login redirects use it.
	 */
	private FragmentActivity parFragmentActivity;
	private View chat_message_ll;
	private Button chat_login;
	/**
	 * Parent view passed to both EmojiControl2 and SlingRecordHelper.
	 */
	private View mParView;
	public EditText getTxt_edit()
	{
		return txt_edit;
	}
	private ProgressBar mWarNewmeg;
	private SendMessageListener sendMessageListener;
	public void setProgressBar(ProgressBar warNewmeg)
	{
		this.mWarNewmeg=warNewmeg;
	}
	private ImageButton mSendPrizeBtn;
	public void setPrizeBtn(ImageButton SendPrizeBtn)
	{
		this.mSendPrizeBtn=SendPrizeBtn;
	}
	public ChatMessageBottomBar2(Context context)
	{
		this(context, null);
	}
	
	public void setParFragment(FragmentActivity parActivity,View parView)
	{
		mParView=parView;
		parFragmentActivity=parActivity;
	}

	/**
	 * Every callback has an empty default body, so a host overrides only the events it needs;
	 * sendText also receives the field so the host can clear it.
	 */
	public static abstract class SendMessageListener
	{
		public void sendText(String msgTxt, final EditText txt_edit)
		{

		};

		public void sendImage()
		{

		};

		public void onPttStart()
		{
		};

		public void onPttStop(int audioTime)
		{
		};
	}

	/**
	 * Inflates the bar into this layout and looks up its children, so it must run before any other
	 * method touches them; initUI calls it. The toggle starts tagged TOGGER_PTT, which is keyboard
	 * mode.
	 */
	private void initView(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.bu_chat_message_bottom_bar, this);

		chat_login = (Button) findViewById(R.id.chat_login);
		chat_message_ll = findViewById(R.id.chat_message_ll);
		btn_send = (ImageButton) findViewById(R.id.btn_send);
		send_ptt_btn = (Button) findViewById(R.id.send_ptt_btn);
		key_ptt_togger_ibtn = (ImageButton) findViewById(R.id.key_ptt_togger_ibtn);

		key_ptt_togger_ibtn.setTag(TOGGER_PTT);
		img_ibtn = (ImageButton) findViewById(R.id.img_ibtn);
		emoji_btn = (ImageButton) findViewById(R.id.emoji_btn);
		txt_edit = (EditText) findViewById(R.id.txt_edit);

		txt_edit.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			// Example: typing "a" shows send and hides the toggle; deleting it again hides send
			// and restores the toggle.
			public void afterTextChanged(Editable s)
			{
				if (txt_edit.getText().toString().length() > 0)
				{
					btn_send.setVisibility(View.VISIBLE);
					key_ptt_togger_ibtn.setVisibility(View.GONE);
				}
				else
				{
					btn_send.setVisibility(View.GONE);
					key_ptt_togger_ibtn.setVisibility(View.VISIBLE);
				}
			}
		});

		btn_send.setOnClickListener(this);
		key_ptt_togger_ibtn.setOnClickListener(this);
		emoji_btn.setOnClickListener(this);
		img_ibtn.setOnClickListener(this);
		chat_login.setOnClickListener(this);
		// The root is registered so that a tap anywhere on the bar while logged out also leads to
		// login; when logged in, a root tap matches no branch in onClick.
		findViewById(R.id.root).setOnClickListener(this);
	}

	/**
	 * Inflates nothing; the child views exist only after initUI has run.
	 */
	public ChatMessageBottomBar2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Stores the flag that onClick checks and shows either the message row or the login button. It
	 * touches inflated children, so initUI must have run first.
	 */
	public void authority(boolean hasAuth)
	{
		this.hasAuth = hasAuth;
		if (hasAuth)
		{
			chat_message_ll.setVisibility(View.VISIBLE);
			chat_login.setVisibility(View.GONE);
		}
		else
		{
			chat_message_ll.setVisibility(View.GONE);
			chat_login.setVisibility(View.VISIBLE);
		}

	}

	private SlingRecordHelper slingRecordHelper;

	/**
	 * setParFragment must be called first, because inflation and both helpers use the activity and
	 * parent view stored there.
	 */
	public void initUI()
	{
		initView(parFragmentActivity);
		emojiControl = new EmojiControl2(parFragmentActivity, mParView);
		emojiControl.setEditText(txt_edit);
		slingRecordHelper = new SlingRecordHelper(parFragmentActivity, send_ptt_btn, mParView, new SlingRecordHelper.OnRecordStatusListener()
		{

			@Override
			public void onPttStart(RecordDialogFragment dialog)
			{
				if (sendMessageListener != null)
				{
					sendMessageListener.onPttStart();
				}
			}

			@Override
			public void onPttCancel()
			{
			}

			@Override
			public void onPttFinish()
			{
				if (sendMessageListener != null)
				{
					// Delays the stop callback by 500 ms on a Handler bound to the current
					// thread's looper; the duration passed here is 0, so the listener has to
					// measure length itself.
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							sendMessageListener.onPttStop(0);
						}
					}, 500);

				}
			}
		});
		slingRecordHelper.setUp();
	}

	public void onClick(View v)
	{
		// Without authority, a click on any registered view goes to login.
		if (!hasAuth)
		{
			UserTypeHolder.gotoLogin(parFragmentActivity);
		}
		else
		{

			if (v.getId() == key_ptt_togger_ibtn.getId())
			{
				togger(v);
			}
			else if (v.getId() == img_ibtn.getId())
			{
				// Switches back to keyboard mode before the host opens its image picker.
				toggerToEdit();
				if (sendMessageListener != null)
				{
					sendMessageListener.sendImage();
				}
			}
			else if (v.getId() == btn_send.getId())
			{
				if (sendMessageListener != null)
				{
					sendMessageListener.sendText(txt_edit.getText().toString(), txt_edit);
				}
				// Resets the bar to the toggle at once, whether or not the listener cleared the
				// text; if the text is cleared later, the watcher leaves the same state.
				btn_send.setVisibility(View.GONE);
				key_ptt_togger_ibtn.setVisibility(View.VISIBLE);
			}
			else if (v.getId() == emoji_btn.getId())
			{
				toggerToEdit();
				// Opening the emoji panel hides the soft keyboard and moves the cursor to the end
				// without clearing the text.
				emojiControl.toggerEmojiView(new EmojiLayout.ToggerEmojiListener()
				{
					@Override
					public void showEmojiView()
					{
						todoClear(false);
					}

					@Override
					public void hideEmojiView()
					{
					}
				});
			}
			else if (v.getId() == chat_login.getId())
			{
				UserTypeHolder.gotoLogin(parFragmentActivity);
			}
		}

	}

	InputMethodManager inputManager = null;
	private boolean hasAuth = false;

	/**
	 * Focuses the field, shows the soft keyboard and closes the emoji panel, so only the keyboard
	 * is open.
	 */
	public void todoFocus()
	{
		txt_edit.requestFocus();
		inputManager = (InputMethodManager) txt_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(txt_edit, 0);
		emojiControl.hideEmojiView();
	}

	public void onHide()
	{
		if (txt_edit != null)
		{
			Activity activity = (Activity) txt_edit.getContext();
			if (activity != null)
			{
				KeyboardUtil.hideIme(activity);
			}
		}
	}

	/**
	 * Hides the keyboard only when some view in the activity has focus. It then either empties the
	 * field (true, on switching to voice) or keeps the text with the cursor at its end (false, on
	 * opening emoji), and clears focus in both cases.
	 */
	private void todoClear(boolean isClear)
	{
		if (parFragmentActivity.getCurrentFocus() != null)
		{
			InputMethodManager im = (InputMethodManager) parFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(parFragmentActivity.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (isClear)
		{
			txt_edit.setText("");
		}
		else
		{
			Selection.setSelection(txt_edit.getText(), txt_edit.getText().length());
		}
		txt_edit.clearFocus();
	}

	/**
	 * Example: tag TOGGER_PTT shows the keyboard icon, retags to TOGGER_KEY, hides the field and
	 * send button, shows the talk button and clears the text. A second click reverses this and
	 * focuses the field. The emoji panel closes in both cases.
	 */
	private void togger(final int tag)
	{
		if (tag == TOGGER_PTT)
		{
			key_ptt_togger_ibtn.setImageResource(R.drawable.ic_fm_subject_interactive_key);
			key_ptt_togger_ibtn.setTag(TOGGER_KEY);
			send_ptt_btn.setVisibility(View.VISIBLE);
			txt_edit.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			todoClear(true);
		}
		else if (tag == TOGGER_KEY)
		{
			key_ptt_togger_ibtn.setImageResource(R.drawable.ic_fm_subject_interactive_ptt);
			key_ptt_togger_ibtn.setTag(TOGGER_PTT);
			send_ptt_btn.setVisibility(View.GONE);
			txt_edit.setVisibility(View.VISIBLE);
			todoFocus();
		}
		emojiControl.hideEmojiView();
	}

	/**
	 * 切换成编辑模式
	 */
	private void toggerToEdit()
	{
		{
			key_ptt_togger_ibtn.setImageResource(R.drawable.ic_fm_subject_interactive_ptt);
			key_ptt_togger_ibtn.setTag(TOGGER_PTT);
			send_ptt_btn.setVisibility(View.GONE);
			txt_edit.setVisibility(View.VISIBLE);
		}
	}

	private void togger(View v)
	{
		// The tag is stored as an Integer and parsed back from its string form.
		final int tag = Integer.valueOf(v.getTag().toString());
		togger(tag);
	}

	public void setSendMessageListener(SendMessageListener sendMessageListener)
	{
		this.sendMessageListener = sendMessageListener;
	}

}
