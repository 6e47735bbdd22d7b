/*
 * Holds the share's four texts as private strings, each null by default.
 */
package com.drarazo.jglh.setting;

/**
 * What a web page asks to share (JSKitTool.setShareConfig parses it from the page's JSON): the
 * title, text, link and picture address of the share.
 */
public class ShareBean {

	private String title;
	private String content;
	private String url;
	private String image;
}
