/*
 * All calls go to the single ImageLoader instance with one of two option sets. HEAD shows the
 * default round head while loading, for an empty URI and on failure; CACHED only turns on memory
 * and disk caching. Portraits become URLs through portraitUrl, and chat images go through
 * FidImageLoaderHolder, which prefers a local file.
 */
package com.drarazo.jglh.common.image;

import android.widget.ImageView;

import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.pta.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;

/**
 * The radio program's images through Universal Image Loader (set up by RadioApplication).
 * A portrait is a resource fid of the back end or a whole URL; an empty one shows the default head.
 */
public class ImageLoaderHolder {

	private static final DisplayImageOptions HEAD = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.round_persion_default)
			.showImageForEmptyUri(R.drawable.round_persion_default)
			.showImageOnFail(R.drawable.round_persion_default)
			.cacheInMemory().cacheOnDisc().build();

	private static final DisplayImageOptions CACHED = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();

	public static void displayImage(String url, ImageView view, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, view, CACHED, listener);
	}

	public static void displayImage4RoundHead(String portrait, ImageView view) {
		ImageLoader.getInstance().displayImage(portraitUrl(portrait, UrlHolder.PHO_SML), view, HEAD);
	}

	public static void displayImage4RoundHeadMid(String portrait, ImageView view) {
		ImageLoader.getInstance().displayImage(portraitUrl(portrait, UrlHolder.PHO_MID), view, HEAD);
	}

	public static void displayImagePlayAD(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, CACHED);
	}

	private static String portraitUrl(String portrait, String size) {
		if (portrait == null || portrait.length() == 0) {
			// A null URI makes the loader show its empty-URI image, which under HEAD is the
			// default head.
			return null;
		}
		// A fid "abc" becomes getResoucresUrl("abc" + size); a value containing "://" is used
		// unchanged, so the size suffix never applies to whole URLs.
		return portrait.contains("://") ? portrait : UrlHolder.getResoucresUrl(portrait + size);
	}

	/**
	 * A chat image by its resource fid: the copy this device keeps in the picture folder (images it
	 * sent), else the back end's middle size.
	 */
	public static class FidImageLoaderHolder {
		private final String fid;
		private final ImageView view;

		public FidImageLoaderHolder(String fid, ImageView view) {
			this.fid = fid;
			this.view = view;
		}

		public void displayImage() {
			// The folder string and the fid are joined with no separator added, so the folder
			// string must already end in one.
			File local = new File(FileHolder.getDirPic(view.getContext()) + fid);
			String url = local.exists() ? "file://" + local.getAbsolutePath() : UrlHolder.getResoucresUrlMID(fid);
			ImageLoader.getInstance().displayImage(url, view, CACHED);
		}
	}
}
