/*
 * Backs a list of replay programs, showing each one's name and start-to-end time. The program
 * whose id was last passed to refresh() is drawn in the active colour. The append, insert and
 * clear methods change the backing list without notifying the list view, so callers must trigger a
 * redraw themselves.
 */
package com.drarazo.jglh.jgzx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarazo.fm.protocol.program.ReplayProgram.ProReplay;
import com.drarazo.pta.R;

import java.util.LinkedList;
import java.util.List;

public class TrafficRadioReplayListViewAdapter extends BaseAdapter {
	
	protected List<ProReplay> reviews;
	/**
	 * Program id of the row drawn in active_color; it is replaced only through refresh().
	 */
	private String programReviewId= "";
	protected Context context;
	/**
	 * Titles longer than this many characters are cut short in getView.
	 */
	protected static final int MAX_TITLE_LENGTH=25;
	//黑色
	private int black_color = Color.BLACK;
	private int active_color = Color.BLACK;

	protected LayoutInflater inflater;

	public TrafficRadioReplayListViewAdapter(Context context, List<ProReplay> reviews) {
		this.context = context;
		this.reviews=reviews;
		// Both colours are read from resources once, here, so every row shares them.
		black_color = context.getResources().getColor(R.color.replay_black_color);
    	active_color = context.getResources().getColor(R.color.top_select2);
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return reviews!=null ? reviews.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = inflater.inflate(R.layout.item_replay_list, null);

			listItemView.title = (TextView) convertView.findViewById(R.id.tv_review_title);
			listItemView.time = (TextView) convertView.findViewById(R.id.tv_review_time);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Colours are reset before the id check because a recycled view may still carry the active
		// colour from the row it last showed.
		listItemView.title.setTextColor(black_color);
		listItemView.time.setTextColor(black_color);
		ProReplay review =  reviews.get(position);
		if(review != null)
		{
			listItemView.review = review;
			if(programReviewId.equals(review.getProgram_id())){
				listItemView.title.setTextColor(active_color);
				listItemView.time.setTextColor(active_color);
			}
			String title = review.getName();
			// A 30-character name becomes its first 23 characters plus "...", 26 in all; a name of
			// exactly 25 characters is left unchanged.
			if(title.length()>MAX_TITLE_LENGTH){
				title = title.substring(0, MAX_TITLE_LENGTH-2)+"...";
			}
			listItemView.title.setText(title);
			listItemView.time.setText("时间:"+review.getStart_time()+" - "+review.getEnd_time());
		}
		return convertView;
	}
	
	/**
	 * Stores the id to highlight and redraws, so the previous highlight is dropped on the next
	 * redraw.
	 */
	public void refresh(String programReviewId)
	{
		this.programReviewId=programReviewId;
		this.notifyDataSetChanged();
	}

	public void appendReviews(List<ProReplay> reviews) {
		// A list passed in as null is replaced by an empty LinkedList, so appending works even on
		// an adapter built without data.
		if(this.reviews==null) this.reviews=new LinkedList<ProReplay>();
		this.reviews.addAll(reviews);
	}
	
	public void insertReviews(List<ProReplay> reviews) {
		if(this.reviews==null) this.reviews=new LinkedList<ProReplay>();
		// The new items go to the front in their given order, ahead of the existing ones.
		this.reviews.addAll(0, reviews);
	}
	
	public void clearReviews(){
		if(reviews!=null) reviews.clear();
	}

	public ProReplay getReviewAt(int position) {
		// Positions past the end give null instead of throwing.
		return (reviews != null && position < reviews.size()) ? reviews.get(position) : null;
	}

	/**
	 * Changes no data itself; it only redraws the list, and only if some item has a matching
	 * program id.
	 */
	public void increasePlayCount(String reviewId) {
		if(reviews!=null){
			for(ProReplay review : reviews){
				if(review.getProgram_id().equals(reviewId)){
					this.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Cached in each row view's tag so getView finds the two text views without searching again.
	 */
	protected class ListItemView {
		public TextView title;
		public TextView time;
		public ProReplay review;
	}

}
