/*
 * Lets the user pick a car brand from a pull-to-refresh list and returns the chosen name to the
 * caller in a "brand" extra with RESULT_OK before finishing. Both onResume and the pull gesture
 * call refresh, which schedules a task on the handler that replaces the adapter's list with
 * SysParamsCarInfoHolder.getBrands() and then ends the refresh indicator. The adapter starts with
 * an empty list, so the screen stays blank until the first scheduled refresh runs.
 */
package com.drarazo.pta.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.SysParamsCarInfoHolder;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserCarBrand extends PtaActivity {
	
	private BuRefreshListView listView;
	private SelectAdapter adapter;
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity; the tasks posted by refresh run on that thread, where touching the list view
	 * is allowed.
	 */
	private Handler handler =new Handler();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.pta_user_car_select);
		listView=(BuRefreshListView)findViewById(R.id.common_listView);
		adapter=new SelectAdapter(this,new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new BuRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refresh();
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// the list view's header takes the first position
				bundle.putString("brand", adapter.getItem(position-1));
				intent.putExtras(bundle);
				// Callers read the selected name from the "brand" extra, and only when the result
				// code is RESULT_OK.
				UserCarBrand.this.setResult(Activity.RESULT_OK,intent);
				UserCarBrand.this.finish();
				
			}
		});
		
		
	}
	
	/**
	 * Runs the reload 100 ms later instead of at once. The adapter update and onRefreshComplete
	 * share one task, so the refresh indicator is cleared only after the new data is in place.
	 */
	void refresh(){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				adapter.refreshAdapter(SysParamsCarInfoHolder.getBrands());
				
				listView.onRefreshComplete();
			}
		}, 100);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list matches the holder each time the screen comes back
		// to the foreground.
		refresh();
		
	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.user_my_car_brands_lable);
	}
	

	public class SelectAdapter extends BaseAdapter {
		private Context context;
		private SelectAdapter.ViewHolder holder = null;
		private List<String> brands =new ArrayList<String>();

		private SelectAdapter(Context context, List<String> provices) {
			this.context = new WeakReference<Context>(context).get();
			this.brands = provices;
		}
		
		/**
		 * Swaps in the given list reference rather than copying it, then notifies the view so rows
		 * are rebuilt from it.
		 */
		public void refreshAdapter(List<String> brands){
			this.brands=brands;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public String getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as a tag, so the label lookup happens
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pta_user_car_select_item, null);
				holder = new SelectAdapter.ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.label);
				convertView.setTag(holder);
			} else
				holder = (SelectAdapter.ViewHolder) convertView.getTag();
			holder.label.setText(brands.get(position));
			
			// The background depends on the row's place in the list: with 3 brands, position 0
			// gets the head shape, 1 the body and 2 the tail, while a single brand gets the single
			// shape.
			if (getCount() == 1)
				convertView.setBackgroundResource(R.drawable.roundlist_single);
			else if (position == 0)
				convertView.setBackgroundResource(R.drawable.roundlist_head);
			else if (position == getCount() - 1)
				convertView.setBackgroundResource(R.drawable.roundlist_tail);
			else
				convertView.setBackgroundResource(R.drawable.roundlist_body);
			return convertView;
		}

		class ViewHolder {
			TextView label;
		}
	}

}
