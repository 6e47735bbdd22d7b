/*
 * Animates a row of seven image views as a moving highlight. startAnimi starts a background thread
 * that posts step numbers 1 to 7, one every 400 ms, to a Handler. The Handler runs on the thread
 * that built the view and swaps drawables so that only the numbered slot shows the flow image. The
 * loop repeats whole cycles while config is true. stopAnimi clears it, and the thread then posts
 * 8, which sets all seven slots to the finished image.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarazo.pta.R;

public class BuProgressBar extends LinearLayout{
	
	/**
	 * Slot n is the one highlighted by step n, so the layout must hold p_1 to p_7 as ImageViews.
	 */
	private ImageView imgview_1 , imgview_2 , imgview_3 , imgview_4,
		imgview_5 , imgview_6 , imgview_7;
	private Handler handler;
	/**
	 * Starts true and nothing here sets it back, so after stopAnimi a later startAnimi skips the
	 * loop and only posts 8.
	 */
	private boolean config = true;
	
	public BuProgressBar(Context context) {
		this(context,null);
	}

	public BuProgressBar(Context context , AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		// Passing this as root attaches the layout's children directly to this view, which the
		// findViewById calls below rely on.
		LayoutInflater.from(context).inflate(R.layout.bu_progress_bar, this);
		imgview_1 = (ImageView)findViewById(R.id.p_1);
		imgview_2 = (ImageView)findViewById(R.id.p_2);
		imgview_3 = (ImageView)findViewById(R.id.p_3);
		imgview_4 = (ImageView)findViewById(R.id.p_4);
		imgview_5 = (ImageView)findViewById(R.id.p_5);
		imgview_6 = (ImageView)findViewById(R.id.p_6);
		imgview_7 = (ImageView)findViewById(R.id.p_7);
		// handler must exist before startAnimi runs; it is created here, during construction, so
		// Handler() binds to the constructing thread's Looper.
		initHandler();
	}
	
	public void startAnimi(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// config is only checked between full cycles, so a stop waits for the cycle to
				// end: up to about 2.8 s (7 × 400 ms) of steps may still follow before message 8.
				while (config) {
					for (int i = 1; i <= 7; i++) {
						handler.sendEmptyMessage(i);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							// An interrupt only cuts one sleep short; the loop keeps going until
							// config is false.
							e.printStackTrace();
						}
					}
				}
				// Sent once, after the loop exits, to leave the bar in its finished state.
				handler.sendEmptyMessage(8);
			}
		}).start();
		
	}
	
	private void initHandler(){
		handler = new Handler(){
			// Each case from 1 to 7 sets every slot, so the previous highlight is cleared without
			// being tracked; any other what value is ignored.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					imgview_1.setImageResource(R.drawable.ic_bu_prs_flow);
					imgview_2.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_3.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_4.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_5.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_6.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_7.setImageResource(R.drawable.ic_bu_prs_blue);
					break;
				case 2:
					imgview_1.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_2.setImageResource(R.drawable.ic_bu_prs_flow);
					imgview_3.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_4.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_5.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_6.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_7.setImageResource(R.drawable.ic_bu_prs_blue);
					break;
				case 3:
					imgview_1.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_2.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_3.setImageResource(R.drawable.ic_bu_prs_flow);
					imgview_4.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_5.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_6.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_7.setImageResource(R.drawable.ic_bu_prs_blue);
					break;
				case 4:
					imgview_1.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_2.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_3.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_4.setImageResource(R.drawable.ic_bu_prs_flow);
					imgview_5.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_6.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_7.setImageResource(R.drawable.ic_bu_prs_blue);
					break;
				case 5:
					imgview_1.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_2.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_3.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_4.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_5.setImageResource(R.drawable.ic_bu_prs_flow);
					imgview_6.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_7.setImageResource(R.drawable.ic_bu_prs_blue);
					break;
				case 6:
					imgview_1.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_2.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_3.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_4.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_5.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_6.setImageResource(R.drawable.ic_bu_prs_flow);
					imgview_7.setImageResource(R.drawable.ic_bu_prs_blue);
					break;
				case 7:
					imgview_1.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_2.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_3.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_4.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_5.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_6.setImageResource(R.drawable.ic_bu_prs_blue);
					imgview_7.setImageResource(R.drawable.ic_bu_prs_flow);
					break;
				case 8:
					imgview_1.setImageResource(R.drawable.ic_bu_prs_over);
					imgview_2.setImageResource(R.drawable.ic_bu_prs_over);
					imgview_3.setImageResource(R.drawable.ic_bu_prs_over);
					imgview_4.setImageResource(R.drawable.ic_bu_prs_over);
					imgview_5.setImageResource(R.drawable.ic_bu_prs_over);
					imgview_6.setImageResource(R.drawable.ic_bu_prs_over);
					imgview_7.setImageResource(R.drawable.ic_bu_prs_over);
					break;
				default:
					break;
				}
			};
		};
	}
	
	/**
	 * Returns at once; the animation ends only when the worker next checks the flag at a cycle
	 * end.
	 */
	public void stopAnimi(){
		config = false;
	}
}
