package com.drarazo.pta.web;

import com.calrelor.pta.lib.misc.WebViewHolder;

/**
 * Loads this program's web pages: the library's WebViewHolder.
 */
public class PtaWebViewHolder extends WebViewHolder {

}
