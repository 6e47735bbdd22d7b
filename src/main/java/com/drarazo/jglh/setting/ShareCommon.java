/*
 * Builds share content (title, link, text, image) for the app itself, an Action or a News item,
 * and opens the ShareSDK one-key share panel. Callers set the context, the share type and the
 * matching Action or News, then call ShareCommonBy. That method fills the content fields and
 * starts a background thread that loads a thumbnail into thumb and writes it to share.jpg at the
 * external-storage root. It then calls Share111 at once, without waiting for that thread. The
 * platform callback therefore reads whatever thumb holds when the user picks a target.
 */
package com.drarazo.jglh.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.drarazo.fm.protocol.action.Action;
import com.drarazo.fm.protocol.news.News;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.protocol.resource.ResourceDownloadHandler;
import com.drarazo.pta.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ShareCommon {

	/**
	 * Base name of the saved image; saveBitmap adds ".jpg", so the file it writes is the one
	 * mShareImagePath points to.
	 */
	private static final String FILE_NAME = "share";
	private String sharedContent = "";
	private Action action = null;
	private News news = null;
	private Context mContext;
	private int mShareType = 0;//0-分享APP，1-分享活动，2-分享新闻
	private String mShareContect = "";
	private String mShareUrl = "";
	private String mShareTitle = "";
	
    /**
     * Evaluated when the object is built; saveBitmap writes into this same directory.
     */
    String SDRootFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String mShareImagePath = SDRootFilePath + "/" + FILE_NAME + ".jpg";
    public String mShareImageUrl = "";
    public Bitmap thumb=null;
    /**
     * One panel builder per instance; each call to Share111 sets every field on it again before
     * showing it.
     */
    public OnekeyShare oks = new OnekeyShare();
    
	
	public ShareCommon(){}
    
	public ShareCommon(Context mContext){
		this.mContext = mContext;
	}
	
    /**
     * Returns silently, before the SDK is initialised, when there is no context or when type 1 or
     * 2 has no matching object. A type other than 0, 1 or 2 skips all branches and shares the
     * empty default strings.
     */
    public void ShareCommonBy(){
    	if(mContext == null)return;
    	
    	if(mShareType==0){
			mShareContect = this.mContext.getResources().getString(R.string.app_share_content);
			mShareUrl = this.mContext.getResources().getString(R.string.app_share_url);
			mShareTitle = "我正在使用交广领航，它可以查路况、报路况、听广播、在线互动，特推荐给您";
    	}else if(mShareType==1){
			if(action == null) return;
			mShareContect = action.getShareContent();
			// The action id is turned into a string with +"", while news ids below are passed as
			// they are.
			mShareUrl = getShareWebUel(action.getShareUrl(),action.getId()+"");
			mShareTitle = action.getShareContent();
			// An explicit share image wins; otherwise the resource URL is built from the item's
			// thumb value.
			if(action.getShareImageUrl() != null && action.getShareImageUrl().length()>0){
				this.mShareImageUrl = action.getShareImageUrl();
			}else{
				this.mShareImageUrl = ResourceDownloadHandler.getResoureURL(action.getThumb());
			}
			
    	}else if(mShareType==2){
    		if(news == null) return;
    		mShareContect = news.getTitle();
    		mShareUrl = getShareWebUel(news.getUrl(), news.getId());
    		mShareTitle = news.getTitle();
			if(news.getShareImageUrl() != null && news.getShareImageUrl().length()>0){
				this.mShareImageUrl = news.getShareImageUrl();
			}else{
    			this.mShareImageUrl = ResourceDownloadHandler.getResoureURL(news.getThumb());
			}
    	}
    	
  		//分享初始化
		ShareSDK.initSDK(mContext);
		
		 // initImagePath2 itself starts the threads that do the work, so this outer thread only
		 // launches them.
		 new Thread(){
			 public void run(){
				 //获取设置图片路径，并保存
				 initImagePath2();
			 }
		 }.start();
		 
		Share111();
		
    }
    
    /**
     * Picks the image source per type: types 1 and 2 download mShareImageUrl, and type 0 decodes
     * the launcher icon. Each path stores the bitmap in thumb and overwrites share.jpg through
     * saveBitmap.
     */
    private void initImagePath2(){
    	//不同的分享由不同的图片
    	if(mShareType==1 && action!=null){
	    	
			 new Thread(){
				 public void run(){
					 thumb = getImage(mShareImageUrl);
					 saveBitmap(thumb,FILE_NAME);
				 }
			 }.start();
    		
    	}
    	if(mShareType==2 && news!=null){
    		
			 new Thread(){
				 public void run(){
					 thumb = getImage(mShareImageUrl);
					 saveBitmap(thumb,FILE_NAME);
				 }
			 }.start();
    	}
    	if(mShareType==0){
			new Thread(){
				public void run(){
					thumb = BitmapFactory.decodeResource(mContext.getResources()
							, R.drawable.ic_launcher);
					saveBitmap(thumb,FILE_NAME);
				}
			}.start();
    	}
    }
    
	/**
	 * The text is the content followed directly by the link with no separator, so content "abc"
	 * and link "L" give "abcL".
	 */
	public void Share111() {
     		//设置分享标题
     		oks.setTitle(mShareTitle);
     		//分享链接地址
     		oks.setTitleUrl(mShareUrl);
     		//设置分享文档描述信息和链接地址
     		oks.setText(mShareContect+mShareUrl);
     		//分享图片,本地SD卡图片路径
     		oks.setImagePath(mShareImagePath);
     		//网络图片路径
     		oks.setImageUrl(mShareImageUrl);
     		oks.setSite(mContext.getResources().getString(R.string.app_name));
     		oks.setSiteUrl("http://www.fmnewradio.com");
     		//用于分享链接地址
     		oks.setUrl(mShareUrl);
     		oks.setSilent(true);
         	// Runs when the user picks a platform. Only the two Wechat names get a webpage share
         	// rebuilt from the fields; every other platform keeps the values set on oks above.
         	oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
    			
    			@Override
    			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
    				if("Wechat".equals(platform.getName())){//微信(好友列表)
    					paramsToShare.setTitle(mShareTitle);
    					paramsToShare.setText(mShareContect);
    					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
    					// thumb is read at this moment, so it is still null if the download thread
    					// has not finished.
    					paramsToShare.setImageData(thumb);
    					paramsToShare.setImageUrl(mShareImageUrl);
    					paramsToShare.setImagePath(mShareImagePath);
    					paramsToShare.setUrl(mShareUrl);
    				}
    				if("WechatMoments".equals(platform.getName())){//微信(朋友圈)
    					paramsToShare.setTitle(mShareTitle);
    					paramsToShare.setText(mShareContect);
    					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
    					paramsToShare.setImageData(thumb);
    					paramsToShare.setImageUrl(mShareImageUrl);//网络图片路径
    					paramsToShare.setImagePath(mShareImagePath);
    					paramsToShare.setUrl(mShareUrl);
    				}
    				if("SinaWeibo".equals(platform.getName())){//新浪微博
    				}
    				if("QQ".equals(platform.getName())){
    				}
    			}
    		});
         	oks.show(mContext);
     	}
 	
 	/**
 	 * Blocking GET with a 5-second connect timeout, so it must stay off the main thread. A 200
 	 * response returns the decoded stream, which is null if the body is not an image. Any other
 	 * status returns null. Protocol, URL or IO errors return the launcher icon instead.
 	 */
 	public Bitmap getImage(String urlpath){
 		Bitmap bitmpa = null;
    	try {
			URL url = new URL(urlpath);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				bitmpa = BitmapFactory.decodeStream(inputStream);
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
			bitmpa = BitmapFactory.decodeResource(mContext.getResources()
    				, R.drawable.ic_launcher);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			bitmpa = BitmapFactory.decodeResource(mContext.getResources()
    				, R.drawable.ic_launcher);
		} catch (IOException e) {
			e.printStackTrace();
			bitmpa = BitmapFactory.decodeResource(mContext.getResources()
    				, R.drawable.ic_launcher);
		}
    	
    	return bitmpa;
    }
 	
 	
     /**
      * Appends uid, actionId and term=2, using "&" when the URL already has a query. Example:
      * "a?x=1", id "7" and uid "u" give "a?x=1&uid=u&actionId=7&term=2". When logged out, uid is
      * empty: "a?uid=&actionId=7&term=2".
      */
     private String getShareWebUel(String shareWebUrl, String thisid) {
     		String ActionURI = "?uid=%s&actionId=%s&term=%s";
     		
     		if (shareWebUrl.indexOf("?")!= -1) {
     			ActionURI = "&uid=%s&actionId=%s&term=%s";
     		}
     		if(UserTypeHolder.isLogin()){
         		return shareWebUrl + String.format(ActionURI, UserTypeHolder.getMyUserBrief().getUid() ,thisid ,2+"");
     		}else{
         		return shareWebUrl + String.format(ActionURI, "" ,thisid ,2+"");
     		}
     }
     

    /**
     * 保存图片到sd卡
     * @param bm
     * @param picName
     */
    public void saveBitmap(Bitmap bm, String picName) {
    	// A null bitmap is replaced by the launcher icon so a file is always attempted. Any old
    	// file is deleted and recreated, then written as JPEG at quality 90. Every exception is
    	// caught and only printed, so calling threads never see a failure.
    	Log.e("", "保存图片");
        try {
        	if(bm==null){
        		bm = BitmapFactory.decodeResource(mContext.getResources()
        				, R.drawable.ic_launcher);
        	} 
        	
            File f = new File(SDRootFilePath , picName+".jpg");
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Log.e("", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("savfileerror", e.toString());
        }
    }
    
    
	/****** getter setter *************************/
    public String getSharedContent() {
		return sharedContent;
	}

	public void setSharedContent(String sharedContent) {
		this.sharedContent = sharedContent;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
    
	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public int getmShareType() {
		return mShareType;
	}

	public void setmShareType(int mShareType) {
		this.mShareType = mShareType;
	}
    
}
