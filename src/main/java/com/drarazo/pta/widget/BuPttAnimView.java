/*
 * Shows a three-frame animation in an ImageView, placed next to a prefix image and a text label in
 * an order chosen by an XML attribute. start sets the volatile flag and starts a thread that posts
 * frames 1, 2 and 3, one every 500 ms, to a Handler. The Handler picks the drawable set for the
 * same orientation and hides the optional wait spinner on each message. stop clears the flag, and
 * after the current cycle the thread posts -1, which leaves the third frame showing.
 */
package com.drarazo.pta.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.pta.R;

@SuppressLint("HandlerLeak")
public class BuPttAnimView extends LinearLayout {
	private ImageView prefix_iv , iv;
	private TextView tv;
	private ProgressBar wait_pb;
	/**
	 * volatile so the worker thread sees the write from stop() without a lock; isPlaying reports
	 * the same flag.
	 */
	private volatile boolean config = false;
	private Handler handler;
	private Context context;
	
	
	private enum Orientation {
		/**
		 * These strings are matched against the orientation attribute; for any other value, or
		 * none, init adds no children and the Handler ignores every frame.
		 */
		RIGHT("right"),LEFT("left"),DEFIND("defind");
		
		public String orientation;
		
		Orientation(String o) {
			orientation = o;
		}
	}
	
	public BuPttAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		setVerticalGravity(Gravity.CENTER_VERTICAL);
		setGravity(Gravity.CENTER);
		
		prefix_iv = new ImageView(context);
		iv = new ImageView(context);
		tv = new TextView(context);
		
		// Attributes are read by index from the PttAnimView styleable: 0 is the orientation
		// string, 2 says whether iv gets the resting frame (default true), and 3 is an optional
		// prefix drawable.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PttAnimView);
		String orientation = typedArray.getString(0);
		boolean isShowbackgroud = typedArray.getBoolean(2, true);
		
		if (typedArray.hasValue(3)) {
			Drawable drawable = typedArray.getDrawable(3);
			prefix_iv.setImageDrawable(drawable);
		}
		
		// RIGHT adds prefix, animated image and text in that order; LEFT adds them in reverse, so
		// the image stays between the other two either way.
		if (Orientation.RIGHT.orientation.equals(orientation)) {
			addView(prefix_iv);
			addView(iv);
			addView(tv);
			if (isShowbackgroud) {
				iv.setImageResource(R.drawable.ic_ptt_action_r_3_d);
			}
		} else if (Orientation.LEFT.orientation.equals(orientation)) {
			addView(tv);
			addView(iv);
			addView(prefix_iv);
			if (isShowbackgroud) {
				iv.setImageResource(R.drawable.ic_ptt_action_l_3_d);
			}
		} else if (Orientation.DEFIND.orientation.equals(orientation)) {
			// DEFIND swaps the three views created above for ones from the inflated layout. It is
			// the only branch that sets wait_pb, so loading and stopLoading do nothing in the
			// other modes.
			LayoutInflater.from(context).inflate(R.layout.bu_ptt_anim_view_defind, this);
			prefix_iv = (ImageView)findViewById(R.id.prefix_iv);
			iv = (ImageView)findViewById(R.id.bu_icon);
			tv = (TextView)findViewById(R.id.bu_txt);
			wait_pb = (ProgressBar)findViewById(R.id.wait_pb);
			
		}
		
		// The Handler captures the orientation string once, so its frame set stays fixed for the
		// life of this view.
		initHandler(orientation);	
		
		// Recycled only after the last read; the typed array must not be used after this.
		typedArray.recycle();
	}
	
	public void loading(){
		if (wait_pb != null) wait_pb.setVisibility(View.VISIBLE);;
	}
	
	/**
	 * Each call starts a new worker thread.
	 */
	public void start(){
		config = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A stop is seen only between cycles, so up to 1.5 s (3 × 500 ms) of frames may
				// still follow stop().
				while (config) {
					for (int i = 1; i <= 3; i++) {
						handler.sendEmptyMessage(i);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// -1 shows frame 3, the same image init sets as the resting frame for RIGHT and
				// LEFT.
				handler.sendEmptyMessage(-1);
			}
		}).start();
	}
	
	private void initHandler(final String orientation){
		handler = new Handler(){
			
			public void handleMessage(Message msg) {
				// Every frame message, including -1, hides the spinner, so the first animation
				// frame ends the loading state.
				stopLoading();
				if (Orientation.RIGHT.orientation.equals(orientation)) {
					switch (msg.what) {
					case 1:
						iv.setImageResource(R.drawable.ic_ptt_action_r_1_d);
						break;
					case 2:
						iv.setImageResource(R.drawable.ic_ptt_action_r_2_d);
						break;
					case 3:
						iv.setImageResource(R.drawable.ic_ptt_action_r_3_d);
						break;
					case -1:
						iv.setImageResource(R.drawable.ic_ptt_action_r_3_d);
						break;
					default:
						break;
					}
				} else if (Orientation.LEFT.orientation.equals(orientation)) {
					switch (msg.what) {
					case 1:
						iv.setImageResource(R.drawable.ic_ptt_action_l_1_d);
						break;
					case 2:
						iv.setImageResource(R.drawable.ic_ptt_action_l_2_d);
						break;
					case 3:
						iv.setImageResource(R.drawable.ic_ptt_action_l_3_d);
						break;
					case -1:
						iv.setImageResource(R.drawable.ic_ptt_action_l_3_d);
						break;
					default:
						break;
					}
				}  else if (Orientation.DEFIND.orientation.equals(orientation)) {
					switch (msg.what) {
					case 1:
						iv.setImageResource(R.drawable.ic_ptt_defind_r_1);
						break;
					case 2:
						iv.setImageResource(R.drawable.ic_ptt_defind_r_2);
						break;
					case 3:
						iv.setImageResource(R.drawable.ic_ptt_defind_r_3);
						break;
					case -1:
						iv.setImageResource(R.drawable.ic_ptt_defind_r_3);
						break;
					default:
						break;
					}
				} 
			};
		};
	}
	
	public void setPrefix_iv(int resId){
		prefix_iv.setImageResource(resId);
	}
	
	public void setPrefix_iv(Drawable drawable){
		prefix_iv.setImageDrawable(drawable);
	}
	
	public void setText(CharSequence text){
		SpannableString spannableString = new SpannableString(text);
		// Text is colored from index 1 to the end, leaving the first character its default color.
		// For "A123", "123" is blue. Empty text gets no span, since start 1 would exceed end 0.
		if (text.length() > 0)
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue)), 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannableString);
	}
	
	public void setImageSrc(int resId){
		iv.setImageResource(resId);
	}
	
	/**
	 * Hides the spinner at once; the animation itself ends at the next cycle boundary.
	 */
	public void stop() {
		stopLoading();
		config = false;
	}
	
	public void stopLoading(){
		if (wait_pb != null) wait_pb.setVisibility(View.GONE);;
	}
	
	public boolean isPlaying(){
		return config;
	}
	
}
