/*
 * Lets the user pick a car model and returns its id, brand, sn, oil and image to the caller as
 * extras with RESULT_OK. The brand comes from the "brand" extra and filters the list through
 * SysParamsCarInfoHolder.getSns(brand). When it is empty, the title falls back to a generic label
 * and each row reads brand:sn; otherwise the brand is the title and rows show only the sn. Loading
 * follows the brand picker's scheme: onResume and the pull gesture schedule a 100 ms delayed task
 * that swaps the adapter's data and ends the refresh indicator.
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

import com.drarazo.pta.Protocol.Platform.CarInformation;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.SysParamsCarInfoHolder;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserCarSN extends PtaActivity {
	
	private BuRefreshListView listView;
	private SelectAdapter adapter;
	
	private Handler handler =new Handler();
	
	
	/**
	 * Starts as an empty string, so with no extras the empty-brand title and labels are used.
	 */
	private String brand="";
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		if(StringUtils.isEmpety(brand)){
			actionBar.setTitle(R.string.user_my_car_model_label);
		}else{
			actionBar.setTitle(brand);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before the action bar is set up, because initActionBar(BuActionBar) chooses the
		// title from this field.
		if(this.getIntent()!=null && this.getIntent().getExtras()!=null){
			this.brand=this.getIntent().getExtras().getString("brand");
		}
		initActionBar(savedInstanceState, R.layout.pta_user_car_select);
		listView=(BuRefreshListView)findViewById(R.id.common_listView);
		adapter=new SelectAdapter(this,new ArrayList<CarInformation>());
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
				CarInformation carInformation=adapter.getItem(position-1);
				// UserCarMaster reads "brand", "sn" and "id" from these extras; the "id" lets it
				// load the full car record.
				bundle.putString("id", carInformation.getId());
				bundle.putString("brand", carInformation.getBrand());
				bundle.putString("sn", carInformation.getSn());
				bundle.putString("oil", carInformation.getOil());
				bundle.putString("image", carInformation.getImage());
				intent.putExtras(bundle);
				UserCarSN.this.setResult(Activity.RESULT_OK,intent);
				UserCarSN.this.finish();
				
			}
		});
		
		
	}
	
	/**
	 * Same delayed reload as the brand picker: the data swap and onRefreshComplete happen in one
	 * task 100 ms later.
	 */
	private void refresh(){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// Queries again on each refresh with the current brand, so the list always follows
				// the brand given at start.
				adapter.refreshAdapter(SysParamsCarInfoHolder.getSns(brand));
				listView.onRefreshComplete();
			}
		}, 100);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		
	}
	

	class SelectAdapter extends BaseAdapter {
		private Context context;
		private SelectAdapter.ViewHolder holder = null;
		private List<CarInformation> carInfos =new ArrayList<CarInformation>();

		private SelectAdapter(Context context, List<CarInformation> provices) {
			this.context = new WeakReference<Context>(context).get();
			this.carInfos = provices;
		}
		
		/**
		 * Replaces the list reference without copying and redraws the rows.
		 */
		public void refreshAdapter(List<CarInformation> brands){
			this.carInfos=brands;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return carInfos.size();
		}

		@Override
		public CarInformation getItem(int position) {
			return carInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused afterwards through the ViewHolder stored as the
			// view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pta_user_car_select_item, null);
				holder = new SelectAdapter.ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.label);
				convertView.setTag(holder);
			} else
				holder = (SelectAdapter.ViewHolder) convertView.getTag();
			// With an empty brand, a record with brand "A" and sn "B" is shown as "A:B"; with a
			// brand given, only "B" is shown.
			if(StringUtils.isEmpety(brand)){
				holder.label.setText(carInfos.get(position).getBrand()+":"+carInfos.get(position).getSn());
			}else{
				holder.label.setText(carInfos.get(position).getSn());
			}
			
			// With 3 models, positions 0, 1 and 2 get the head, body and tail backgrounds; a
			// single model gets the single background.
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
