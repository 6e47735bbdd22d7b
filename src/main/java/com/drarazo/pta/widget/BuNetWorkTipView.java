/*
 * A RelativeLayout that inflates a network-error layout with a tip text, an icon and a button, and
 * sends clicks on either the whole view or the button to one BuNetWorkListen. When set, the
 * listener may also supply the button and tip texts, and the setters can overwrite them at any
 * time.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.calrelor.pta.lib.misc.StringUtils;

public class BuNetWorkTipView extends RelativeLayout implements View.OnClickListener {
	private TextView tip;
	private ImageView icon;
	private Button button;
	private BuNetWorkListen buNetWorkListen = null;

	public BuNetWorkTipView(Context context) {
		this(context, null);
	}

	public BuNetWorkTipView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public BuNetWorkTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bu_net_work_error, this);
		tip = (TextView) this.findViewById(R.id.tip);
		icon = (ImageView) this.findViewById(R.id.icon);
		button = (Button) this.findViewById(R.id.button);
		tip.setText(R.string.net_work_message); // 默认文字
		// The whole view and the button share this handler, so tapping anywhere on the tip fires
		// the same callback.
		this.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	public void setIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set are ignored.
		if (buNetWorkListen != null)
			buNetWorkListen.onClick();

	}

	public void setBuNetWorkListen(BuNetWorkListen buNetWorkListen) {
		// A null listener leaves the previous one in place. An empty string from getBtn or getTip
		// keeps the current text; for example, getTip returning "" keeps the default message.
		if (buNetWorkListen != null) {
			this.buNetWorkListen = buNetWorkListen;
			if (!StringUtils.isEmpety(buNetWorkListen.getBtn()))
				button.setText(buNetWorkListen.getBtn());
			if (!StringUtils.isEmpety(buNetWorkListen.getTip()))
				tip.setText(buNetWorkListen.getTip());
		}
	}

	public void setTip(String tip) {
		this.tip.setText(tip);
	}

	public void setButton(String button) {
		this.button.setText(button);
	}

	public interface BuNetWorkListen {
		public void onClick();

		public String getBtn();

		public String getTip();
	}

}
