/*
 * Builds the data that the news detail web page reads through a JavaScript bridge, and routes the
 * page's actions back to native code. The constructor reads an asset template, fills its format
 * placeholder with a JSON object built from the news item, and keeps the result. The page later
 * fetches that fixed string through getJavaScriptDatas. The other two bridge methods forward a
 * comment request to the comment logic and an image tap to the image browser. Every value inserted
 * into the HTML body is HTML-encoded first.
 */
package com.drarazo.fm.news;

import com.drarazo.fm1041.protocol.news.FM1041News;
import com.drarazo.pta.Protocol.Resource.ResourceDownloadHandler;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.ImageBrowserHolder;
import com.drarazo.pta.misc.FileHolder;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.misc.Timer;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public class NewsDetailJavaScriptInterface {

	private PtaActivity mActivity;
	private SubmitCommentMaster.SubmitCommentlLogic submitCommentlLogic;
	private FM1041News fm1041News = new FM1041News();
	private String jsonObj = "";

	public NewsDetailJavaScriptInterface (PtaActivity mActivity, SubmitCommentMaster.SubmitCommentlLogic submitCommentlLogic,FM1041News fm1041News) {
		this.mActivity = mActivity;
		this.submitCommentlLogic = submitCommentlLogic;
		this.fm1041News = fm1041News;
		// If the asset cannot be read, the template stays "{}". It has no format specifier, so
		// String.format returns it unchanged and the extra argument is ignored.
		String text ="{}";
		try {
			text = FileHolder.getString(this.mActivity.getAssets().open("news/detail_datas.js"));
		} catch (Exception e) {
			PtaDebug.e(NewsDetailJavaScriptInterface.class.getSimpleName(), "ddd", e);
		}
		// Built once per instance, so later changes to the news item are not seen by the page
		// until a new bridge is created.
		jsonObj = String.format(text, jsonObject());
	}

	@JavascriptInterface
	public String getJavaScriptDatas() {
		return jsonObj;
	}

	@JavascriptInterface
	public void showCommentsView() {
		submitCommentlLogic.toNewsComment();
	}
	
	@JavascriptInterface
	public void browerImage(String url) {
		ImageBrowserHolder.browser4WebUrl(mActivity, url);
	}
	
	/**
	 * Assembles one JSON object of header fields plus a "text" field holding HTML. That HTML is an
	 * optional centered picture, the brief as a paragraph, and an optional link to the full
	 * article.
	 */
	private String jsonObject(){
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.object();
			jsonStringer.key("newsId").value(fm1041News.getNewsId());
			jsonStringer.key("title").value(fm1041News.getTitle());
			jsonStringer.key("author").value("");
			jsonStringer.key("source").value(fm1041News.getSource() + "");
			jsonStringer.key("editTime").value(Timer.getSDFyyyy_MM_dd().format(fm1041News.getT()));
			jsonStringer.key("wapurl").value("");
			jsonStringer.key("commentCount").value(fm1041News.getCommentCount());
			
			StringBuilder contents = new StringBuilder();
			if (!StringUtils.isEmpety(fm1041News.getImage())) {
				File image = new File(FileHolder.DIR_PIC + fm1041News.getImage());
				String picSRC = ResourceDownloadHandler.getResoureURL(fm1041News.getImage());
				if (image != null && image.exists() && image.isFile()) {
					picSRC = "file://" + image.getPath();
				}
				contents.append("<p> </p>");
				contents.append("<p style=\"text-align:center\">");
				contents.append("<img src=\'"+htmlEncode(picSRC)+"\' />");
				contents.append("</p>");
				contents.append("<p><small> </small></p>");
			}
			contents.append(("<p>"+htmlEncode(fm1041News.getBrief())+"</p>"));
			String newsUrl = fm1041News.getNewsUrl();
			if(!StringUtils.isEmpety(newsUrl) && isWebUrl(newsUrl)){
				contents.append("<div id=\"detail_title\" style=\"text-align:center\">");
				contents.append("<a href=\"" + htmlEncode(newsUrl) + "\" > "+"原文详情"+" >>>"+"</a>");
				contents.append("</div>");
			}
			jsonStringer.key("text").value(contents.toString());
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStringer.toString();
	}

	/**
	 * String.valueOf turns a null argument into the text "null", so a null field is encoded as
	 * that word rather than throwing.
	 */
	private static String htmlEncode(String s) {
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	private static boolean isWebUrl(String url) {
		String lower = url.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}
}
