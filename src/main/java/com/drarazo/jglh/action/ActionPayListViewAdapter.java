/*
 * Binds a list of OrderInformation to rows of item_action_order_list for the fragment's ListView,
 * recycling row views through a ViewHolder kept in each view's tag. The fragment replaces the
 * whole list with refresh and reads it back with getOrderInformations to merge new pages. Each
 * bind fills the order id, apply time, action picture and title, and a status label, and forwards
 * title taps to the registered OnActionPayListItemClickListener.
 */
package com.drarazo.jglh.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.fm.protocol.action.Action;
import com.drarazo.fm.protocol.action.OrderInformation;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.pta.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActionPayListViewAdapter extends BaseAdapter {

	private Context mContext;
	public static String TAG = ActionPayListViewAdapter.class.getSimpleName(); 
	/**
	 * Backing list; getOrderInformations returns it directly, so callers see later refresh
	 * changes.
	 */
	private List<OrderInformation> orders;

	private LayoutInflater inflater;

	public ActionPayListViewAdapter(Context context) {
		super();
		this.orders = new ArrayList<OrderInformation>();
		mContext = new WeakReference<Context>(context).get(); 
		inflater = LayoutInflater.from(mContext);
	}

	OnActionPayListItemClickListener onActionPayListItemClickListener;

	public OnActionPayListItemClickListener getOnActionPayListItemClickListener() {
		return onActionPayListItemClickListener;
	}

	public void setOnActionPayListItemClickListener(
			OnActionPayListItemClickListener onActionPayListItemClickListener) {
		this.onActionPayListItemClickListener = onActionPayListItemClickListener;
	}

	public List<OrderInformation> getOrderInformations() {
		return orders;
	}

	/**
	 * Clears before copying, so passing this adapter's own list would leave it empty; the fragment
	 * passes a separate list.
	 */
	public void refresh(List<OrderInformation> orders) { 
		this.orders.clear();
		this.orders.addAll(orders);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public OrderInformation getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an order's id changes whenever the list is rearranged.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderInformation orderInfo = this.orders.get(position);
		ViewHolder mViewHolder = null;
			// Only a fresh inflate looks up the child views; recycled rows reuse the holder from
			// their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_action_order_list,null);
				mViewHolder = new ViewHolder();
				initCommonView(mViewHolder, convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			initCommonDataAndEvent(convertView, position, mViewHolder,orderInfo);
		return convertView;
	}
	
	public class ViewHolder {
		ImageView head_divider; 
		TextView orderId; 
		TextView time; 
		ImageView actionPic;
		TextView actionTitle; 
		TextView status;
		TextView status2; 
	}

	private void initCommonView(final ViewHolder viewHolder, View convertView) {
		viewHolder.head_divider = (ImageView) convertView.findViewById(R.id.header_divider);
		viewHolder.orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
		viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
		viewHolder.actionPic = (ImageView) convertView.findViewById(R.id.iv_action_picture);
		viewHolder.actionTitle =(TextView) convertView.findViewById(R.id.tv_action_title);
		viewHolder.status =(TextView) convertView.findViewById(R.id.tv_status);
		viewHolder.status2 =(TextView) convertView.findViewById(R.id.tv_status2); 
	}

	private void initCommonDataAndEvent(final View convertView,
			final int position, final ViewHolder vh, final OrderInformation orderInfo) {
		final long tm = System.currentTimeMillis();
		final Action act = orderInfo.getAction();
		// Every bind resets status2 and the status texts below because a recycled row still shows
		// the previous order's values.
		vh.status2.setVisibility(View.GONE);
		vh.orderId.setText("活动单号："+orderInfo.getOrderId());
        Date dt = new Date();
        dt.setTime(orderInfo.getApplyTime());
        // Apply times under 60,000 ms old show the fixed label; for example, an order applied 30 s
        // ago gets that label, and one applied 5 minutes ago gets a relative span from DateUtils.
        if(System.currentTimeMillis()  - orderInfo.getApplyTime() <60*1000 ){
            vh.time.setText("刚刚");
        }else{
        	vh.time.setText(DateUtils.getRelativeTimeSpanString(orderInfo.getApplyTime()));
        }
		ImageLoaderHolder.displayImage4RoundHead(orderInfo.getAction().getThumb(), vh.actionPic);
		vh.actionTitle.setText(orderInfo.getAction().getTitle());
		vh.actionTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				if (onActionPayListItemClickListener!=null) {
					onActionPayListItemClickListener.onActionClick(act); 
				}
			}
		}); 
		vh.status2.setText(""); 
		vh.status.setText("");
		// Orders whose action needs no payment (isNeedPay 0 or less) show the sign-up label and,
		// once the action's apply end time is before the bind time tm, a visible expired label;
		// other orders show the status 1 or 2 text, and any other status leaves status empty.
		if(orderInfo.getAction().getIsNeedPay()<=0){
			vh.status.setText("报名成功");
			
			if(act.getApplyEndTime()<tm){ 
						vh.status2.setText("已过期");
						vh.status2.setVisibility(View.VISIBLE); 
					}
		}else{
			if (orderInfo.getStatus() == 1) {
				vh.status.setText("未付款");
			} else if (orderInfo.getStatus() == 2) {
				vh.status.setText("已付款");
			}
		}
		
		// The divider is hidden only above the first row.
		vh.head_divider.setVisibility(View.VISIBLE);
		if (position == 0) {
			vh.head_divider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Row tap callbacks; this adapter only calls onActionClick, from the title.
	 */
	public interface OnActionPayListItemClickListener { 
		public void onActionClick(Action act);
		public void onPayClick(OrderInformation orderInfo); 
	}
}
