/*
 * The bar inflates its own layout into this vertical LinearLayout and takes its title and
 * background from the ActionBar styleable attributes. Screens then call setHomeAction and
 * addAction, in the order the actions should appear, to fill the bar. The views stay in place for
 * the bar's whole life: clearAllActions empties it for reuse, and the two setTitleRelativeLocation
 * methods swap the title's layout rules at run time. The error bar is a separate row below the
 * bar; addErrorBar fills it and showErrorBar or hindErrorBar switches it on or off.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.pta.R;

/**
 * The title bar of the traffic program's screens (R.id.actionbar in their layouts): a home action
 * on the left, the title, a row of actions on the right and, under the bar, the place of the
 * network error bar. An action with a drawable shows as an image button (bu_actionbar_item_img),
 * one without as an ActionBarTextItem (bu_actionbar_item_txt); a tap calls its performAction with
 * that view.
 */
public class BuActionBar extends LinearLayout {

	/**
	 * An item of the bar.
	 */
	public interface Action {
		Drawable getDrawable();

		void performAction(View view);
	}

	/**
	 * An action shown by its icon, or by its text when it has no icon.
	 */
	public static abstract class AbstractAction implements Action {
		/**
		 * Null means the action is shown as text. addAction checks it on every call, so it must
		 * not change after the action is added.
		 */
		private final Drawable drawable;
		private final String text;

		public AbstractAction(Drawable drawable) {
			this(drawable, null);
		}

		public AbstractAction(String text) {
			this(null, text);
		}

		public AbstractAction(Drawable drawable, String text) {
			this.drawable = drawable;
			this.text = text;
		}

		@Override
		public Drawable getDrawable() {
			return drawable;
		}

		public String getText() {
			return text;
		}

		/**
		 * Whether a text item shows its new-content mark.
		 */
		public boolean hasNew() {
			return false;
		}
	}

	private final LayoutInflater inflater;
	private final RelativeLayout bar;
	private final ImageButton homeButton;
	private final LinearLayout actions;
	private final View titleLayout;
	private final TextView title;
	private final LinearLayout errorBar;

	public BuActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Vertical, so the error bar row sits under the top bar rather than beside it.
		setOrientation(VERTICAL);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.bu_actionbar, this);
		bar = (RelativeLayout) findViewById(R.id.top_bar_rl);
		homeButton = (ImageButton) findViewById(R.id.actionbar_home_btn);
		actions = (LinearLayout) findViewById(R.id.actionbar_actions);
		titleLayout = findViewById(R.id.actionbar_title_rl);
		title = (TextView) findViewById(R.id.actionbar_title);
		errorBar = (LinearLayout) findViewById(R.id.error_bar);

		// Each attribute is applied only when the layout sets it, so the inflated layout keeps its
		// own title and background otherwise. The TypedArray is recycled right after because it is
		// a pooled resource.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
		if (a.hasValue(R.styleable.ActionBar_title)) {
			title.setText(a.getString(R.styleable.ActionBar_title));
		}
		if (a.hasValue(R.styleable.ActionBar_ac_backgroud)) {
			bar.setBackgroundDrawable(a.getDrawable(R.styleable.ActionBar_ac_backgroud));
		}
		a.recycle();
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setBackgroud(int resId) {
		bar.setBackgroundResource(resId);
	}

	/**
	 * Shows the home button with icon; a tap calls action.performAction(button).
	 */
	public void setHomeAction(final Action action, Drawable icon) {
		// v in the listener is homeButton itself, so the action gets the button that was tapped.
		homeButton.setImageDrawable(icon);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		homeButton.setVisibility(VISIBLE);
	}

	public void clearHomeAction() {
		// The listener is dropped as well as the view hidden, so the bar no longer holds the old
		// action.
		homeButton.setOnClickListener(null);
		homeButton.setVisibility(GONE);
	}

	public void addAction(final Action action) {
		final View item;
		if (action.getDrawable() != null) {
			// attachToRoot is false, so the item gets its layout params from actions but is added
			// only at the end, once its content and listener are set.
			ImageButton button = (ImageButton) inflater.inflate(R.layout.bu_actionbar_item_img, actions, false);
			button.setImageDrawable(action.getDrawable());
			item = button;
		} else {
			ActionBarTextItem text = (ActionBarTextItem) inflater.inflate(R.layout.bu_actionbar_item_txt, actions, false);
			// An Action that is not an AbstractAction has no text to give, so its text item stays
			// with the layout's own label and no mark.
			if (action instanceof AbstractAction) {
				text.setText(((AbstractAction) action).getText());
				text.hasNew(((AbstractAction) action).hasNew());
			}
			item = text;
		}
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inflated item is passed rather than v. Both are the same view, and the
				// action can use it as an anchor or update it, for example by calling
				// ActionBarTextItem.hasNew.
				action.performAction(item);
			}
		});
		actions.addView(item);
	}

	public void removeAllActions() {
		actions.removeAllViews();
	}

	/**
	 * Takes away the home action as well as the others.
	 */
	public void clearAllActions() {
		clearHomeAction();
		removeAllActions();
	}

	/**
	 * The title centred on the whole bar, over the actions.
	 */
	public void setTitleRelativeLocation() {
		// Centred on the whole RelativeLayout with no left or right rule, so a long title can lie
		// under the home button or the actions.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayout.setLayoutParams(lp);
	}

	/**
	 * The title filling the room between the home button and the actions.
	 */
	public void setTitleRelativeLocationFill() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The left edge follows actionbar_home_bg, not the button, so the title keeps its position
		// even when clearHomeAction hides the button.
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.actionbar_home_bg);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.actionbar_actions);
		titleLayout.setLayoutParams(lp);
	}

	/**
	 * Puts the network error view under the bar, hidden until showErrorBar.
	 */
	public void addErrorBar(BuNetWorkTipView view) {
		// Each call adds one more view to the row; the row's own visibility decides whether they
		// show.
		errorBar.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void showErrorBar() {
		errorBar.setVisibility(VISIBLE);
	}

	public void hindErrorBar() {
		errorBar.setVisibility(GONE);
	}
}
