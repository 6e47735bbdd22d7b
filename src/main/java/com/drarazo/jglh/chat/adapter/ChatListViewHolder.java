/*
 * Defines the view-type codes for the chat list and the holder classes used to fill its rows. Each
 * message becomes a left or right row of text, voice or image. A holder keeps a row's views so a
 * recycled row is refilled without looking them up again.
 */
package com.drarazo.jglh.chat.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.jglh.widget.BuPttAnimView;
import com.drarazo.jglh.widget.TextViewTypo;

public interface ChatListViewHolder {

	/**
	 * The gap in milliseconds (300,000) above which a row shows its own timestamp.
	 */
	long FIVE_MINUTES = 1000 * 60 * 5;

	/**
	 * This must be greater than every type code below, which run from 0 to 6.
	 */
	int ITEM_TYPE_VIEW_COUNT = 7;

	int TEXT_ITEM_LEFT = 0;

	int PTT_ITEM_LEFT = 1;

	int IMAGE_ITEM_LEFT = 2;

	int TEXT_ITEM_RIGHT = 3;

	int PTT_ITEM_RIGHT = 4;

	int IMAGE_ITEM_RIGHT = 5;
	
	int PRIZE_ITEM_LEFT = 6;

	static class ViewHolder {
		ImageView fm_author_photo,fm_author_usericon;
		TextView fm_sender_name, fm_comment_time;
		ImageButton re_send_btn;
		ProgressBar pbar;
	}

	static class ImageViewHolder extends ViewHolder {
		ImageView image_content;
	}

	static class PttViewHolder extends ViewHolder {
		BuPttAnimView ptt_content; // 语音图标
		TextView ptt_long; // 语音时长
	}

	static class TextViewHolder extends ViewHolder {
		TextViewTypo text_content;
	}

}
