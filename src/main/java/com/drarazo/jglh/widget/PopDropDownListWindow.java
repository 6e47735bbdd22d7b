/*
 * A focusable popup that shows a list of strings and reports the chosen row. The constructor
 * inflates popup_listview and binds the items through an ArrayAdapter. On a tap it logs the
 * position, calls OnListItemClickListener with it and the same list, then dismisses itself.
 * fitScreen sets the window size from a given width and maximum height.
 */
package com.drarazo.jglh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.pta.R;

import java.util.List;

@SuppressLint("InflateParams")
public class PopDropDownListWindow extends PopupWindow {

	public static String TAG = PopDropDownListWindow.class.getSimpleName();

	Context context;

	ListView listView;
	
	OnListItemClickListener listener;
	
	List<String> items;

	public PopDropDownListWindow(final Context context, List<String> titems , OnListItemClickListener tlistener) {
		super(context);
		final PopupWindow popupWindow = this;
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_listview, null, false);
		this.setContentView(contentView);
		this.context = context;
		items = titems;
		listener = tlistener;

		setFocusable(true);
		setWindowLayoutMode( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
			
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.bu_spinner_smallfont,items){};
		listView = (ListView) contentView.findViewById(R.id.pop_listView);

		listView.setAdapter(adapter);

		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		listView.setKeepScreenOn(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				
				DebugHelper.d(TAG, "onItemClick pos: " + pos );
				
				// listener is used without a null check, so a listener must be given.
				listener.onItemClick(pos,items);
				
				popupWindow.dismiss();
			}
		});

	}

	public void fitScreen(int width, int height) {
		setWidth(width);
		// This is zero before the list has been laid out, and then the given height is used. For
		// example, list 300 and height 800 give 300, while list 900 gives 800.
		int listH = listView.getHeight();
		if(listH!=0 && listH < height){
			setHeight(listH);
		} else{
			setHeight(height);
		}
	}

	public interface OnListItemClickListener {
		public abstract void onItemClick(int index,List<String> items);
	}


}
