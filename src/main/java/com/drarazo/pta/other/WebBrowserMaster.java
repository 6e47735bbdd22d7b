package com.drarazo.pta.other;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.web.PtaWebViewHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.WebViewHolder.WebLoadingListener;

interface WebBrowserMaster {

   class WebViewHolder {
    View    loading_rl;
    WebView common_web_view;
    View    common_error;
  }

  public class WebLogic extends UILogic<PtaActivity, WebViewHolder> implements PtaUI {

    final String TAG   = WebLogic.class.getName();
    private String url = "";
    /**
     * Passed to the loader through isOpenNewURLInOtherBrowser; stays false when the bundle has no
     * "newOpen" entry.
     */
    boolean isOpenInNewBrowser = false;

    public WebLogic(PtaActivity t) {
      super(t, new WebViewHolder());
    }

    @Override
    public void onClick(View v) {
      // Only the error view is handled here; clicks on any other view are ignored.
      if (v.getId() == mViewHolder.common_error.getId()) {
        loadDetail();
      }
    }

    @Override
    public void initUI(Object... params) {
      Bundle bundle = new Bundle();
      // Only one non-null parameter is read, and it is cast to Bundle; in any other case url stays
      // "" and the flag stays false.
      if (params != null && params.length == 1 && params[0] != null) {
        bundle = (Bundle) params[0];
        url = bundle.getString("url");
        isOpenInNewBrowser = bundle.getBoolean("newOpen", false);
      }
      mViewHolder.common_web_view = (WebView) mActivity.findViewById(R.id.common_web_view);
      mViewHolder.common_error = ((PtaActivity) mActivity).findViewById(R.id.common_error);
      mViewHolder.loading_rl = ((PtaActivity) mActivity).findViewById(R.id.loading_rl);
      mViewHolder.common_error.setOnClickListener(this);
      loadDetail();
    }

    void showLoading() {
      mViewHolder.loading_rl.setVisibility(View.VISIBLE);
    }

    void dissmisLoading() {
      mViewHolder.loading_rl.setVisibility(View.GONE);
    }

    private void loadDetail() {
      // Each load, retries included, goes through a newly created holder.
      PtaWebViewHolder webViewHolder = new PtaWebViewHolder();
      webViewHolder.loadUrl(new WebLoadingListener() {

        @Override
        public boolean isOpenNewURLInOtherBrowser() {
          return isOpenInNewBrowser;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
          // The overlay is hidden only at 100 percent; the same check in onPageFinished means
          // either callback can end the loading state.
          if (newProgress == 100) {
            dissmisLoading();
          }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
          // The url here is the callback's parameter, not the field; the local blank page keeps
          // the error view up and skips the loading overlay.
          if (!url.equals("file:///android_asset/html/blank.html")) {
            showLoading();
            mViewHolder.common_error.setVisibility(View.GONE);
          }
          else {
            mViewHolder.common_error.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          if (view.getProgress() == 100) {
            dissmisLoading();
          }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
          // Showing the blank asset means that, when its load starts, onPageStarted takes the else
          // branch and the error view stays visible.
          webView.loadUrl("file:///android_asset/html/blank.html");
          mViewHolder.common_error.setVisibility(View.VISIBLE);
        }

      }, mViewHolder.common_web_view, url);
    }

  }
}
