/*
 * News card that inflates its layout into itself and fills a title, a source, a time and a comment
 * count shown as a button's text. setContent sets all four at once, setCount changes only the
 * count, and the caller supplies the button's click handling.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarazo.pta.R;

public class FmNewsBrieView extends FrameLayout {

	private TextView fm_news_titlte;
	private TextView fm_news_from;
	private TextView fm_news_time;
	private Button fm_comment_btn;

	public FmNewsBrieView(Context context) {
		this(context, null);
	}

	public FmNewsBrieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {

		LayoutInflater.from(context).inflate(R.layout.fm_news_comment_brief,
				this);

		fm_news_titlte = (TextView) findViewById(R.id.fm_news_titlte);
		fm_news_from = (TextView) findViewById(R.id.fm_news_from);
		fm_news_time = (TextView) findViewById(R.id.fm_news_time);
		fm_comment_btn = (Button) findViewById(R.id.fm_comment_btn);
	}

	/**
	 * Each value is written as given, and the count becomes the button's label rather than a
	 * separate text view.
	 */
	public void setContent(String title, String news_from, String news_time,
			String news_comment_count) {
		fm_news_titlte.setText(title);
		fm_news_from.setText(news_from);
		fm_news_time.setText(news_time);
		fm_comment_btn.setText(news_comment_count);
	}
	
	public void setCount(String count) {
		fm_comment_btn.setText(count);
	}

	public void setCommentBtnOnClickListener(View.OnClickListener clickListener) {
		fm_comment_btn.setOnClickListener(clickListener);
	}

}
