/*
 * Bridge object exposed to a WebView's JavaScript that serves one action's detail as page data.
 * The constructor reads the asset news/detail_datas.js as a format template, fills its placeholder
 * with a JSON object built from the action, and caches the result. Page script pulls that string
 * through getJavaScriptDatas and can have an image opened in the image browser through
 * browerImage.
 */
package com.drarazo.fm.action;

import com.drarazo.fm1041.protocol.Action.FM1041Action;
import com.drarazo.pta.Protocol.Resource.ResourceDownloadHandler;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.ImageBrowserHolder;
import com.drarazo.pta.misc.FileHolder;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.misc.Timer;

import java.io.File;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONStringer;

public class ActionDetailJavaScriptInterface {

	private PtaActivity mActivity;

	private FM1041Action fm1041Action = new FM1041Action();

	private String jsonObj = "";

	public ActionDetailJavaScriptInterface(PtaActivity fileActivity,
			FM1041Action fm1041Action) {
		mActivity = fileActivity;
		this.fm1041Action = fm1041Action;
		// If the asset can't be read, the template stays "{}" and formatting returns "{}"
		// unchanged, since it has no placeholder.
		String json = "{}";
		try {
			json = FileHolder.getString(mActivity.getAssets().open(
					"news/detail_datas.js"));
		} catch (Exception e) {
			PtaDebug.e(ActionDetailJavaScriptInterface.class.getSimpleName(),
					"ddd", e);
		}
		jsonObj = String.format(json, jsonObject());
	}

	@JavascriptInterface
	public String getJavaScriptDatas() {
		return jsonObj;
	}

	@JavascriptInterface
	public void browerImage(String url) {
		ImageBrowserHolder.browser4WebUrl(mActivity, url);
	}

	/**
	 * Builds {actionId, title, text}, where text is HTML: an optional centered thumbnail, the
	 * escaped intro, the signup date range when an apply URL exists, the event date range, a 20px
	 * spacer when the intro is under 140 characters, and a link when an action URL exists.
	 */
	private String jsonObject() {
		JSONStringer stringer = new JSONStringer();
		try {

			stringer.object();
			stringer.key("actionId").value(fm1041Action.getActionId());
			stringer.key("title").value(fm1041Action.getTitle());
			StringBuilder contents = new StringBuilder();
			if (!StringUtils.isEmpety(fm1041Action.getThumb())) {
				final String actionImageSave = FileHolder.DIR_PIC
						+ fm1041Action.getThumb();
				File actionImage = new File(actionImageSave);
				String imagePath = ResourceDownloadHandler
						.getResoureURL(fm1041Action.getThumb());
				if (actionImage != null && actionImage.exists()
						&& actionImage.isFile()) {
					imagePath = "file://" + actionImage.getPath();
				}

				contents.append("<p> </p>");
				contents.append("<p style=\"text-align:center\">");
				contents.append("<img src='" + TextUtils.htmlEncode(imagePath)
						+ "' >");
				contents.append("</p>");
				contents.append("<p><small> </small></p>");
			}
			contents.append("<p>"
					+ TextUtils.htmlEncode(fm1041Action.getIntro()) + "</p>");
			if (!StringUtils.isEmpety(fm1041Action.getApplyUrl())) {
				contents.append("<p>报名时间："
						+ Timer.getSDFyyyy_MM_dd().format(
								fm1041Action.getApplyBegin()) + "  ~  "
						+ Timer.getSDFyyyy_MM_dd().format(
								fm1041Action.getApplyEnd()) + "</p>");
			}
			contents.append("<p>活动时间："
					+ Timer.getSDFyyyy_MM_dd().format(fm1041Action.getBegin())
					+ "  ~  "
					+ Timer.getSDFyyyy_MM_dd().format(fm1041Action.getEnd())
					+ "</p>");
			if (fm1041Action.getIntro().length() < 140) {
				contents.append("<p style='height:20px'></p>");
			}
			if (!StringUtils.isEmpety(fm1041Action.getActionUrl())) {
				contents.append("<div id=\"detail_title\" style=\"text-align:center\">");
				contents.append("<a href=\""
						+ TextUtils.htmlEncode(fm1041Action.getActionUrl())
						+ "\" > 原文详情 >>></a>");
				contents.append("</div>");
			}
			stringer.key("text").value(contents.toString());
			stringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stringer.toString();
	}

}
