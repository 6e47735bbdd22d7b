/*
 * Bottom bar for writing a report made of text plus an optional recorded voice clip. An
 * InputFilter caps the text box at the length from PtaApplication, and a TextWatcher keeps a
 * "count/max" label current. The send button hands the recorded file and the text, with newlines
 * removed, to an OnReportListener. The toggle button's tag holds its mode, recording or playback:
 * the AudioToggerListener flips it when a recording stops, and otherLogic opens a dialog to record
 * again, play or discard the clip.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.misc.FileSizeHolder;
import com.drarazo.pta.misc.PttPlayView;
import com.valnotor.codec.AudioMaster;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class BuReportBottomBar extends FrameLayout implements View.OnClickListener {

	private PtaActivity mActivity;

	private TextView edit_watch;

	private Button btn_send;

	private ImageButton key_ptt_togger_ibtn;

	private final int TOGGER_SPEAKER = 1;
	private final int TOGGER_MICROPHONE = 2; // 录音模式

	private EditText txt_edit;

	private OnReportListener sendMessageListener;

	public void setActivity() {
	}

	public BuReportBottomBar(Context context) {
		this(context, null);
	}

	public BuReportBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		WeakReference<Context> reference = new WeakReference<Context>(context);
		// The context is cast to PtaActivity, so this bar must be created in a PtaActivity, which
		// supplies resources, dialogs and the recorder window.
		this.mActivity = (PtaActivity) reference.get();
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.bu_report_bottom_bar, this);

		btn_send = (Button) findViewById(R.id.btn_send);

		key_ptt_togger_ibtn = (ImageButton) findViewById(R.id.key_ptt_togger_ibtn);
		// The tag starts in recording mode. togger and isAudio read it back through toString, so
		// it must stay an Integer of 1 or 2.
		key_ptt_togger_ibtn.setTag(TOGGER_MICROPHONE);

		txt_edit = (EditText) findViewById(R.id.txt_edit);

		final int mMax = PtaApplication.getReportMaxTextLength();
		txt_edit.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
					int dend) {
				// dest 是当前已有的内容
				// source 将要输入的信息
				int number = mMax - (dest.length() - (dend - dstart));
				if (number <= 0) {
					return "";
				}
				if (number >= end - start) {
					return null;
				}
				return source.subSequence(start, start + number);
			}
		} });

		edit_watch = (TextView) findViewById(R.id.edit_watch);
		txt_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				edit_watch.setText(new StringBuilder().append(s.length()).append("/").append(mMax)
						.toString());
			}
		});
		// Setting the text fires afterTextChanged, so the counter shows "0/max" from the start.
		txt_edit.setText("");

		btn_send.setOnClickListener(this);
		key_ptt_togger_ibtn.setOnClickListener(this);

		// Runs from the constructor. audioToggerListener is a field initializer, which Java runs
		// before this constructor body, so it is already non-null here.
		pttTogger();
	}

	private File getPttFile() {
		return audioToggerListener.getPttFile();
	}

	private void selector() {
		Resources resource = mActivity.getResources();
		String[] arr = resource.getStringArray(R.array.report_for_ptt_list);
		final List<String> list = Arrays.asList(arr);
		SelectedAdapter adapter = new SelectedAdapter(mActivity, list);
		adapter.setSelecedId(-1);
		final BuListDialog alertDialog = new BuListDialog(mActivity, mActivity.getString(R.string.prompt_tip),
				adapter);
		alertDialog.setAlertDialogItemListener(new BuListDialog.AlertDialogItemListener() {

			@Override
			public void onItemOnclick(int which) {
				alertDialog.dismiss();
				// Items come from report_for_ptt_list by position. 0 switches the mode and replays
				// the toggle click to record again, 1 plays the stored file with its length, and 2
				// drops the file and switches the mode back.
				switch (which) {
				case 0:
					togger();
					audioToggerListener.getClickListener().onClick(key_ptt_togger_ibtn);
					break;
				case 1:
					PttPlayView view = new PttPlayView(mActivity, getPttFile(),
							new StringBuilder(String.valueOf(FileSizeHolder.getPttTime(getPttFile())))
									.toString());
					view.play();
					break;
				case 2:
					audioToggerListener.setPttFile(null);
					togger();
					break;
				default:
					break;
				}
			}
		});
		alertDialog.show();
	}

	private void pttTogger() {
		mActivity.initRecorderWindow(key_ptt_togger_ibtn, new PttWindow(mActivity), audioToggerListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_send.getId()) {
			if (sendMessageListener != null) {
				// Only the send button is acted on here. Newlines are stripped, so "a\nb" is sent
				// as "ab", and the file is null after the clip has been discarded.
				String txt = txt_edit.getText().toString().replaceAll("\\n", "");
				sendMessageListener.send(getPttFile(), txt, txt_edit);
			}
		}
	}

	private void togger() {
		// A tag other than 1 or 2 leaves the button unchanged.
		int tag = Integer.valueOf(key_ptt_togger_ibtn.getTag().toString());
		if (tag == TOGGER_MICROPHONE) {
			key_ptt_togger_ibtn.setImageResource(R.drawable.ic_fm_subject_interactive_broadcast);
			key_ptt_togger_ibtn.setTag(TOGGER_SPEAKER);
		} else if (tag == TOGGER_SPEAKER) {
			key_ptt_togger_ibtn.setImageResource(R.drawable.ic_fm_subject_interactive_ptt);
			key_ptt_togger_ibtn.setTag(TOGGER_MICROPHONE);
		}
	}

	public interface OnReportListener {
		void send(File file, String text, EditText mEditText);
	}

	public void setOnReportListener(OnReportListener sendMessageListener) {
		this.sendMessageListener = sendMessageListener;
	}

	private AudioMaster.AudioToggerListener audioToggerListener = new AudioMaster.AudioToggerListener() {

		@Override
		public void onStop(File file, int time) {
			// A finished recording is stored and the button switches to playback mode, which
			// isAudio then reports as false.
			setPttFile(file);
			togger();
		}

		@Override
		public void onStart() {
		}

		@Override
		public boolean isAudio() {
			return Integer.valueOf(key_ptt_togger_ibtn.getTag().toString()) == TOGGER_MICROPHONE;
		}

		@Override
		public void otherLogic() {
			PtaDebug.e("", "另外一种逻辑");
			// Logs, then opens the record, play or discard dialog.
			selector();
		}
	};

}
