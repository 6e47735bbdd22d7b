/*
 * Static helpers that open an image viewer screen from an activity. The paged viewer,
 * ImagePageBrowser, receives an "images" string list and a "currentPage" of 0 in the intent
 * extras; the list is built from a resource id, one URL or a list of URLs. The web viewer,
 * WebImageBrowser, receives a single "url" string. Resource ids are turned into URLs through
 * UrlHolder before launch, and each start goes through StartHelper.
 */
package com.drarazo.pta.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.misc.UrlHolder;
import com.calrelor.pta.lib.misc.StartHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowserHolder {

	/**
	 * After conversion with UrlHolder.getResoucresUrl, these names are matched by the paged
	 * viewer's adapter so it shows bundled drawables instead of loading the URL.
	 */
	public static final String IC_DEFAULT_PHOTO = "ic_default_photo.png";
	public static final String IC_DEFAULT_PIC = "ic_default_pic.png";

	/**
	 * Wraps the resource URL in a one-item list, giving the same extras that browser4Url sends for
	 * a plain URL.
	 */
	public static void browser4Resid(Activity mActivity, String resid) {
		Intent intent = new Intent(mActivity, ImagePageBrowser.class);
		Bundle bundle = new Bundle();
		List<String> imgs = new ArrayList<String>();
		imgs.add(UrlHolder.getResoucresUrl(resid));
		bundle.putInt("currentPage", 0);
		bundle.putStringArrayList("images", (ArrayList<String>) imgs);
		intent.putExtras(bundle);
		StartHelper.startActivity(mActivity, intent);
	}

	/**
	 * Unlike browser4Resid, this opens WebImageBrowser with a single "url" extra rather than a
	 * list.
	 */
	public static void browser4WebResid(Activity mActivity, String resid) {
		browser4WebUrl(mActivity, UrlHolder.getResoucresUrl(resid));
	}

	public static void browser4WebUrl(Activity mActivity, String url) {
		Intent intent = new Intent(mActivity, WebImageBrowser.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		intent.putExtras(bundle);
		StartHelper.startActivity(mActivity, intent);
	}

	public static void browser4Url(Activity mActivity, String url) {
		Intent intent = new Intent(mActivity, ImagePageBrowser.class);
		Bundle bundle = new Bundle();
		List<String> imgs = new ArrayList<String>();
		imgs.add(url);
		bundle.putInt("currentPage", 0);
		bundle.putStringArrayList("images", (ArrayList<String>) imgs);
		intent.putExtras(bundle);
		StartHelper.startActivity(mActivity, intent);
	}

	/**
	 * The urls are copied into a new ArrayList, so any List implementation can be passed and the
	 * cast below holds; the viewer opens on the first item.
	 */
	public static void browser4Urls(Activity mActivity, List<String> urls) {
		Intent intent = new Intent(mActivity, ImagePageBrowser.class);
		Bundle bundle = new Bundle();
		List<String> imgs = new ArrayList<String>(urls);
		bundle.putInt("currentPage", 0);
		bundle.putStringArrayList("images", (ArrayList<String>) imgs);
		intent.putExtras(bundle);
		StartHelper.startActivity(mActivity, intent);
	}

}
