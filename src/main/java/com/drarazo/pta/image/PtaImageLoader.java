/*
 * Shows one image file in a WebView by filling an HTML template from assets with the file's path,
 * with a caption giving file size and pixel size. onCreate binds the views, reads the "rest_file"
 * extra and then posts updateUI with isFirst true one second later. That first call swaps in a
 * downsampled copy, so restfile and dectFile then name the copy rather than the caller's file.
 */
package com.drarazo.pta.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.FileSizeHolder;
import com.drarazo.pta.widget.BuActionBar;

import java.io.File;
import java.io.IOException;

/**
 * 所有显示图片的页面的逻辑的基类。
 */
public abstract class PtaImageLoader extends PtaActivity {
	protected WebView webView;
	protected TextView tvInfo;
	protected String htmlContent;
	/**
	 * The file currently on screen, set again on each image load in updateUI.
	 */
	protected File dectFile;
	/**
	 * Starts as the caller's path; after the first load it names the temp copy made by first().
	 */
	protected File restfile;
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.img_view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(savedInstanceState,R.layout.pta_img_edit);
		webView = (WebView)findViewById(R.id.wbv_content);	
		
		webView.getSettings().setSupportZoom(false);  
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setClickable(true);
		tvInfo = (TextView)findViewById(R.id.tv_info);		
		try {
			// Read once here and reused as the format string for every updateUI call.
			this.htmlContent = FileHolder.getString(getAssets().open("html/image_zoom.html"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Intent callerIntent = this.getIntent();
	    this.restfile = new File(callerIntent.getStringExtra("rest_file"));
	    

	    new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {	
				showLoading();
				updateUI(restfile,true);
				dismissLoading();
			}
		}, 1000L);
	}
	
	protected void updateUI(File file,boolean isFirst) {
		if(null != file ){
			
			if(FileHolder.isImageFile(file.getName())) {
				
				if(isFirst) {
					file = first(file);
					this.restfile = file;
				}
				
				this.dectFile = file;
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
		        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
		        // the returned bitmap is null and is ignored.
		        opts.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(file.getPath(), opts);
		        int w = opts.outWidth;// 获得图片的实际高和宽
		        int h = opts.outHeight;		        

				webView.clearCache(true);
				// The template is used as a format string, so the path fills its placeholder; any
				// literal percent sign in the HTML has to be written as %%.
				String strHtml = String.format(this.htmlContent,file.getPath());
				String baseUrl = "file:///assets";
				this.webView.loadDataWithBaseURL(baseUrl, strHtml, "text/html", "utf-8",null);
				
				tvInfo.setText(new StringBuilder(String.valueOf(FileSizeHolder.formatSize(String.valueOf(file.length()))))
						.append(" [")
						.append(w)
						.append(" x ")
						.append(h)
						.append("]").toString());
			} else {
				// Non-image files get the bundled placeholder picture, and the caption is left
				// unchanged.
				String strHtml = String.format(this.htmlContent,"file:///android_asset/attachment.png");
				String baseUrl = "file:///android_asset/";
				this.webView.loadDataWithBaseURL(baseUrl, strHtml, "text/html", "utf-8",null);
			}
		}
	}
	
	private File first(File src){
		// The downsampled bitmap is saved under a name made of the current time in milliseconds
		// plus ".jpg", and the source file is not touched.
		Bitmap bitmap =FileHolder.getSmallBitmap(src.getPath());
    	File restfile = new File(FileHolder.DIR_TMP
    			,new StringBuilder().append(String.valueOf(System.currentTimeMillis())).append(".jpg").toString());
    	
    	FileHolder.saveFile(restfile, FileHolder.bitmap2Bytes(bitmap));
    	return restfile;
	}
	
}
