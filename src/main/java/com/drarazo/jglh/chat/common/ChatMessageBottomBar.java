/*
 * Builds the chat input bar: a text field with a send button, a push-to-talk toggle with a record
 * button, an emoji panel, an image button and a login button. The host must call setParFragment
 * and then initUI, which inflates the layout and creates the emoji control and the recording
 * helper. After that, authority chooses between the input row and the login button, and sends go
 * to the listener set with setSendMessageListener. The toggle button's tag holds the mode its next
 * click switches to. The isEmojiShow flag decides whether hiding the keyboard also toggles the
 * soft input.
 */
package com.drarazo.jglh.chat.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.chat.emoji.EmojiControl;
import com.drarazo.jglh.chat.emoji.EmojiLayout;
import com.drarazo.jglh.common.audio.RecordDialogFragment;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.widget.SlingRecordHelper;
import com.drarazo.pta.R;

public class ChatMessageBottomBar extends RelativeLayout implements
		View.OnClickListener {

	private EditText txt_edit;

	private ImageButton key_ptt_togger_ibtn, emoji_btn, img_ibtn, btn_send;

	private Button send_ptt_btn, chat_login;

	private SlingRecordHelper slingRecordHelper;

	/**
	 * Host fragment; its activity is cached for inflation and login, and its view is given to the
	 * recording helper.
	 */
	private Fragment mParFragment;

	private FragmentActivity parFragmentActivity;

	private EmojiControl emojiControl;

	private Boolean isEmojiShow = false;
	private View chat_message_ll;

	public EditText getTxt_edit() {
		return txt_edit;
	}

	/**
	 * Optional; when set, it is hidden whenever the emoji panel opens.
	 */
	private ProgressBar mWarNewmeg;

	public void setProgressBar(ProgressBar warNewmeg) {
		this.mWarNewmeg = warNewmeg;
	}

	/**
	 * Tag values for the toggle button. A PTT tag means the bar is in text mode and the next click
	 * switches to voice; a KEY tag means the reverse.
	 */
	private final int TOGGER_KEY = 1, TOGGER_PTT = 2;

	public ChatMessageBottomBar(Context context) {
		this(context, null);
	}

	public void setParFragment(Fragment parFragment) {
		mParFragment = parFragment;
		parFragmentActivity = parFragment.getActivity();
	}

	/**
	 * Nothing is inflated here; every child view stays null until initUI runs.
	 */
	public ChatMessageBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates into this layout itself. The root view's click has no branch of its own in onClick,
	 * so it only acts when there is no auth, and then it opens login.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.bu_chat_message_bottom_bar, this);

		chat_login = (Button) findViewById(R.id.chat_login);
		chat_message_ll = findViewById(R.id.chat_message_ll);
		btn_send = (ImageButton) findViewById(R.id.btn_send);

		send_ptt_btn = (Button) findViewById(R.id.send_ptt_btn);

		key_ptt_togger_ibtn = (ImageButton) findViewById(R.id.key_ptt_togger_ibtn);
		key_ptt_togger_ibtn.setTag(TOGGER_PTT);
		img_ibtn = (ImageButton) findViewById(R.id.img_ibtn);
		emoji_btn = (ImageButton) findViewById(R.id.emoji_btn);
		txt_edit = (EditText) findViewById(R.id.txt_edit);

		// Returning false lets the text field still handle the touch for focus and cursor
		// placement, while the keyboard is shown and the emoji panel hidden.
		txt_edit.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				todoFocus();
				ChatMessageBottomBar.this.isEmojiShow = true;
				return false;
			}
		});
		// Any text shows the send button in place of the toggle, and an empty field brings the
		// toggle back. Typing "a" swaps them, and deleting it swaps them back.
		txt_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (txt_edit.getText().toString().length() > 0) {

					btn_send.setVisibility(View.VISIBLE);
					key_ptt_togger_ibtn.setVisibility(View.GONE);
				} else {
					btn_send.setVisibility(View.GONE);
					key_ptt_togger_ibtn.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		btn_send.setOnClickListener(this);
		key_ptt_togger_ibtn.setOnClickListener(this);
		emoji_btn.setOnClickListener(this);
		img_ibtn.setOnClickListener(this);
		chat_login.setOnClickListener(this);
		findViewById(R.id.root).setOnClickListener(this);
	}

	private boolean hasAuth = false;

	/**
	 * Also gates onClick: until this is called with true, every click goes to login.
	 */
	public void authority(boolean hasAuth) {
		this.hasAuth = hasAuth;
		if (hasAuth) {
			chat_message_ll.setVisibility(View.VISIBLE);
			chat_login.setVisibility(View.GONE);
		} else {
			chat_message_ll.setVisibility(View.GONE);
			chat_login.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs setParFragment first and a fragment whose view already exists, because that view is
	 * passed to the recording helper.
	 */
	public void initUI() {
		initView(parFragmentActivity);
		emojiControl = new EmojiControl(mParFragment);
		emojiControl.setEditText(txt_edit);
		slingRecordHelper = new SlingRecordHelper(parFragmentActivity,
				send_ptt_btn, mParFragment.getView(),
				new SlingRecordHelper.OnRecordStatusListener() {

					@Override
					public void onPttFinish() {
						if (sendMessageListener != null) {
							// The stop callback is posted 500 ms later on a Handler of the calling
							// thread, and the audio time passed is always 0.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									sendMessageListener.onPttStop(0);

								}

							}, 500);
						}

					}

					@Override
					public void onPttStart(final RecordDialogFragment dialog) {

						sendMessageListener.onPttStart();

					}

					@Override
					public void onPttCancel() {

					}
				});
		slingRecordHelper.setUp();
	}

	@Override
	public void onClick(View v) {
		if (!hasAuth) {
			UserTypeHolder.gotoLogin(parFragmentActivity);
		} else {
			if (v.getId() == key_ptt_togger_ibtn.getId()) {
				togger(v);
				isEmojiShow = true;

			} else if (v.getId() == img_ibtn.getId()) {
				toggerToEdit();
				if (sendMessageListener != null) {
					sendMessageListener.sendImage();
				}

			} else if (v.getId() == btn_send.getId()) {

				if (sendMessageListener != null) {
					sendMessageListener.sendText(txt_edit.getText().toString(),
							txt_edit);
				}
				btn_send.setVisibility(View.GONE);
				key_ptt_togger_ibtn.setVisibility(View.VISIBLE);
			} else if (v.getId() == emoji_btn.getId()) {
				// Switches to text mode first so the emoji panel always works on a visible text
				// field.
				toggerToEdit();
				emojiControl
						.toggerEmojiView(new EmojiLayout.ToggerEmojiListener() {

							// Opening the panel hides the keyboard but keeps the typed text, with
							// the cursor moved to the end.
							public void showEmojiView() {

								todoClear(false);
								if (mWarNewmeg != null) {
									mWarNewmeg.setVisibility(View.GONE);
								}
								isEmojiShow = true;
							}

							public void hideEmojiView() {
								todoFocus();
							}
						});
			} else if (v.getId() == chat_login.getId()) {

				UserTypeHolder.gotoLogin(parFragmentActivity);
			}
		}
	}

	public void todoFocus() {
		txt_edit.requestFocus();
		// The manager is looked up again on each call and kept in the inputManager field.
		inputManager = (InputMethodManager) txt_edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(txt_edit, 0);
		emojiControl.hideEmojiView();
	}

	public void onHide() {
		if (txt_edit != null) {
			android.app.Activity activity = (android.app.Activity) txt_edit
					.getContext();
			if (activity != null) {
				KeyboardUtil.hideIme(activity);
			}
		}
	}

	/**
	 * isClear true erases the text, as when entering voice mode; false keeps it and moves the
	 * cursor to the end. The focus and input manager come from the main activity, not from this
	 * view's window.
	 */
	private void todoClear(boolean isClear) {
		Activity activity = MainActivity.getInstance();

		if (activity.getCurrentFocus() != null) {
			InputMethodManager im = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft input is toggled only when the flag is set and the text is being kept.
		if (imm.isActive() && isEmojiShow && !isClear) {
			imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);

		}
		if (isClear) {
			txt_edit.setText("");
		} else {
			Selection.setSelection(txt_edit.getText(), txt_edit.getText()
					.length());
		}
		txt_edit.clearFocus();

	}

	/**
	 * A PTT tag switches to voice mode and clears the text; a KEY tag switches back to text mode
	 * and raises the keyboard. Either way the emoji panel is hidden afterwards.
	 */
	private void togger(int tag) {
		if (tag == TOGGER_PTT) {
			key_ptt_togger_ibtn
					.setImageResource(R.drawable.ic_fm_subject_interactive_key);
			key_ptt_togger_ibtn.setTag(TOGGER_KEY);
			send_ptt_btn.setVisibility(View.VISIBLE);
			txt_edit.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
			todoClear(true);

		} else if (tag == TOGGER_KEY) {
			key_ptt_togger_ibtn
					.setImageResource(R.drawable.ic_fm_subject_interactive_ptt);
			key_ptt_togger_ibtn.setTag(TOGGER_PTT);
			send_ptt_btn.setVisibility(View.GONE);
			txt_edit.setVisibility(View.VISIBLE);
			todoFocus();

		}
		emojiControl.hideEmojiView();
	}

	/**
	 * Same view changes as the KEY branch of togger, but without focusing the field, showing the
	 * keyboard or hiding the emoji panel.
	 */
	private void toggerToEdit() {
		key_ptt_togger_ibtn
				.setImageResource(R.drawable.ic_fm_subject_interactive_ptt);
		key_ptt_togger_ibtn.setTag(TOGGER_PTT);
		send_ptt_btn.setVisibility(View.GONE);
		txt_edit.setVisibility(View.VISIBLE);
	}

	private void togger(View v) {
		// The tag is stored as an Integer by setTag and parsed back here through its string form.
		int tag = Integer.valueOf(v.getTag().toString());
		togger(tag);
	}

	private InputMethodManager inputManager = null;

	/**
	 * Every callback has an empty default, so a host overrides only the ones it needs.
	 */
	public abstract static class SendMessageListener {

		public void onPttStop(final int audioTime) {

		}

		public void onPttStart() {

		}

		public void sendText(String toString, EditText txt_edit) {

		}

		public void sendImage() {
		}

	}

	private SendMessageListener sendMessageListener;

	public void setSendMessageListener(SendMessageListener sendMessageListener) {
		this.sendMessageListener = sendMessageListener;
	}

}
