/*
 * A grid panel that edits a bound EditText. The constructor copies the codes in file order from
 * EmojiConversionHolder, so grid position n is code n and the one extra last cell is the delete
 * key. onItemClick relies on that same indexing to insert a code's spanned text at the cursor or
 * to delete before it. The panel starts hidden; toggerEmojiView flips it and tells the given
 * listener which way it went. Taps do nothing until setEditText has been called.
 */
package com.drarazo.jglh.chat.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.drarazo.pta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel under a chat bar: a grid of the emoji of assets smiley/emoji and, last, a delete
 * key. A tap puts the emoji's code, shown as its picture, at the cursor of the bar's text field.
 */
public class EmojiLayout extends FrameLayout implements AdapterView.OnItemClickListener {

	/** Told when a toggle opens or closes the panel. */
	public interface ToggerEmojiListener {
		void showEmojiView();

		void hideEmojiView();
	}

	/** Told which emoji code was put into the text. */
	public interface OnCorpusSelectedListener {
		void onCorpusSelected(String code);
	}

	private final List<String> codes = new ArrayList<String>();
	private EditText editText;
	private OnCorpusSelectedListener corpusListener;

	public EmojiLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		codes.addAll(EmojiConversionHolder.getInstace().getEmojis(context).keySet());
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setAdapter(new EmojiAdapter());
		grid.setOnItemClickListener(this);
		// The grid fills the width and is 180 dp high; rows beyond that scroll inside it.
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (180 * getResources().getDisplayMetrics().density)));
		setVisibility(View.GONE);
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		corpusListener = listener;
	}

	public void showEmojiView() {
		setVisibility(View.VISIBLE);
	}

	public void hideEmojiView() {
		setVisibility(View.GONE);
	}

	public void toggerEmojiView(ToggerEmojiListener listener) {
		if (getVisibility() == View.VISIBLE) {
			hideEmojiView();
			// The listener is called on every toggle, so a caller must always pass one.
			listener.hideEmojiView();
		} else {
			showEmojiView();
			listener.showEmojiView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (editText == null) {
			return;
		}
		Editable text = editText.getText();
		// getSelectionStart gives -1 when the field has no selection; clamping to 0 inserts at the
		// start instead of at an invalid index.
		int cursor = Math.max(editText.getSelectionStart(), 0);
		if (position < codes.size()) {
			String code = codes.get(position);
			// The inserted text is the code itself with an image span over it, so the field's
			// plain text still holds "[e1]".
			text.insert(cursor, EmojiConversionHolder.getInstace().getExpressionString(getContext(), code));
			if (corpusListener != null) {
				corpusListener.onCorpusSelected(code);
			}
		} else if (cursor > 0) {
			// The delete key takes a whole code when the text before the cursor ends with one.
			int start = cursor - 1;
			String before = text.subSequence(0, cursor).toString();
			for (String code : codes) {
				if (before.endsWith(code)) {
					// With text "hi[e1]" and cursor 6, start becomes 2 and all four characters of
					// "[e1]" go; with no match only the one character before the cursor is
					// deleted. Codes are tried in file order and the first match wins.
					start = cursor - code.length();
					break;
				}
			}
			text.delete(start, cursor);
		}
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell more than there are codes, for the delete key.
			return codes.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < codes.size() ? codes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every cell is a bare ImageView, so a recycled view can be cast and reused.
			ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
			if (position < codes.size()) {
				iv.setImageDrawable(EmojiConversionHolder.getInstace().getDrawable(getContext(), codes.get(position)));
			} else {
				iv.setImageResource(R.drawable.face_del_icon);
			}
			return iv;
		}
	}
}
