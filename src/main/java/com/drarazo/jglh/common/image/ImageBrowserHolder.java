/*
 * A leading slash marks an absolute file path and gets the file scheme; anything else goes to the
 * loader as a URI. The dialog is created only in onLoadingComplete, so a failed or cancelled load
 * shows nothing. The FragmentManager is held until that callback runs.
 */
package com.drarazo.jglh.common.image;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.drarazo.jglh.widget.BaseDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Shows an image (a URL or a file path) in the one-image dialog once it has loaded.
 */
public class ImageBrowserHolder {

	public static void toBrowserDialog(final FragmentManager fm, String urlOrPath) {
		String uri = urlOrPath.startsWith("/") ? "file://" + urlOrPath : urlOrPath;
		ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				BaseDialogFragment dialog = new BaseDialogFragment();
				dialog.setImageBitMap(loadedImage);
				dialog.show(fm, BaseDialogFragment.TAG);
			}
		});
	}
}
