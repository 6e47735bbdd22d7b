/*
 * Groups the editor's contract and its UI helpers as nested types. IImageEdit lists the edit
 * operations that ImageEdit performs; its SaveAction is an action bar entry labelled with a
 * confirm string that calls setResult. IBottom holds the bottom toolbar. BottomViewHolder stores
 * seven buttons, and ButtomViewlogic looks them up in the activity, registers itself as their
 * click listener and forwards each click to the matching IImageEdit method. initUI finds the
 * buttons by id, so the activity's layout must already be set when it runs.
 */
package com.drarazo.pta.image;

import android.view.View;
import android.widget.ImageButton;

import com.drarazo.pta.R;
import com.drarazo.pta.widget.BuActionBar;

import java.lang.ref.WeakReference;

public interface ImageEditManager {

	static interface IImageEdit {

		void zoomIn();

		void zoomOut();

		void rotateLeft();

		void rotateRight();

		void swapHorizontal();

		void swapVertical();

		void toCrop();

		void setResult();

		static class SaveAction extends BuActionBar.AbstractAction {
			private IImageEdit iEdit;
			private ImageEdit imageEdit;

			public SaveAction(ImageEdit imageEdit) {
				super(imageEdit.getString(R.string.prompt_confirm));
				// get() is called immediately, so the field holds a plain strong reference to
				// imageEdit; iEdit points to that same object through the interface.
				this.imageEdit = new WeakReference<ImageEdit>(imageEdit).get();
				iEdit = this.imageEdit;
			}

			@Override
			public void performAction(View view) {
				iEdit.setResult();
			}
		}
	}

	static interface IBottom {

		/**
		 * The fields are package-private and start out null; ButtomViewlogic.initUI assigns them.
		 */
		static class BottomViewHolder {
			ImageButton ib_zoom_in;
			ImageButton ib_zoom_out;
			ImageButton ib_rotate_left;
			ImageButton ib_rotate_right;
			ImageButton ib_swap_hz;
			ImageButton ib_swap_v;
			ImageButton ib_crop;
		}

		static class ButtomViewlogic implements View.OnClickListener {

			private ImageEdit imageEdit;
			private BottomViewHolder bottomViewHolder;
			private IImageEdit iEdit;

			public ButtomViewlogic(ImageEdit imageEdit,
					BottomViewHolder bottomBarViewHolder) {
				this.imageEdit = new WeakReference<ImageEdit>(imageEdit).get();
				this.bottomViewHolder = bottomBarViewHolder;
				this.iEdit = this.imageEdit;
			}

			@Override
			public void onClick(View view) {
				// Clicks are matched by comparing view ids with the stored buttons, so initUI must
				// fill the holder before any click arrives. A view whose id matches none of them
				// is ignored.
				if (view.getId() == this.bottomViewHolder.ib_zoom_in.getId()) {
					iEdit.zoomIn();
				} else if (view.getId() == this.bottomViewHolder.ib_zoom_out
						.getId()) {
					iEdit.zoomOut();
				} else if (view.getId() == this.bottomViewHolder.ib_rotate_left
						.getId()) {
					iEdit.rotateLeft();
				} else if (view.getId() == this.bottomViewHolder.ib_rotate_right
						.getId()) {
					iEdit.rotateRight();
				} else if (view.getId() == this.bottomViewHolder.ib_swap_hz
						.getId()) {
					iEdit.swapHorizontal();
				} else if (view.getId() == this.bottomViewHolder.ib_swap_v
						.getId()) {
					iEdit.swapVertical();
				} else if (view.getId() == this.bottomViewHolder.ib_crop
						.getId()) {
					iEdit.toCrop();
				}
			}

			/**
			 * Fills the BottomViewHolder passed to the constructor in place, and onClick later
			 * reads the buttons from that same object.
			 */
			public void initUI() {
				this.bottomViewHolder.ib_zoom_in = (ImageButton) this.imageEdit
						.findViewById(R.id.ib_zoom_in);
				this.bottomViewHolder.ib_zoom_out = (ImageButton) this.imageEdit
						.findViewById(R.id.ib_zoom_out);
				this.bottomViewHolder.ib_rotate_left = (ImageButton) this.imageEdit
						.findViewById(R.id.ib_rotate_left);
				this.bottomViewHolder.ib_rotate_right = (ImageButton) this.imageEdit
						.findViewById(R.id.ib_rotate_right);
				this.bottomViewHolder.ib_swap_hz = (ImageButton) this.imageEdit
						.findViewById(R.id.ib_swap_hz);
				this.bottomViewHolder.ib_swap_v = (ImageButton) this.imageEdit
						.findViewById(R.id.ib_swap_v);
				this.bottomViewHolder.ib_crop = (ImageButton) this.imageEdit
						.findViewById(R.id.ib_crop);

				this.bottomViewHolder.ib_zoom_in
						.setOnClickListener(ButtomViewlogic.this);
				this.bottomViewHolder.ib_zoom_out
						.setOnClickListener(ButtomViewlogic.this);
				this.bottomViewHolder.ib_rotate_left
						.setOnClickListener(ButtomViewlogic.this);
				this.bottomViewHolder.ib_rotate_right
						.setOnClickListener(ButtomViewlogic.this);
				this.bottomViewHolder.ib_swap_hz
						.setOnClickListener(ButtomViewlogic.this);
				this.bottomViewHolder.ib_swap_v
						.setOnClickListener(ButtomViewlogic.this);
				this.bottomViewHolder.ib_crop
						.setOnClickListener(ButtomViewlogic.this);
			}
		}
	}

}
