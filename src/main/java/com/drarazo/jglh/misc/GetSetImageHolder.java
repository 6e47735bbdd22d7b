/*
 * Loads images into ImageViews on a fixed thread pool, trying an optional memory cache, then a
 * file cache, then an HTTP download saved into that file. displayImage records in weak maps which
 * file name each ImageView and progress bar currently wants. Both the background ImageLoadWorker
 * and the UI-thread BitmapRunable check those maps and drop any result for a view that has since
 * been given a different file name, which is what happens with recycled list rows. Decoding either
 * samples the image down toward a set size or decodes it at full size, with optional rounded
 * corners. Every displayed view also gets a click listener that opens the large version in an
 * image browser.
 */
package com.drarazo.jglh.misc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.common.image.ImageBrowserHolder;
import com.drarazo.jglh.misc.FileCache.CacheDir;
import com.drarazo.pta.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetSetImageHolder {
	public static final int IMAGE_VIEW_CLICK_TAGKEY = 17 ;
	private BuImgMemoryCache memoryCache = null ;
	private FileCache fileCache ;
	/**
	 * Weak keys let views be garbage-collected without explicit removal; the maps are synchronized
	 * because workers read them while the UI thread writes.
	 */
	private Map<ImageView, String> imageViews =Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Map<ProgressBar, String>progressBars = Collections.synchronizedMap(new WeakHashMap<ProgressBar, String>()) ;
	private ExecutorService executorService ; 
	private CacheDir cacheDir ;
	private boolean toRoundCorner = false ;
	/**
	 * Corner radius, used only when toRoundCorner is on.
	 */
	private int pixels = 20 ;
	private boolean cacheToMemory = false ;
	private boolean toImageViewSrc = true ;
	private boolean toSmall = false ; 
    /**
     * Minimum target size for sampled decoding, used only when toSmall is on.
     */
    private int width =100  ;  
    private int height = 100 ; 
	
	public GetSetImageHolder(CacheDir cacheDir) {
		this(cacheDir, true);
	}
	
	public GetSetImageHolder(CacheDir cacheDir,boolean cacheToMemory) {
		this(cacheDir, cacheToMemory, 1);
	}
	
	/**
	 * memoryCache exists only when cacheToMemory is true, and every use checks that flag first;
	 * threadsize must be positive or Executors throws IllegalArgumentException, and the shorter
	 * constructors use one thread.
	 */
	public GetSetImageHolder(CacheDir cacheDir,boolean cacheToMemory,int threadsize) {
		  this.cacheDir = cacheDir ;
		  this.cacheToMemory = cacheToMemory ;
		  if (cacheToMemory) {
			  memoryCache = new BuImgMemoryCache() ;
		  }
		  fileCache = new FileCache() ;
		  executorService = Executors.newFixedThreadPool(threadsize);
	}
	
	/**
	 * Affects only later decodes; bitmaps already in the memory cache keep their earlier shape.
	 */
	public void toRoundCorner(int v){
		toRoundCorner = true ;
		pixels =v ;
	}
	
	public void setToSmall(boolean v) {
		toSmall = v ;
	}
	
	public void setToSmall(boolean v,int w ,int h){
		toSmall = v ;
		width = w ;
		height = h ;
	}
	
	/**
	 * The view's parent must be a ViewGroup; the progress bar is found by id inside that parent
	 * and may be null; fid is both the cache file name and the URL key, and any unknown size
	 * string falls back to the big URL.
	 */
	public void displayImage(String fid,ImageView imageView,boolean isSetOnClick,String pic_size){
		ViewGroup parent = (ViewGroup) imageView.getParent() ;
		ProgressBar pbar = (ProgressBar) parent.findViewById(R.id.imageview_wait_pb) ;
		imageView.setTag(R.id.imageview_onclick_tag, Boolean.valueOf(isSetOnClick));
		if(pic_size.equals(UrlHolder.PHO_BIG)){
			displayImage(fid, UrlHolder.getResoucresUrlBIG(fid), false, imageView,pbar) ;
		}
		else if (pic_size.equals(UrlHolder.PHO_MID)) {
			displayImage(fid, UrlHolder.getResoucresUrlMID(fid), false, imageView,pbar) ;
		}else if (pic_size.equals(UrlHolder.PHO_SML)) {
			displayImage(fid, UrlHolder.getResoucresUrlSML(fid), false, imageView,pbar) ;
		}else {
			displayImage(fid, UrlHolder.getResoucresUrlBIG(fid), false, imageView,pbar) ;
		}
	}
	
	/**
	 * Same as the overload above but leaves the click tag unset.
	 */
	public void displayImage(String fid,ImageView imageView,String pic_size){
		ViewGroup parent = (ViewGroup) imageView.getParent() ;
		ProgressBar pbar = (ProgressBar) parent.findViewById(R.id.imageview_wait_pb) ;
		if(pic_size.equals(UrlHolder.PHO_BIG)){
			displayImage(fid, UrlHolder.getResoucresUrlBIG(fid), false, imageView,pbar) ;
		}
		else if (pic_size.equals(UrlHolder.PHO_MID)) {
			displayImage(fid, UrlHolder.getResoucresUrlMID(fid), false, imageView,pbar) ;
		}else if (pic_size.equals(UrlHolder.PHO_SML)) {
			displayImage(fid, UrlHolder.getResoucresUrlSML(fid), false, imageView,pbar) ;
		}else {
			displayImage(fid, UrlHolder.getResoucresUrlBIG(fid), false, imageView,pbar) ;
		}
	}
	
	/**
	 * Uses the caller's URL as given, with fileName as the cache key.
	 */
	public void displayImage(String fileName,String url,ImageView imageView){
		ViewGroup parent = (ViewGroup) imageView.getParent() ;
		ProgressBar pbar = (ProgressBar) parent.findViewById(R.id.imageview_wait_pb) ;
		displayImage(fileName, url, false, imageView,pbar) ;
	}
	
	/**
	 * An empty file name returns before anything is registered. The view is mapped to its new name
	 * before any lookup, so pending workers for an older name find it stale. On a memory hit the
	 * bitmap is set at once and the bar hidden; otherwise a load is queued unless
	 * loadOnlyFromCache is set, in which case the bar stays visible.
	 */
	public void displayImage(String fileName,String url,boolean loadOnlyFromCache ,ImageView imageView,ProgressBar progressBar){
		if (StringUtils.isEmpety(fileName)) return ;
		imageViews.put(imageView, fileName);
		if (progressBar != null ) {
			progressBars.put(progressBar, fileName);
			progressBar.setVisibility(View.VISIBLE);
		}
		Bitmap bitmap = null;
		if (cacheToMemory) {
			bitmap = memoryCache.get(fileName);	
		}
		String imgPath = FileHolder.getDirPic(imageView.getContext())+File.separator+fileName ; 
		if (bitmap != null ) {
			   setToImageView(bitmap, imageView) ;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
		}
		else {
			if (!loadOnlyFromCache) {
				addQueueGetImage(fileName, url, imageView, progressBar) ;
			}
		}
		onItemImageClick(imageView, fileName,url) ;
	}
	
	private void addQueueGetImage(String filename,String url,ImageView imageView,ProgressBar progressBar) {
		executorService.submit(new ImageLoadWorker(imageView.getContext(),new ImageMapInfo(filename, url,imageView,progressBar)));
	}
	
	/**
	 * Decodes the cached file first; if that is missing or undecodable, it downloads into the same
	 * file, overwriting it, and decodes the result; any exception is logged and ends as null.
	 */
	private Bitmap getBitmap(Context context,ImageMapInfo imageMapInfo){
        File file = fileCache.getFile(context, imageMapInfo.fileName, cacheDir) ;         
        Bitmap b = null ;
        if (file != null && file.exists()) {
			b = decodeFile(file) ;
	    }
        if (b == null) {
			HttpURLConnection conn = null ;
			InputStream is = null ;
			OutputStream os = null ;
			try {
				URL imageUrl = new URL(imageMapInfo.url);
				conn = (HttpURLConnection)imageUrl.openConnection();
				// 30-second connect and read timeouts stop a stalled server from holding a pool
				// thread indefinitely.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				is = conn.getInputStream();
				os = new FileOutputStream(file);
				FileHolder.copyStream(is, os);
				// Closing here flushes the file before decodeFile reads it; the later closeQuietly
				// on the same stream has no further effect.
				os.close();
				b = decodeFile(file) ;
			}catch (Exception ex){
				DebugHelper.e( "GET_SET_IMAGE" ,"getBitmap catch Exception...\nmessage = "+ex.getMessage() );
				b = null ;
			}finally {
				closeQuietly(os) ;
				closeQuietly(is) ;
				if (conn != null) {
					conn.disconnect() ;
				}
			}
		}
       return b ;
	}
	
	/**
	 * Sampled decoding takes priority; the full-size path only applies when toSmall is off.
	 */
	private Bitmap decodeFile(File f) {
		return toSmall ? decodeFile(f, width, height) :  decodeFile(f, toRoundCorner, pixels) ;
	}
	
	/**
	 * Swallows close failures so that cleanup never replaces the method's result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return ;
		try {
			c.close() ;
		} catch (IOException e) {
		}
	}
	
	/**
	 * Returns null when the file cannot be opened, and BitmapFactory also yields null for data it
	 * cannot decode.
	 */
	public static Bitmap decodeFile(File f,boolean toRoundCorner,int pixels) {
		Bitmap bitmap = null ;
		FileInputStream fis = null ;
		try{
			fis = new FileInputStream(f) ;
			bitmap = BitmapFactory.decodeStream(fis) ;
			if (toRoundCorner) {
				bitmap = FileHolder.toRoundCorner(bitmap, pixels) ;
			}
		}catch(FileNotFoundException e){
			bitmap = null ;
		}finally {
			closeQuietly(fis) ;
		}
		return bitmap ;
	}
	
	//按请求的宽高以2的倍数缩小采样，宽高都不小于请求值
	private Bitmap decodeFile(File file,int reqWidth, int reqHeight) {
		Bitmap bitmap = null ;
		FileInputStream boundsIs = null ;
		FileInputStream fis = null ;
		try{
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true ;
			boundsIs = new FileInputStream(file) ;
			// The first pass fills only outWidth/outHeight without allocating pixels; a fresh
			// stream is opened for the real decode because this one has already been read.
			BitmapFactory.decodeStream(boundsIs,null,op) ;
			int width_tmp = op.outWidth;
			int height_tmp = op.outHeight;
			int scale = 1;
			// A 1000x800 image with a 100x100 request halves to 500x400 (scale 2), 250x200 (4) and
			// 125x100 (8); the next half would be 62 wide, so the scale stays 8.
			while (true) {
				if (width_tmp / 2 < reqWidth|| height_tmp / 2 < reqHeight) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = scale;
			fis = new FileInputStream(file) ;
			bitmap = BitmapFactory.decodeStream(fis,null,o) ;
			if (toRoundCorner) {
				bitmap = FileHolder.toRoundCorner(bitmap, pixels) ;
			}
		}catch(FileNotFoundException e){
			bitmap = null ;
		}finally {
			closeQuietly(boundsIs) ;
			closeQuietly(fis) ;
		}
		return bitmap ;
	}
	
    /**
     * Takes the smaller rounded ratio, so the result need not be a power of two; for 1000x800
     * against 100x100 the ratios are 10 and 8, giving 8, and an image no larger than the request
     * in both dimensions gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) { 
	        final int height = options.outHeight; 
	        final int width = options.outWidth; 
	        int inSampleSize = 1; 
	        if (height > reqHeight || width > reqWidth) { 
	            final int heightRatio = Math.round((float) height / reqHeight); 
	            final int widthRatio = Math.round((float) width / reqWidth); 
	            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio; 
	        } 
	        return inSampleSize; 
	} 
	
	/**
	 * 给背景是否是bitmap设置
	 * @param toImageViewSrc
	 */
	public void setToImageViewSrc(boolean toImageViewSrc) {
		this.toImageViewSrc = toImageViewSrc;
	}
	
	/**
	 * True when the view has no entry or now wants a different file, meaning this request's result
	 * must not be shown.
	 */
	private boolean imageViewReused(ImageMapInfo imageMapInfo){
		String tag = imageViews.get(imageMapInfo.imageView) ;
		return tag == null || !tag.equals(imageMapInfo.fileName) ;
	}
	
	/**
	 * With no progress bar the lookup finds nothing and reports reused, so BitmapRunable returns
	 * before touching a bar.
	 */
	private boolean progressBarReused(ImageMapInfo imageMapInfo){
		String tag = progressBars.get(imageMapInfo.progressBar) ;
		return tag == null || !tag.equals(imageMapInfo.fileName) ;
	}
	
	private void onItemImageClick(final ImageView imageView,final String fileName,final String url){
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String fileUrl = UrlHolder.getResoucresUrlBIG(fileName) ;
					String absPath = FileHolder.getDirPic(imageView.getContext())+fileName+UrlHolder.PHO_BIG; 
					if (FileHolder.isExists(new File(absPath))) { 
					    fileUrl = "file://"+absPath ;
					}
					ImageBrowserHolder.toBrowserDialog(MainActivity.getInstance().getCurFragement().getChildFragmentManager(), fileUrl) ;
				}catch(Exception e){}
			}
		}) ;
	}

	private class ImageLoadWorker implements Runnable{
		ImageMapInfo imageMapInfo ;
		Context context ;
		ImageLoadWorker(Context context,ImageMapInfo imageMapInfo) {
		    this.imageMapInfo = imageMapInfo ;
		    this.context = context ;
		}
		@Override
		public void run() {
			// The first check skips the network when the view was reassigned while queued; the
			// second check, after the slow load, avoids posting a stale bitmap.
			if (imageViewReused(imageMapInfo)) return ;
			Bitmap bmp = getBitmap(context,imageMapInfo) ; 
			if (cacheToMemory) {
				memoryCache.put(imageMapInfo.fileName, bmp) ;	
			}
			if (imageViewReused(imageMapInfo)) return ;
			BitmapRunable bitmapRunable = new BitmapRunable(bmp, imageMapInfo) ;
			// The ImageView's context must be an Activity, or this cast throws ClassCastException.
			Activity activity = (Activity) imageMapInfo.imageView.getContext() ; 
			activity.runOnUiThread(bitmapRunable) ;
		}
		
	}
	
	private class BitmapRunable implements Runnable{
		private Bitmap bitmap ;
		private ImageMapInfo imageMapInfo ; 
		public BitmapRunable(Bitmap b,ImageMapInfo p) {
			bitmap = b ;
			imageMapInfo = p ;
		}
		@Override
		public void run() {
			// Checked again on the UI thread because the view may be reassigned between posting
			// and running; a null bitmap leaves the view unchanged and the bar visible.
			if (imageViewReused(imageMapInfo)) return ;
			if (bitmap != null) { 
				setToImageView(bitmap, imageMapInfo.imageView) ;
				if (imageViewReused(imageMapInfo) || progressBarReused(imageMapInfo)) return ;
				if (imageMapInfo.progressBar != null) {
					imageMapInfo.progressBar.setVisibility(View.GONE);
				}
			} 
		}
	}
	
	private void setToImageView(Bitmap bitmap,ImageView imageView) {
        DebugHelper.d("GetSetImageInfo", "setToImageView "+imageView.getId());
        toImageViewSrc = true ;
		if (toImageViewSrc) {
			imageView.setImageBitmap(bitmap) ;
		}else {
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
	/**
	 * One request's data, compared against the view maps to detect stale results.
	 */
	private class ImageMapInfo{
		public ImageView imageView ;
		public ProgressBar progressBar ;
		public String fileName ;
		public String url ;
		public ImageMapInfo(String f,String u,ImageView i, ProgressBar p) {
			fileName = f ;
			url = u ;
			imageView = i ;
		    progressBar = p ;
		}
	}
	
	/**
	 * Clears the file cache first, then the memory cache.
	 */
	public void clearAllCache() {
		clearFileCache() ;
		clearMemoryCache() ;
	}
	
	public void clearFileCache(){
		fileCache.clear(imageViews, cacheDir) ;
	}
	
	/**
	 * Does nothing when memory caching was off at construction, since no cache exists then.
	 */
	public void clearMemoryCache() {
		if (cacheToMemory) {
			memoryCache.clear() ;
		}
	}
	
}
