/*
 * Supplies the rows of a play-time dropdown from a list of strings. The first row uses a header
 * layout and every other row uses a plain row layout. The row whose position equals the play time
 * stored in RadioApplication is drawn in the highlight colour.
 */
package com.drarazo.jglh.jgzx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.pta.R;

import java.util.List;

@SuppressLint({ "InflateParams" })
public class PlayDropdownAdapter extends BaseAdapter {

	private List<String> list ;
	private Context context;
	private LayoutInflater layoutInflater;
	
	public PlayDropdownAdapter(Context context,List<String> list) {
		 this.context = context;
	     this.list = list; 
	}  
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
    @Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh view is inflated on every call and convertView is ignored, so a recycled view
		// never puts the header layout on an ordinary row or the reverse.
		layoutInflater = LayoutInflater.from(context);
		View view = null;
		if(position == 0){
			view = layoutInflater.inflate(R.layout.select_pop_item_play_header, null);
		}
		else
		   view = layoutInflater.inflate(R.layout.select_pop_item_play, null);
          if (view != null) {
			holder = new ViewHolder();
			holder.content = (TextView) view.findViewById(R.id.text_row);
			view.setTag(holder);
          }
          // Both layouts must contain R.id.text_row, because the holder looks it up the same way
          // for either one.
          holder.content.setText(list.get(position).toString());
          
           // A stored play time of 0 means nothing is chosen, so the header at position 0 is never
           // highlighted; a stored value of 2 colours the row at position 2.
           int choseTime = RadioApplication.getApplication().getPlayTime();
           if(choseTime != 0){
        	   if(choseTime == position)
        		   holder.content.setTextColor(context.getResources().getColor(R.color.jgzx_play_chose));
           }
		return view;
	}
	
	//ViewHolder静态类
    static class ViewHolder
    {
     private TextView content;
    }
	
}
