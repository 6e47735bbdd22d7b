/*
 * Shows one bitmap full-view in a dialog with a transparent window, and tapping the image
 * dismisses it. The bitmap is read once in initView, so setImageBitMap must be called before the
 * view is created. With no bitmap, the layout's own image content stays.
 */
package com.drarazo.jglh.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarazo.pta.R;

public class BaseDialogFragment extends DialogFragment {

	public static String TAG = BaseDialogFragment.class.getSimpleName();
	private ImageView imageView = null;
	private Bitmap bitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bu_image_window, container, false);
		initView(view);
		return view;
	}

	protected void initView(View view) {
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
		imageView = (ImageView) view.findViewById(R.id.msg_image);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		// The fragment is captured because inside the anonymous listener this refers to the
		// listener.
		final BaseDialogFragment fragment = this;
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.dismiss();
			}
		});
	}

	public void setImageBitMap(Bitmap bp) {
		bitmap = bp;
	}

}
