/*
 * Voice animation view that cycles three speaking images every 500 ms and can show a text line
 * below them. start() runs a background thread that posts frame numbers 0, 1 and 2 to a handler,
 * which swaps the image on the handler's thread. stop() clears the volatile config flag that keeps
 * the thread looping, and it hides the text.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.calrelor.pta.lib.misc.StringUtils;

public class SpeackImage extends LinearLayout {
	private ImageView voice_rcd_anim;
	private TextView timeTextView;
	private Context context;
	private volatile boolean config = true;
	private Handler handler;

	public SpeackImage(Context context) {
		this(context, null);
	}

	public SpeackImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.bu_ptt_image, this);
		voice_rcd_anim = (ImageView) findViewById(R.id.voice_rcd_anim);
		timeTextView = (TextView) findViewById(R.id.time_count_down);
		timeTextView.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		// The handler is created here, so start() depends on the view having been inflated from
		// XML. The handler binds to the looper of the thread that finishes the inflation.
		initHandler();
	}

	public void start() {
		this.setText("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is checked only between full cycles, so after stop() up to three more
				// frames, about 1.5 s, can still be posted.
				while (isConfig()) {
					for (int i = 0; i <= 2; i++) {
						handler.sendEmptyMessage(i);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message m) {
				switch (m.what) {
				case 0:
					voice_rcd_anim.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_speak_0));
					break;
				case 1:
					voice_rcd_anim.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_speak_1));
					break;
				case 2:
					voice_rcd_anim.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_speak_2));
					break;
				default:
					break;
				}
			}
		};
	}

	public void setText(CharSequence text) {
		timeTextView.setText(text);
		if (StringUtils.isEmpety(text.toString())) {
			timeTextView.setVisibility(View.GONE);
		} else {
			timeTextView.setVisibility(View.VISIBLE);
		}
	}

	public void stop() {
		setConfig(false);
		setText("");
	}

	public boolean isConfig() {
		return config;
	}

	public void setConfig(boolean config) {
		this.config = config;
	}
}
