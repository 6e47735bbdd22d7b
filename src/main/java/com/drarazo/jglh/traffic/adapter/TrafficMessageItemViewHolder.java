/*
 * Groups the view holders for traffic message rows: one common holder for author, time, badge and
 * type label, and one subclass each for the text, image and voice layouts. Implementing classes
 * reach these nested types by their simple names.
 */
package com.drarazo.jglh.traffic.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.jglh.widget.BuPttAnimView;

public interface TrafficMessageItemViewHolder {


	static class CommonViewHolder {

		TextView push_msg_author_name;
		TextView push_msg_time; 
		ImageView dj_report_iv;
		TextView push_msg_traffictype;

	}
	
	static class TextViewHolder extends CommonViewHolder{  
		TextView push_msg_content;
		ImageView push_msg_icon;
		 
	}
	
	static class ImageViewHolder extends CommonViewHolder{
		
		TextView push_msg_content;
		ImageView  push_msg_image;
	}
	
	static class PttViewHolder extends CommonViewHolder{
		ImageView push_msg_icon;
		BuPttAnimView  mBuPttAnimView;
		TextView push_msg_time_long;
	}

}
