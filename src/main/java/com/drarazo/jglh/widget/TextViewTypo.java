package com.drarazo.jglh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按可显示宽度手动插入换行的 TextView
 *
 */
public class TextViewTypo extends TextView {

	private float textShowWidth;
	private String text;
	private float textSize;
	private int textColor;
	private float paddingLeft;
	private float paddingRight;
	private float marginLeft;
	private float marginRight;
	/**
	 * The android: attributes are read raw from the AttributeSet using this namespace.
	 */
	private final String namespace = "http://schemas.android.com/apk/res/android";
	private boolean isAdjusted = false;

	public TextViewTypo(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = attrs.getAttributeValue(namespace, "text");
		textSize = attrs.getAttributeIntValue(namespace, "textSize", 15);
		textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.WHITE);
		// padding sets both sides first, then paddingLeft and paddingRight override single sides,
		// e.g. padding 8 with paddingLeft 4 gives left 4 and right 8.
		paddingLeft = paddingRight = attrs.getAttributeIntValue(namespace, "padding", 0);
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", (int) paddingLeft);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", (int) paddingRight);

		// Margins follow the same order: layout_margin for both sides, then the per-side
		// attributes.
		marginLeft = marginRight = attrs.getAttributeIntValue(namespace, "layout_margin", 0);
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", (int) marginLeft);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", (int) marginRight);
	}
 
	@Override
	protected void onDraw(Canvas canvas) {
		// setText below triggers another draw; the flag stops that draw from rewrapping again.
		if (!isAdjusted) {
			textShowWidth = canvas.getWidth() - paddingLeft - paddingRight - marginLeft - marginRight;
			text = this.getText().toString();
			if (text == null) {
				return;
			}
			char[] textCharArray = text.toCharArray();
			float drawedWidth = 0; // 已画长度
			float charWidth = .0f; // 当前文字长度
			char retc = '\n'; // 换行符
			int lastRetcIndex = -1;// 上次换行符位置
			boolean isAddRetc;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < textCharArray.length; i++) {
				charWidth = getPaint().measureText(textCharArray, i, 1);
				// An existing newline starts a new line, so the running width and this character's
				// width are reset to zero.
				if (textCharArray[i] == '\n') {
					drawedWidth = 0;
					charWidth = 0;
				}
				// Breaks before a character that does not fit, e.g. width 100 with 95 drawn and a
				// 10 px character gives 5 < 10, so the newline goes before it.
				if (textShowWidth - drawedWidth < charWidth) {
					drawedWidth = 0;
					isAddRetc = true;
					if (lastRetcIndex >= 0) {
						String tcontent = sb.toString().substring(lastRetcIndex + 1);
						if(tcontent.indexOf("http://")>=0){ //防止  html标签被换行
							isAddRetc = false;
						}
					}
					// The break point advances even when no newline was added, so the next check
					// looks only at newer text.
					lastRetcIndex = sb.toString().length();
					if (isAddRetc) {
						sb.append(retc);
					}
				}
				drawedWidth += charWidth;
				sb.append(textCharArray[i]);
			}
			// The rewrapped string replaces the view's text before the normal drawing below.
			this.setText(sb.toString());
			isAdjusted = true;
		}
		super.onDraw(canvas);
	}

}
